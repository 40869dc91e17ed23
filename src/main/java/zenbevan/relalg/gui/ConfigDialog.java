package zenbevan.relalg.gui;

import zenbevan.relalg.resources.Resources;
import zenbevan.reuse.JonDialog;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * A JonDialog that ensures the ConfigPanel contents is well formed before the
 * dialog is dismissed.
 * <p>If the user pushes the OK button when the contents of the ConfigPanel is
 * not well formed, an error message is displayed instead of the dialog being
 * dismissed.
 */
class ConfigDialog extends JonDialog {
    
    private final ConfigPanel config;
    
    
    public ConfigDialog(Component parent, ConfigPanel config) {
        super(parent);
        this.config = config;
        setContent(config);
    }
    
    @Override
    protected void close(int index) {
        if (index == 1 && !config.isWellFormed()) {
            JOptionPane.showMessageDialog(this,
                    config.getErrorMessage(),
                    Resources.getBundle().getString("title.error"),
                    JOptionPane.ERROR_MESSAGE);
        }
        else super.close(index);
    }
}
