/*
 * Models an extension step whose result is the parent's attributes plus one new attribute per
 * Extension, each computed from an expression. Extensions are read from and written to JSON as
 * expression/attribute pairs. setExtensions replaces them and calls update, so that checkIntegrity
 * recomputes the attributes and the type flag.
 */
package zenbevan.relalg.node;

import zenbevan.relalg.gui.ExtendGUI;
import zenbevan.relalg.gui.NodeGUI;
import zenbevan.relalg.resources.Resources;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtendNode extends TypeRestrictionNode {
	private final Set<String> attributes = new LinkedHashSet<String>();
	private final List<Extension> extensions  = new ArrayList<Extension>();

	public ExtendNode() {
		super(1);
	}

	public ExtendNode(JSONObject object) throws JSONException {
		this();
		JSONArray array = object.getJSONArray("extensions");
		for(int i = 0; i < array.length(); i++) {
			JSONObject extension = array.getJSONObject(i);
			extensions.add(new Extension(extension.getString("expression"), extension.getString("attribute")));
		}
	}

	protected JSONObject encodeProperties() throws JSONException {
		JSONArray array = new JSONArray();
		for(Extension extension : extensions) {
			array.put(new JSONObject().put("expression", extension.getExpression()).put("attribute", extension.getAttribute()));
		}
		return new JSONObject().put("extensions", array);
	}
	
	protected NodeGUI createGUI() {
		return new ExtendGUI(this);
	}

	public Set<String> getAttributes() {
		return attributes;
	}

	@Override
	public String getSpecString() {
		if (isTypeOK()) {
			return CollectionFormat.format(extensions);
		}
		else {
			return Resources.getBundle().getString("typeerror.attributesnotunique");
		}
	}

	protected void appendAttributes(StringBuilder buf) {
		getParent(0).appendAttributes(buf);
		// Each extension's string form follows the parent's own column list, separated by commas.
		for (Extension e : getExtensions())
			buf.append(", ").append(e);
	}

	/**
	 * With no extensions the node adds nothing to its parent.
	 */
	protected boolean isNoOp() {
		return extensions.isEmpty();
	}
	
	public List<Extension> getExtensions() {
		return extensions;
	}
	
	public void setExtensions(List<Extension> e) {
		extensions.clear();
		extensions.addAll(e);
		update(this, null);
	}

	protected void appendRelationClause(StringBuilder buf) {
		getParent(0).appendSubquery(buf, "E");
	}

	public boolean isConfigurable() {
		return isFull() && super.isValid();
	}

	/**
	 * Validity needs unique attribute names as well as a full parent that is itself valid.
	 */
	public boolean isValid() {
		return isTypeOK() && isConfigurable();
	}

	protected void checkIntegrity() {
		attributes.clear();

		int attrs = 0;
		if (isFull()) {
			attributes.addAll(getParent(0).getAttributes());
			attrs = getParent(0).getAttributes().size();
		}
		for (Extension extension : extensions)
			attributes.add(extension.getAttribute());

		// The type is OK only when no new name clashes with a parent attribute or with another new
		// name. Parent {A,B} with new names C and A gives 3 attributes against 2+2=4, so the type
		// fails.
		setTypeOK(attributes.size() == attrs+extensions.size());
	}
}
