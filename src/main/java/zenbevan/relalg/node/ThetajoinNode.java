/*
 * Holds a join condition and turns it into SQL: the parent subqueries are listed with commas,
 * followed by WHERE and the condition. The condition is stored in JSON under "condition". Changing
 * it trims the text and notifies through update.
 */
package zenbevan.relalg.node;

import zenbevan.relalg.gui.NodeGUI;
import zenbevan.relalg.gui.ThetajoinGUI;
import zenbevan.relalg.resources.Resources;

import org.json.JSONException;
import org.json.JSONObject;

public class ThetajoinNode extends DisjointTypeNode {

  private String condition = "";

  public ThetajoinNode() {
  }

  public ThetajoinNode(JSONObject o) throws JSONException {
    // getString throws JSONException when the key is absent, so the node cannot be built without a
    // condition.
    setCondition(o.getString("condition"));
  }

  @Override
  protected JSONObject encodeProperties() throws JSONException {
    return new JSONObject()
      .put("condition", getCondition());
  }

  protected void appendRelationClause(StringBuilder buf) {
    int i = 0;
    while (i < getParentCount()) {
      // Labels run TJ1, TJ2 and so on, because i is incremented before it is appended.
      getParent(i++).appendSubquery(buf, "TJ" + i);
      if (i < getParentCount()) {
        buf.append(",\n");
      }
    }
  }

  protected void appendWhereClause(StringBuilder buf) {
    buf.append("\nWHERE ").append(getCondition());
  }

  public NodeGUI createGUI() {
    return new ThetajoinGUI(this);
  }

  public String getSpecString() {
    // When the type is OK the spec shows the condition text; otherwise it shows the localized type
    // error.
    return isTypeOK() ? getCondition() :
      Resources.getBundle().getString("typeerror.notdisjoint");
  }

  /**
   * Returns the condition expression for the thetajoin
   * @return the condition expression for the thetajoin
   */
  public String getCondition() {
    return condition;
  }

  /**
   * Sets the condition expression for the thetajoin
   * @param str the condition expression for the thetajoin
   */
  public void setCondition(String str) {
    // Trimming turns a whitespace-only condition into an empty one, which isValid rejects. A null
    // argument throws NullPointerException.
    condition = str.trim();
    update(this, null);
  }

  public boolean isConfigurable() {
    // The condition is not checked here, so a node with suitable parents but an empty condition is
    // configurable yet not valid.
    return isTypeOK() && getParentCount() > 0 && super.isValid();
  }

  public boolean isValid() {
    return getCondition().length() > 0 && isConfigurable();
  }
}
