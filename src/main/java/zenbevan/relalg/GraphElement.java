package zenbevan.relalg;

import zenbevan.relalg.gui.NodeGUI;
import zenbevan.relalg.node.Node;
import zenbevan.relalg.resources.Resources;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * A node and its associated arrow.
 */
class GraphElement {
  
  /**
   * Constructs a GraphElement without a parent pointer.
   * @param node the node this GraphElement represents.
   */
  public GraphElement(Node node) {
    this.nodeGUI = node.getGUI();
    this.arrow = new Arrow(nodeGUI);
  }


  /**
   * Constructs a GraphElement with a child (possibly null).
   * @param node the node this GraphElement represents.
   * @param child a pointer to another GraphElement.
   */
  public GraphElement(Node node, GraphElement child) {
    this(node);
    this.child = child;
    if (child != null) {
      arrow.setTarget(child.getNodeGUI());
    }
  }


  public void setHovered(boolean h) {
    hovered = h;
  }
  
  
  public Node getNode() {
    return nodeGUI.getNode();
  }
  
  
  public GraphElement getChild() {
    return child;
  }

  
  public void setChild(GraphElement c) {
    // remove from current child
    if (child != null) {
      child.getNodeGUI().removeParent(getNodeGUI());
    }
    child = c;    
    if (child != null) {
      // add to new child
      child.getNodeGUI().addParent(getNodeGUI());
      arrow.setTarget(child.getNodeGUI());
    }
    else {
      arrow.setTarget(null);
    }
  }
  
  
  public NodeGUI getNodeGUI() {
    return nodeGUI;
  }

  
  public Arrow getArrow() {
    return arrow;
  }

  
  public void getBounds(Rectangle bounds) {
    if (bounds == null) bounds = new Rectangle();
    bounds.setBounds(nodeGUI.getShape().getBounds());
    bounds.add(arrow.getTip());
  }

  
  /** Returns TRUE if it can be used as a child by the given element. */
  public boolean isHoverableBy(GraphElement ge) {
    if (ge == this) return false;
    if (this.getNode().isFull()) return false;            // already has it's children?
    if (ge.getChild() != null) return false;              // already has a child?
    if (ge.isDescendantOf(this)) return false; // would it create a cycle?
    return true;
  }
  
  
  /**
   * Returns TRUE if it is a descendant of the given element.
   */
  private boolean isDescendantOf(GraphElement ancestor) {
    GraphElement child = ancestor.getChild();
    return child != null && (child == this || isDescendantOf(child));
  }
  
  
  public void paint(Graphics2D g) {
    arrow.paint(g);
    g.setPaint(hovered? Resources.getHoverBackground() : Resources.getBackground());
    nodeGUI.paint(g);
  }


  /** 
   * Moves this element's node to the given location.
   */
  public void setLocation(int x, int y) {
    getNodeGUI().setLocation(x, y);
  }
  
  /**
   * Moves this element's node by the given amount.
   */
  public void translate(int dx, int dy) {
    nodeGUI.setLocation(nodeGUI.getX() + dx, nodeGUI.getY() + dy);
  }

  
  private final NodeGUI nodeGUI;
  private final Arrow arrow;
  private GraphElement child;               // may be null
  private boolean hovered;
}
