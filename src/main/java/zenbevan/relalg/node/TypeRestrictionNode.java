package zenbevan.relalg.node;

/**
 * A superclass for all Nodes with correctness requirements on the attribute structure of the
 * parents.
 */
abstract class TypeRestrictionNode extends Node {
  /**
   * This starts true, so a node counts as well-typed until an integrity check clears it.
   */
  private boolean typeOK = true; // true if no type restrictions are violated
  
  protected TypeRestrictionNode(int maxParentCount) {
    super(maxParentCount);
  }

  boolean isTypeOK() {
    return typeOK;
  }

  void setTypeOK(boolean b) {
    typeOK = b;
  }
}
