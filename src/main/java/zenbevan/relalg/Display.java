package zenbevan.relalg;

import zenbevan.relalg.gui.NodeGUI;
import zenbevan.relalg.node.Node;
import zenbevan.relalg.resources.Resources;
import zenbevan.reuse.EnhancedResourceBundle;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Displays and manages a collection of relational algebra trees
 * (actually, directed acyclic graphs) and allows selection and 
 * editing of individual nodes.
 */
class Display extends JPanel implements ItemListener, ItemSelectable, Printable, Observer {

  /**
   * Constructs a display for relational algbera expressions.
   * @param executeAction executes an expression when invoked.
   */
  public Display(Action executeAction) {

    ActionListener deleteAction = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        delete(getSelected());
      }
    };

    menu = new JPopupMenu();
    EnhancedResourceBundle bundle = Resources.getBundle();
    JMenuItem menuItem = menu.add(bundle.getString("menu.configure"));   
    menuItem.addActionListener(new Configurer());
    menu.add(executeAction);
    menu.addSeparator();
    menuItem = menu.add(bundle.getString("menu.delete"));
    menuItem.addActionListener(deleteAction);
    menuItem = menu.add(bundle.getString("menu.deleteall"));
    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        deleteAll();
      }      
    });        

    setBackground(Color.white);
    setPreferredSize(new Dimension(0,0));  // do this when empty
    registerKeyboardAction(deleteAction, 
        KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    registerKeyboardAction(deleteAction, 
        KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

    enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    addMouseListener(new MouseHandler());
    addMouseMotionListener(nodeDragger);
    addMouseMotionListener(arrowDragger);
  }


// Observer implementation

  // This is called when repaint is needed.
  public void update(Observable o, Object arg) {
    repaint(40);
  }


// ItemListener and ItemSelectable implementation

  public void itemStateChanged(ItemEvent e) {
    if (e.getStateChange() == ItemEvent.DESELECTED) {
      adding = false;
      setCursor(null);
    }
    else {  // SELECTED
      nodeButton = (NodeButton)e.getItem();  // must be NodeButton
      if (!adding) {
        adding = true;
        setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
      }
    }
  }

  public void addItemListener(ItemListener il) {
    itemListener = AWTEventMulticaster.add(itemListener, il);  
  }

  public void removeItemListener(ItemListener il) {
    itemListener = AWTEventMulticaster.remove(itemListener, il);
  }


  public void setChangeListener(ChangeListener changeListener) {
    this.changeListener = changeListener;
  }


  public Object[] getSelectedObjects() {
    return getSelected() != null? new Object[]{getSelected()} : null;
  }


// Printable implementation

  // The tree will be scaled down to fit the page, if necessary.
  public int print(Graphics graphics, PageFormat pf, int page) {
    if (page > 0) return NO_SUCH_PAGE;

    Graphics2D g = (Graphics2D)graphics;
    // Scale it so that it fits the print area.
    g.translate(pf.getImageableX(), pf.getImageableY());
    Rectangle bounds = computeBounds();
    double scale = Math.min(pf.getImageableWidth() / bounds.width, pf.getImageableHeight() / bounds.height);
    if (scale < 1.0) {
      g.scale(scale, scale); 
    }
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    paintElements(g);
    return PAGE_EXISTS;
  }


// Component overrides

  public void paintComponent(Graphics graphics) {
    super.paintComponent(graphics);

    Graphics2D g = (Graphics2D)graphics;
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    paintElements(g);
  }


  private void paintElements(Graphics2D g) {
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    int n = graphElements.size();
    for (int i = 0; i < n; i++) {
      GraphElement ge = graphElements.get(i);
      if (ge != selected) {
        g.setStroke(Resources.getStroke(false));
        ge.paint(g);
      }
    }
    if (selected != null) {
      g.setStroke(Resources.getStroke(true));
      selected.paint(g);
    }
  }


  /** Returns the currently selected graph element. */
  private GraphElement getSelected() {
    return selected;
  }


  private void delete(GraphElement deletee) {
    if (deletee == null) return;
    graphElements.remove(deletee);
    deletee.setChild(null);
    // remove related arrows
    int n = graphElements.size();
    for (int i = 0; i < n; i++) {
      GraphElement ge = graphElements.get(i);
      if (ge.getChild() == deletee) {
        ge.setChild(null);
      }
    }
    if (deletee == getSelected()) {
      // select another (the first, if any), if we deleted selected
      GraphElement newSelected = graphElements.isEmpty()? null : graphElements.get(0);
      newSelected(newSelected);
    }
    // redraw
    resize();
    fireChangeEvent();
  }

  private void newSelected(GraphElement newSelected) {
    GraphElement oldSelected = selected;
    selected = newSelected;
    if (selected != null) {  // item selected
      fireItemEvent(selected, ItemEvent.SELECTED);
    }
    else if (oldSelected != null) {  // item deselected
      fireItemEvent(oldSelected, ItemEvent.DESELECTED);
    }
    // redraw
    repaint(40);
  }


  private void fireItemEvent(Object item, int stateChange) {
    if (itemListener != null) {
      ItemEvent e = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, item, stateChange);
      itemListener.itemStateChanged(e);
    }
  }


  private void fireChangeEvent() {
    changeListener.stateChanged(changeEvent);
  }


  public void deleteAll() {
    graphElements.clear();
    newSelected(null);
    resize();
    repaint(40);
    fireChangeEvent();
  }


  /** Resizes the component to a preferred size */
  private void resize() {
    Rectangle bounds = computeBounds();
    // Be sure to move nodes, in case we expanded to the left or up.
    int dx = Math.max(0, -bounds.x);
    int dy = Math.max(0, -bounds.y);
    if (dx > 0 || dy > 0) {
      for (GraphElement graphElement : graphElements) {
        graphElement.translate(dx, dy);
      }
    }
    setPreferredSize(bounds.getSize());
    revalidate();
  }


  private Rectangle computeBounds() {
    Rectangle bounds = new Rectangle(6, 6, 0, 0);
    Rectangle rect = new Rectangle();
    for (GraphElement graphElement : graphElements) {
      graphElement.getBounds(rect);
      bounds.add(rect);
    }
    bounds.grow(6, 6);
    return bounds;
  }


