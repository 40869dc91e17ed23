/*
 * JList of strings edited in place by a text field laid over the selected cell. Editing starts
 * with F2, or with a click on a row that was already selected. Enter, Up, Down or loss of focus
 * write the text back to the model, and Escape discards it. A flag set on each selection change
 * lets a mouse release tell a click that selected a row apart from a click on a row that was
 * already selected.
 */
package zenbevan.relalg.gui;

import zenbevan.reuse.ListListModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/*****************************************************************************
 * subclass of JList that allows for "in place" editing.
 *****************************************************************************
 */
class EditableJList extends JList {
    
    private final ListListModel<String> model;
    private final JTextField editor;
    /**
     * Model index of the row being edited, or -1 when nothing was selected at the last start.
     */
    private int editIndex = -1;
    
    
    public EditableJList(ListListModel<String> model) {
        this.model = model;
        setModel(model);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        editor = new JTextField();
        editor.setDocument(new UpperCaseDocument());
        editor.setBorder(BorderFactory.createLineBorder(getForeground()));
        editor.setVisible(false);
        // The editor is a child of the list itself, so giving it a cell's bounds places it exactly
        // over that row.
        add(editor);
        
        EventHandler handler = new EventHandler();        
        registerKeyboardAction(handler, KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), WHEN_FOCUSED);
        addMouseListener(handler);
        addListSelectionListener(handler);
        editor.addFocusListener(handler);
        editor.addKeyListener(handler);
    }
    
    
    /**
     * Starts editing the selected element in place.
     */
    public void startEditing() {
        editIndex = getSelectionModel().getLeadSelectionIndex();
        if (editIndex == -1) return;
        
        String element = model.get(editIndex);
        editor.setBounds(getCellBounds(editIndex,editIndex));
        editor.setText(element);
        editor.selectAll();
        editor.setVisible(true);
        editor.requestFocus();
    }
    
    private void stopEditing(boolean keepResult) {
        if (keepResult) model.set(editIndex, editor.getText());
        editor.setVisible(false);
        // The editor is hidden before focus returns to the list, so the focusLost that follows
        // finds it invisible and does not commit a second time.
        this.requestFocus();
    }
    
    
    private class EventHandler extends MouseAdapter
      implements ActionListener, ListSelectionListener, FocusListener, KeyListener {
        
        private boolean selectionChanged = false;
        
        public void valueChanged(ListSelectionEvent e) {
            selectionChanged = true;
        }
        
        public void focusGained(FocusEvent e) {}
        public void focusLost(FocusEvent e) {
            if (editor.isVisible()) stopEditing(true);
        }
        
        public void mouseReleased(MouseEvent e) {
            // A release that just changed the selection only selects the row; editing starts only
            // when the selection stayed the same and the release is inside the lead row's cell.
            if (!selectionChanged) {
                int index = getSelectionModel().getLeadSelectionIndex();
                if (index != -1 &&
                        getCellBounds(index,index).contains(e.getX(), e.getY())) {
                    startEditing();
                }
            }
            selectionChanged = false;
        }
        
        public void actionPerformed(ActionEvent e) {
            startEditing();
        }
        
        public void keyPressed(KeyEvent e) {
            switch (e.getKeyCode()) {
                case KeyEvent.VK_ENTER: stopEditing(true); e.consume(); break;
                case KeyEvent.VK_ESCAPE: stopEditing(false); e.consume(); break;
                case KeyEvent.VK_DOWN:
                // After committing, the key event is passed on to the list so the arrow key still
                // moves the selection.
                case KeyEvent.VK_UP: stopEditing(true); dispatchEvent(e); break;
            }
        }
        public void keyReleased(KeyEvent e) {}
        public void keyTyped(KeyEvent e) {}
    }
}
