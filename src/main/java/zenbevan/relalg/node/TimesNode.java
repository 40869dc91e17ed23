package zenbevan.relalg.node;

import zenbevan.relalg.gui.LineSymbol;
import zenbevan.relalg.gui.NodeGUI;
import zenbevan.relalg.gui.NonConfigurableCircularNodeGUI;
import zenbevan.relalg.resources.Resources;

/**
 * Represents the cartesian product (x) operation in the relational algebra.
 */
public class TimesNode extends DisjointTypeNode {

  protected boolean isNoOp() {
    // A product over a single relation is that relation.
    return getParentCount() == 1;
  }

  protected void appendRelationClause(StringBuilder buf) {
    int i = 0;
    while (i < getParentCount()) {
      // The aliases are X1, X2 and so on, 1-based because the counter is incremented first.
      getParent(i++).appendSubquery(buf, "X" + i);
      if (i < getParentCount()) {
        buf.append(",\n");
      }
    }
  }

  protected NodeGUI createGUI() {
    return new NonConfigurableCircularNodeGUI(LineSymbol.getTimesSymbol(), this);
  }

  public String getSpecString() {
    return isTypeOK() ? null : Resources.getBundle().getString("typeerror.notdisjoint");
  }

  public boolean isValid() {
    // At least one parent is required, and their attributes must be disjoint.
    return isTypeOK() && getParentCount() > 0 && super.isValid();
  }
  
}
