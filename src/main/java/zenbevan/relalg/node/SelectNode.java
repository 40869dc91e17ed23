/*
 * Filters the single parent's rows with a free-text condition that is placed verbatim in the WHERE
 * clause. The node passes the parent's attributes through unchanged, so it has nothing to
 * recompute when the parent changes. It is valid only with a parent and a non-empty condition.
 */
package zenbevan.relalg.node;

import zenbevan.relalg.gui.NodeGUI;
import zenbevan.relalg.gui.SelectGUI;

import java.util.Collections;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectNode extends Node {
	/**
	 * Empty until set; an empty condition keeps the node invalid.
	 */
	private String condition = "";

	public SelectNode() {
		super(1);
	}
	
	public SelectNode(JSONObject o) throws JSONException {
		this();
		setCondition(o.getString("condition"));
	}
	
	@Override
	protected JSONObject encodeProperties() throws JSONException {
		return new JSONObject().put("condition", getCondition());
	}

	@Override
	protected void appendRelationClause(StringBuilder buf) {
		getParent(0).appendSubquery(buf, "S");
	}

	@Override
	protected NodeGUI createGUI() {
		return new SelectGUI(this);
	}

	@Override
	public Set<String> getAttributes() {
		// Returns the parent's own live set, or an empty set when there is no parent.
		if (isFull()) return getParent(0).getAttributes();
		return Collections.<String>emptySet();
	}

	@Override
	public String getSpecString() {
		return getCondition();
	}
	
	@Override
	protected void appendWhereClause(StringBuilder buf) {
		buf.append("\nWHERE ").append(getCondition());
	}
	
	@Override
	public boolean isConfigurable() {
		return isFull() && super.isValid();
	}
	
	@Override
	public boolean isValid() {
		// Needs a non-empty trimmed condition as well as a valid parent.
		return getCondition().length() > 0 && isConfigurable();
	}

	public String getCondition() {
		return condition;
	}
	
	public void setCondition(String c) {
		// Trimming makes a whitespace-only condition count as empty. update then notifies
		// downstream.
		condition = c.trim();
		update(this, null);
	}
	
	@Override
	protected void checkIntegrity() {
		// Attributes come straight from the parent; nothing to check.
	}
}
