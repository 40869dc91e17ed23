/*
 * Projects the single parent onto an attribute subset that the user chooses with setAttributes.
 * When the parent changes, the chosen set is trimmed to attributes the parent still has. When the
 * chosen set equals the parent's, the node is a no-op and the parent's SQL is used.
 */
package zenbevan.relalg.node;

import zenbevan.relalg.gui.NodeGUI;
import zenbevan.relalg.gui.ProjectGUI;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectNode extends Node {
	private final Set<String> attributes = new LinkedHashSet<String>();
	
	public ProjectNode() {
		super(1);
	}
	
	public ProjectNode(JSONObject o) throws JSONException {
		this();
		JSONArray a = o.getJSONArray("attributes");
		for (int i = 0; i < a.length(); ++i) {
			attributes.add(a.getString(i));
		}
	}
	
	@Override
	protected void appendRelationClause(StringBuilder buf) {
		getParent(0).appendSubquery(buf, "P");
	}
	
	@Override
	protected boolean isNoOp() {
		// Set equality ignores order, so the same attributes in a different order still count as a
		// no-op.
		return attributes.equals(getParent(0).getAttributes());
	}

	@Override
	protected NodeGUI createGUI() {
		return new ProjectGUI(this);
	}

	@Override
	public Set<String> getAttributes() {
		return attributes;
	}
	
	public void setAttributes(Set<String> attributes) {
		this.attributes.clear();
		this.attributes.addAll(attributes);
		// Notifies downstream directly; checkIntegrity is not run here.
		setChanged(); notifyObservers(null);
	}

	@Override
	public String getSpecString() {
		return CollectionFormat.format(getAttributes());
	}
	
	@Override
	protected JSONObject encodeProperties() throws JSONException {
		return new JSONObject().put("attributes", new JSONArray(getAttributes()));
	}
	
	@Override
	public boolean isConfigurable() {
		// A parent is required, and that parent must be valid.
		return isFull() && super.isValid();
	}
	
	@Override
	public boolean isValid() {
		return isConfigurable();
	}
	
	@Override
	public boolean isExecutable() {
		// An empty projection list is valid but not executable.
		return !getAttributes().isEmpty() && super.isExecutable();
	}
	
	@Override
	protected void checkIntegrity() {
		// Trimming only happens against a valid parent, so an invalid parent does not wipe the
		// choice. Example: chosen {A,B,C} with parent {A,C} becomes {A,C}.
		if (isFull() && getParent(0).isValid()) {
			attributes.retainAll(getParent(0).getAttributes());
		}
	}
}
