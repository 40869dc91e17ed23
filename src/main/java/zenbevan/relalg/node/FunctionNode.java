/*
 * Models grouping with aggregates: the result has the chosen group attributes followed by one
 * attribute per function invocation. Settings round-trip through JSON. setFunctionAttributes
 * replaces them and calls update, so checkIntegrity prunes entries the parent no longer supports
 * and recomputes the attribute set and type flag. createSQL then builds a SELECT over the parent
 * as subquery G, adding GROUP BY only when there are group attributes.
 */
package zenbevan.relalg.node;

import zenbevan.relalg.gui.FunctionGUI;
import zenbevan.relalg.gui.NodeGUI;
import zenbevan.relalg.resources.Resources;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FunctionNode extends TypeRestrictionNode {
	private final List<FunctionInvocation> funcInvocs = new ArrayList<FunctionInvocation>();
	private final Set<String> groupAttrs = new LinkedHashSet<String>();
	private final Set<String> attributes = new LinkedHashSet<String>();
	
	public FunctionNode() {
		super(1);
	}

	public FunctionNode(JSONObject object) throws JSONException {
		this();
		JSONArray array = object.getJSONArray("groupAttrs");
		for(int i = 0; i < array.length(); i++) {
			groupAttrs.add(array.getString(i));
		}
		array = object.getJSONArray("funcInvocs");
		for(int i = 0; i < array.length(); i++) {
			JSONObject fi = array.getJSONObject(i);
			FunctionInvocation funcInvoc = FunctionInvocation.createFunctionInvocation(fi.getString("function"), fi.getString("argument"));
			// Replaces the name the factory derived, so a saved result name survives reloading.
			funcInvoc.setAttribute(fi.getString("attribute"));
			funcInvocs.add(funcInvoc);
		}		
	}
	
	protected JSONObject encodeProperties() throws JSONException {
		JSONObject config = new JSONObject();
		config.put("groupAttrs", new JSONArray(getGroupAttributes()));
		JSONArray funcInvocs = new JSONArray();
		for(FunctionInvocation fi : getFunctionInvocations()) {
			funcInvocs.put(new JSONObject().put("function", fi.getFunction()).put("argument", fi.getArgument()).put("attribute", fi.getAttribute()));
		}
		config.put("funcInvocs", funcInvocs);
		return config;
	}

	protected NodeGUI createGUI() {
		return new FunctionGUI(this);
	}

	public Set<String> getAttributes() {
		return attributes;
	}

	public String getSpecString() {
		if (isTypeOK()) {
			StringBuilder buf = new StringBuilder();
			// Group attributes come first, one per line, with a newline before the invocations
			// only when there are any groups.
			if (!getGroupAttributes().isEmpty()) {
				CollectionFormat.format(buf, getGroupAttributes());
				buf.append('\n');
			}
			CollectionFormat.format(buf, getFunctionInvocations());
			return buf.toString();
		}
		else {
			return Resources.getBundle().getString("typeerror.attributesnotunique");
		}
	}

	protected String createSQL() {
		StringBuilder buf = new StringBuilder();
		buf.append("SELECT ");

		for (Iterator<String> i = groupAttrs.iterator(); i.hasNext();) {
			appendAttribute(buf, i.next());
			// A comma also follows the last group attribute when invocations come after it. Groups
			// A and B with COUNT give A, B, COUNT(*) AS COUNT.
			if (i.hasNext() || !funcInvocs.isEmpty())
				buf.append(", ");
		}

		for (Iterator<FunctionInvocation> i = funcInvocs.iterator(); i.hasNext();) {
			FunctionInvocation fi = i.next();
			buf.append(fi.getSQL());
			if (i.hasNext())
				buf.append(", ");
		}

		buf.append(" FROM\n");
		getParent(0).appendSubquery(buf, "G");

		if (!groupAttrs.isEmpty()) {
			buf.append("\nGROUP BY ");
			for (Iterator<String> i = groupAttrs.iterator(); i.hasNext();) {
				appendAttribute(buf, i.next());
				if (i.hasNext())
					buf.append(", ");
			}
		}

		return buf.toString();
	}

	/**
	 * No functions and grouping on exactly the parent's attributes leaves the parent's attribute
	 * set unchanged.
	 */
	protected boolean isNoOp() {
		return funcInvocs.isEmpty() && groupAttrs.equals(getParent(0).getAttributes());
	}
	
	public List<FunctionInvocation> getFunctionInvocations() {
		return funcInvocs;
	}

	public Set<String> getGroupAttributes() {
		return groupAttrs;
	}
	
	public void setFunctionAttributes(Collection<FunctionInvocation> f, Collection<String> g) {
		funcInvocs.clear();
		funcInvocs.addAll(f);
		groupAttrs.clear();
		groupAttrs.addAll(g);
		update(this, null);
	}

	public boolean isConfigurable() {
		return isFull() && super.isValid();
	}

	public boolean isValid() {
		return isTypeOK() && isConfigurable();
	}

	public boolean isExecutable() {
		// Besides the inherited checks, at least one result attribute is needed for a usable
		// SELECT list.
		return !getAttributes().isEmpty() && super.isExecutable();
	}

	protected void checkIntegrity() {
		// Recomputes only with one valid parent; otherwise the previous attributes and type flag
		// stay as they were.
		if (isConfigurable()) {
			attributes.clear();
			Set<String> pAttributes = getParent(0).getAttributes();

			// Group attributes missing from the parent are dropped from the node's stored
			// settings, not just from the result.
			groupAttrs.retainAll(pAttributes);
			attributes.addAll(groupAttrs);

			for (Iterator<FunctionInvocation> i = funcInvocs.iterator(); i.hasNext();) {
				FunctionInvocation fi = i.next();
				// An invocation with an empty argument, such as COUNT, is always kept. One whose
				// argument is no longer a parent attribute is removed from the settings.
				if (fi.getArgument().length() > 0 && !pAttributes.contains(fi.getArgument()))
					i.remove();
				else
					attributes.add(fi.getAttribute());
			}

			// The type fails on duplicate names. Grouping on COUNT alongside a COUNT invocation
			// gives 1 attribute against 1+1=2.
			setTypeOK(attributes.size() == groupAttrs.size()+funcInvocs.size());
		}
	}
}
