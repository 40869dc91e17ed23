/*
 * Builds SQL for a set operation by wrapping each parent in a SELECT of the attribute list and
 * joining those SELECTs with the operator. The attribute set is taken from the first parent.
 * checkIntegrity records whether every parent has that same set, and isValid and getSpecString
 * read the result.
 */
package zenbevan.relalg.node;

import zenbevan.relalg.resources.Resources;

import java.util.Collections;
import java.util.Set;

/**
 * The code shared by set operation nodes such as {@link UnionNode}.
 */
abstract class SetNode extends TypeRestrictionNode {

  public SetNode(int maxParentCount) {
    super(maxParentCount);
  }

  public Set<String> getAttributes() {
    return getParentCount() > 0
      ? getParent(0).getAttributes()
      : Collections.emptySet();
  }

  String createSQL(String operator) {
    final StringBuilder buf = new StringBuilder();
    int i = 0;
    while (i < getParentCount()) {
      buf.append("SELECT ");
      appendAttributes(buf);
      buf.append(" FROM\n");
      // The label is the operator's first letter plus the 1-based position. i is incremented
      // before the label is built, so UNION gives U1, U2 and so on.
      getParent(i++).appendSubquery(buf, operator.substring(0, 1) + i);
      if (i < getParentCount()) {
        buf.append('\n').append(operator).append("\n");
      }
    }
    return buf.toString();
  }

  public boolean isValid() {
    return isTypeOK() && getParentCount() > 0 && super.isValid();
  }

  protected void checkIntegrity() {
    boolean valid = true;
    // With zero or one parent there is nothing to compare, so typeOK is set to true.
    if (getParentCount() > 1) {
      for (int i = 1; valid && i < getParentCount(); i++) {
        // Each parent from index 1 is compared with parent 0's attributes. The loop stops at the
        // first mismatch.
        if (!getAttributes().equals(getParent(i).getAttributes())) {
          valid = false;
        }
      }
    }
    setTypeOK(valid);
  }

  public String getSpecString() {
    return isTypeOK() ? null : Resources.getBundle().getString("typeerror.notequal");
  }
}
