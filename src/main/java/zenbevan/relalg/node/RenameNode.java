/*
 * Renames attributes of the single parent using a map from old name to new name. checkIntegrity
 * derives the output attributes, drops mappings for names the parent lacks, and flags a type error
 * when two output names collide. The SQL selects every parent column, adding an AS alias for
 * renamed ones. An empty map makes the node a no-op.
 */
package zenbevan.relalg.node;

import zenbevan.relalg.gui.NodeGUI;
import zenbevan.relalg.gui.RenameGUI;
import zenbevan.relalg.resources.Resources;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RenameNode extends TypeRestrictionNode {
	/**
	 * Keys are old names and values are new names. Entries are pruned to the parent's attributes
	 * by checkIntegrity.
	 */
	private final Map<String, String> renaming = new HashMap<String, String>();
	private final Set<String> attributes = new LinkedHashSet<String>();

	public RenameNode() {
		super(1);
	}

	public RenameNode(JSONObject o) throws JSONException {
		this();
		o = o.getJSONObject("renaming");
		Iterator<String> i = o.keys();
		while (i.hasNext()) {
			String key = i.next();
			// Each JSON key is an old name and its string value is the new name.
			renaming.put(key, o.getString(key));
		}
	}
	
	@Override
	protected JSONObject encodeProperties() throws JSONException {
		return new JSONObject().put("renaming", new JSONObject(getRenaming()));
	}

	@Override
	public NodeGUI createGUI() {
		return new RenameGUI(this);
	}

	@Override
	public Set<String> getAttributes() {
		return attributes;
	}

	@Override
	public String getSpecString() {
		if (isTypeOK()) return CollectionFormat.format(getRenaming());

		return Resources.getBundle().getString("typeerror.attributesnotunique");
	}
	
	@Override
	protected String createSQL() {
		StringBuilder buf = new StringBuilder();
		buf.append("SELECT DISTINCT ");
		Iterator<String> i = getParent(0).getAttributes().iterator();
		while (i.hasNext()) {
			String attribute = i.next();
			appendAttribute(buf, attribute);
			// The new name is written as given, without the quoting that appendAttribute applies.
			if (renaming.containsKey(attribute)) buf.append(" AS ").append(renaming.get(attribute));
			if (i.hasNext()) buf.append(", ");
		}
		buf.append(" FROM\n");
		getParent(0).appendSubquery(buf, "R");
		
		return buf.toString();
	}
	
	@Override
	protected boolean isNoOp() {
		// With no renaming the parent's SQL is used unchanged.
		return renaming.isEmpty();
	}
	
	public Map<String, String> getRenaming() {
		return renaming;
	}

	public void setRenaming(Map<String, String> renaming) {
		this.renaming.clear();
		this.renaming.putAll(renaming);
		update(this, null);
	}
	
	@Override
	public boolean isConfigurable() {
		return isFull() && super.isValid();
	}
	
	@Override
	public boolean isValid() {
		// Also requires that no two output names collide.
		return isTypeOK() && isConfigurable();
	}
	
	@Override
	protected void checkIntegrity() {
		// Without a valid parent, the previous attributes and renaming are left as they are.
		if (isConfigurable()) {
			attributes.clear();
			Set<String> pAttributes = getParent(0).getAttributes();
			for (String attribute : pAttributes) {
				if (renaming.containsKey(attribute)) attributes.add(renaming.get(attribute));
				else attributes.add(attribute);
			}

			Iterator<String> i = renaming.keySet().iterator();
			while (i.hasNext()) {
				String attribute = i.next();
				// Removing through the iterator avoids a ConcurrentModificationException while
				// pruning mappings for attributes the parent lacks.
				if (!pAttributes.contains(attribute)) i.remove();
			}
			
			// A collision shrinks the set: parent {A,B} with renaming A→B gives {B}, so size 1 ≠ 2
			// and the type is flagged wrong.
			setTypeOK(attributes.size() == getParent(0).getAttributes().size());
		}
	}
}