// Selection

  /** Finds the element whose arrow tip hovers over the given element and marks the given element accordingly. */
  private void checkHovered(GraphElement sel) {
    Iterator<GraphElement> i = graphElements.iterator();
    NodeGUI gui = sel.getNodeGUI();
    GraphElement newHovering = null;
    while (i.hasNext() && newHovering == null) {
      GraphElement ge = i.next();
      Point tip = ge.getArrow().getTip();
      if (sel.isHoverableBy(ge) && gui.contains(tip.x, tip.y)) {
        newHovering = ge;
      }
    }
    if (newHovering != hovering) {
      hovering = newHovering;
      sel.setHovered(hovering != null);
    }
  }


  /** Finds the element under the given point (the tip of a dangling arrow) and marks it as hovered. */
  private void checkHovering(Point point) {
    Iterator<GraphElement> i = graphElements.iterator();
    GraphElement newHovered = null;
    while (i.hasNext() && newHovered == null) {
      GraphElement ge = i.next();
      NodeGUI gui = ge.getNodeGUI();
      if (ge.isHoverableBy(selected) && gui.contains(point.x, point.y)) {
        newHovered = ge;
      }
    }
    if (newHovered != hovered) {
      if (hovered != null) {
        hovered.setHovered(false);
      }
      hovered = newHovered;
      if (hovered != null) {
        hovered.setHovered(true);
      }
    }
  }


  /**
   * Selects the GraphElement at the given co-ordinates. If no GraphElement 
   * qualifies, the selection is cleared.
   */
  private void select(int x, int y, boolean leftButton) {
    // Find the GraphElement the mouse click is over.
    boolean hit = false;
    GraphElement ge = null;
    int n = graphElements.size();
    for (int i = 0; i < n && !hit; i++) {
      ge = graphElements.get(i);
      if (ge.getNodeGUI().contains(x, y)) {
        hit = true;
        if (leftButton) {
          dragOffset.setLocation(ge.getNodeGUI().getX() - x, ge.getNodeGUI().getY() - y);
          nodeDragger.setEnabled(true);
        }
      }
      else if (ge.getArrow().contains(x, y)) {
        hit = true;
        if (leftButton) {
          pressPos.setLocation(x, y);
          arrowDragger.setEnabled(true);
        }
      }
    }
    if (!hit) {
      ge = null;  // clear selection
    }
    if (selected != ge) {
      newSelected(ge);
    }
  }


// Save and Open operations

  /** Encodes every root node (one without a child) as JSON, or returns null if the display is empty. */
  public JSONArray encode() {
    JSONArray result = null;
    if (!graphElements.isEmpty()) {
      result = new JSONArray();
      for (GraphElement ge : graphElements) {
        if (ge.getChild() == null) {
          result.put(ge.getNode().encode());
        }
      }
    }
    return result;
  }


  /**
   * Decodes the given JSON array of root nodes and replaces the displayed
   * elements with them and their parents; null, as saved for an empty display, empties it.
   */
  public void decode(JSONArray array) throws JSONException {
    List<GraphElement> newGraphElements = new ArrayList<GraphElement>();
    for (int i = 0; array != null && i < array.length(); i++) {
      addNodes(newGraphElements, Node.decode(array.getJSONObject(i)), null);
    }
    graphElements.clear();
    graphElements.addAll(newGraphElements);
    newSelected(null);
    resize();
    repaint(40);
  }


  private void addNodes(List<GraphElement> graphElements, Node node, GraphElement child) {
    GraphElement ge = new GraphElement(node, child);
    graphElements.add(ge);
    for (int i = 0; i < node.getParentCount(); i++) {
      addNodes(graphElements, node.getParent(i), ge);
    }
  }


