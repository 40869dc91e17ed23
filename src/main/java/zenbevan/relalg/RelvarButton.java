/*
 * Tool bar button that creates a relvar node for a table chosen from a popup of the current
 * database's table names. It bypasses the look-and-feel's mouse handling: a left press arms and
 * presses the model, the resulting change event shows the popup, choosing an item stores the table
 * name and selects the button, and closing the popup releases the model. The popup is rebuilt
 * whenever RelvarManager notifies its observers.
 */
package zenbevan.relalg;

import zenbevan.relalg.node.Node;
import zenbevan.relalg.node.RelvarNode;
import zenbevan.relalg.resources.Resources;
import zenbevan.reuse.EnhancedResourceBundle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.ButtonModel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicButtonListener;

class RelvarButton extends NodeButton {
	private static final int MAX_ITEMS = 23;
	private static final int MIN_ITEMS = 5;
	
	private final Listener listener = new Listener();
	
	private final JPopupMenu menu;
	
	private String tableName;
	
	public RelvarButton() {
		EnhancedResourceBundle bundle = Resources.getBundle();
		setIcon(Resources.getIcon("RelvarPopup24.gif"));
		setToolTipText(bundle.getString("node.relvar.database"));
		setEnabled(false);
		
		menu = new JPopupMenu();
		menu.addPopupMenuListener(listener);
		
		addMouseListener(listener);
		addActionListener(listener);
		addChangeListener(listener);
		
		RelvarManager.getInstance().addObserver(listener);
	}
	
	/**
	 * tableName is the last menu choice; it stays null until an item has been chosen.
	 */
	public Node createNode() {
		return new RelvarNode(tableName);
	}
	
	/**
	 * prohibit default handling of mouse events
	 */
	public void addMouseListener(MouseListener ml) {
		// Dropping the UI's BasicButtonListener keeps the default press and release logic from
		// toggling the selection, so Listener.mousePressed alone drives the model.
		if (!(ml instanceof BasicButtonListener)) {
			super.addMouseListener(ml);
		}
	}
	public void addMouseMotionListener(MouseMotionListener mml) {
		if (!(mml instanceof BasicButtonListener)) {
			super.addMouseMotionListener(mml);
		}
	}
	
	private void init() {
		menu.removeAll();
		addRelationNames(menu, new ArrayList<String>(RelvarManager.getInstance()
				.getRelvars().keySet()), 0);
		// relation button is only enabled if at least one relation exists
		setEnabled(menu.getComponentCount() > 0);
	}
    
    /**
     * Fills menu with names from index from onward, nesting any overflow into a submenu
     * recursively. Example with 30 names: to becomes min(23, 25) = 23, so 23 items go here and 7
     * go into the submenu; with 24 names, to becomes min(23, 19) = 19, leaving 5 for the submenu;
     * 23 names fit with no submenu.
     */
    private void addRelationNames(JPopupMenu menu, List<String> relNames, int from) {
    	int to = relNames.size();  
    	// limit items per menu, leaving at least MIN_ITEMS for the submenu
    	if (to > from + MAX_ITEMS) to = Math.min(from + MAX_ITEMS, to - MIN_ITEMS);
        for (int i=from; i<to; i++) {
            JMenuItem item = menu.add(relNames.get(i));
            item.addActionListener(listener);
        }
        // add submenus for next relation names if list is too long
        if (to < relNames.size()) {
        	JMenu submenu = new JMenu(Resources.getBundle().getString("menu.morerelations"));
        	menu.add(submenu);
        	addRelationNames(submenu.getPopupMenu(), relNames, to);
        }
    }
    
    class Listener extends MouseAdapter
                   implements PopupMenuListener, ActionListener, ChangeListener, Observer {
    	
    	public void update(Observable o, Object arg) { init(); }
    	
    	public void popupMenuCanceled(PopupMenuEvent e) { }

    	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) { 
    		// reset button state when the popup closes
    		getModel().setArmed(false);
    		getModel().setPressed(false);
    	}

    	public void popupMenuWillBecomeVisible(PopupMenuEvent e) { }
		
		// menu selection
		public void actionPerformed(ActionEvent e) {
			// The button itself also sends action events to this listener; only menu item choices
			// are acted on.
			if (e.getSource() instanceof JMenuItem) {
				tableName = e.getActionCommand();
				setSelected(true);
			}
		}
    	
    	// button press
		public void stateChanged(ChangeEvent e) {
			if (getModel().isPressed() && !menu.isVisible()) {
				menu.show(RelvarButton.this, 0, getHeight());
			}
		}
    	
    	// button click
    	public void mousePressed(MouseEvent e) {
    		if (!SwingUtilities.isLeftMouseButton(e)) return; 
    		ButtonModel model = getModel();
    		// A press on an already selected button deselects it instead of opening the popup.
    		if (!model.isSelected()) {
    			model.setArmed(true);
    			model.setPressed(true);
    		} else {
    			model.setSelected(false);
    		}
    		requestFocusInWindow();
    	}
    }
}
