/*
 * A set node with no parent limit that emits UNION between the parent SELECTs. With one parent it
 * counts as a no-op.
 */
package zenbevan.relalg.node;

import zenbevan.relalg.gui.LineSymbol;
import zenbevan.relalg.gui.NodeGUI;
import zenbevan.relalg.gui.NonConfigurableCircularNodeGUI;

public class UnionNode extends SetNode {
  public UnionNode() {
    super(Integer.MAX_VALUE);
  }

  protected String createSQL() {
    return createSQL("UNION");
  }

  protected boolean isNoOp() {
    return getParentCount() == 1;
  }

  protected NodeGUI createGUI() {
    return new NonConfigurableCircularNodeGUI(LineSymbol.getUnionSymbol(), this);
  }
}
