/*
 * Keeps at most one registered node button selected and republishes its selection changes as item
 * events from the group itself. Each added button reports to a shared ButtonListener, which
 * records the new button, deselects the previous one and fires SELECTED, or fires DESELECTED when
 * the current button is released. Registered canvases deselect the current button on any mouse
 * press, and that change reaches listeners through the same DESELECTED path.
 */
package zenbevan.relalg;

import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Handles selection of node buttons:
 * Only one is allowed active at a time,
 * and it is unselected when a registered canvas is clicked.
 */
class NodeButtonGroup implements ItemSelectable {
    private final ButtonListener buttonListener = new ButtonListener();
    private final MouseListener canvasListener =
    	new MouseAdapter() {
    		public void mousePressed(MouseEvent e) {
                if (selected != null) {
                    selected.setSelected(false);
                }
            }
    	};
    private ItemListener itemListener;
    private NodeButton selected;
    
    public void addItemListener(ItemListener il) {
        itemListener = 
            AWTEventMulticaster.add(itemListener, il);
    }
    
    public void removeItemListener(ItemListener il) {
        itemListener = 
            AWTEventMulticaster.remove(itemListener, il);
    }
    
    /**
     * Follows the ItemSelectable contract of returning null, not an empty array, when nothing is
     * selected.
     */
    public Object[] getSelectedObjects() {
        return (selected != null)? new Object[] {selected} : null;
    }
    
    public void add(NodeButton b) {
        b.addItemListener(buttonListener);
    }
    
    public void addCanvas(Component c) {
        c.addMouseListener(canvasListener);
    }
    
    private void fireItemEvent(Object item, int stateChange) {
        if (itemListener != null) {
            ItemEvent e = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, 
                                        item, stateChange);
            itemListener.itemStateChanged(e);
        }
    }
    
    private class ButtonListener implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            NodeButton oldSelected = selected;
            if (e.getStateChange() == ItemEvent.SELECTED) {
                selected = (NodeButton) e.getItem();
                // Deselecting the old button re-enters this listener; that nested call sees
                // selected already pointing at the new button, so it fires no DESELECTED event.
                if (oldSelected != null) {
                    oldSelected.setSelected(false);
                }
                fireItemEvent(selected, ItemEvent.SELECTED);
            } else if (oldSelected == e.getItem()) {
                selected = null;
                fireItemEvent(oldSelected, ItemEvent.DESELECTED);
            }
        }
    }
}
