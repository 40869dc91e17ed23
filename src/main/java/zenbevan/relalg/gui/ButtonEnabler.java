package zenbevan.relalg.gui;

import javax.swing.JButton;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Disables/enables a button depending on whether something is selected 
 * or not in the associated JList.
 */
class ButtonEnabler implements ListSelectionListener {
    
    private final JButton button;
    
    public ButtonEnabler(JButton b) {
        button = b;
    }
    
    public void valueChanged(ListSelectionEvent e) {
        button.setEnabled(!((ListSelectionModel)e.getSource()).isSelectionEmpty());
    }
}