// Private classes and fields

  private class Configurer implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // Show a configuration GUI. If it returns TRUE, then there's a change.
      GraphElement selected = getSelected();
      NodeGUI gui = selected.getNodeGUI();
      Point p = getLocationOnScreen();
      p.translate(gui.getX(), gui.getY());
      if (gui.configure(Display.this, p.x, p.y)) {
        repaint(40);
        fireChangeEvent();
      }
    }
  }
  
  
  // Show the popup menu when it should. Create a new element if the Add button is down.
  private class MouseHandler extends MouseAdapter {

    public void mousePressed(MouseEvent e) {
      boolean left = SwingUtilities.isLeftMouseButton(e);
      if (adding && left) {
        // add a new node to the tree and make it the current selected one
        Node newNode = nodeButton.createNode();
        GraphElement ge = new GraphElement(newNode);
        graphElements.add(ge);
        ge.setLocation(e.getX(), e.getY());
        dragOffset.setLocation(0, 0);
        dragging = true;
        nodeDragger.setEnabled(true);
        newSelected(ge);
        checkHovered(ge);
        resize();
        fireChangeEvent();
      }
      else {
        select(e.getX(), e.getY(), left);
      }

      if (e.isPopupTrigger())
        handlePopupTrigger(e);
    }


    private void handlePopupTrigger(MouseEvent e) {
      if (selected != null) {
        Node node = selected.getNodeGUI().getNode();
        menu.getComponent(0).setEnabled(node.isConfigurable());
        menu.getComponent(1).setEnabled(node.isExecutable());
        menu.show(Display.this, e.getX(), e.getY());
      }
    }
    
    
    public void mouseReleased(MouseEvent e) {

      if (dragging) {
        // link the selected element to the hovered one
        if (hovered != null) {
          selected.setChild(hovered);
          hovered.setHovered(false);
          hovered = null;
        }
        // Let the hovering GraphElement claim this GraphElement as child. 
        // It will be set to non-hovering when moved.
        if (hovering != null) {
          hovering.setChild(selected);
          selected.setHovered(false);
          hovering = null;
        }
        // redraw
        resize();
        repaint(40);
        dragging = false;
      }

      nodeDragger.setEnabled(false);
      arrowDragger.setEnabled(false);

      if (e.isPopupTrigger()) {
        handlePopupTrigger(e);
      }
    }
  }

  /** Used to handle a dragging operation. */
  private static abstract class DragHandler extends MouseMotionAdapter {

    public void setEnabled(boolean e) {
      this.enabled = e;
    }
    
    public boolean isEnabled() {
      return enabled;
    }

    private boolean enabled;
    
  }
  
  
  /** Drags the selected element (node). */
  private class NodeDragger extends DragHandler {
    public void mouseDragged(MouseEvent e) {
      dragging = true;
      if (isEnabled()) {
        selected.setLocation(
          dragOffset.x + e.getX(),
          dragOffset.y + e.getY());
        fireChangeEvent();
        if (selected.getChild() == null) {
          checkHovering(selected.getArrow().getTip());
        }
        checkHovered(selected);
        repaint(40);
      }
     }
    
  }


  /** Drags the selected element (arrow). */
  private class ArrowDragger extends DragHandler {
    /** Minimum drag distance that will break a connection. */
    private static final int DISCONNECT_THRESHOLD = 15;

    public void mouseDragged(MouseEvent e) {
      dragging = true;
      if (isEnabled()) {
        if (selected.getChild() != null) {
          // Disconnect if we drag far enough away. We may reattach to something 
          // else further down.
          if (pressPos.distance(e.getX(), e.getY()) > DISCONNECT_THRESHOLD) {
            selected.setChild(null);
          }
          else return;
        }
        Arrow arrow = selected.getArrow();
        arrow.setLocation(e.getX(), e.getY());
        fireChangeEvent();
        checkHovering(arrow.getTip());
        repaint(40);
      }
    }
  }
  
  private final List<GraphElement> graphElements = new ArrayList<GraphElement>();
  private final JPopupMenu menu;

  /** Handles dragging of the selected element's arrow. */
  private final DragHandler arrowDragger = new ArrowDragger();
  
  /** Handles dragging of the selected element's node. */
  private final DragHandler nodeDragger = new NodeDragger();
  
  /** The offset of the selected node from the cursor. */
  private final Point dragOffset = new Point();
  
  /** The position of the mouse when it was pressed. */
  private final Point pressPos = new Point();
  
  /** The element whose properties are currently being edited. */
  private GraphElement selected;
  
  /** The currently hovered element, or null. */
  private GraphElement hovered;
  
  /** The element whose arrow hovers over the selected element, or null. */
  private GraphElement hovering;
  
  private boolean dragging;
  
  private boolean adding;  // if adding
  private NodeButton nodeButton;
  private ItemListener itemListener;

  private ChangeListener changeListener;
  private final ChangeEvent changeEvent = new ChangeEvent(this);
}
