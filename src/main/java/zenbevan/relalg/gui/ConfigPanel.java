/*
 * Base for dialog panels that accepts any content by default; ConfigDialog calls isWellFormed when
 * OK is pressed and shows getErrorMessage when it returns false.
 */
package zenbevan.relalg.gui;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/*****************************************************************************
 * Base class for configuration panels with a well-formedness check.
 *****************************************************************************
 */
class ConfigPanel extends JPanel {
    
    public ConfigPanel(LayoutManager layout) {
        super(layout);
    }
    
    boolean isWellFormed() {return true;}
    
    String getErrorMessage() {return null;}
    
}
