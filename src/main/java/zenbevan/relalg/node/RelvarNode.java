/*
 * Leaf node that names a stored relation variable; it has no parents. It observes the
 * RelvarManager singleton, and on each notification checkIntegrity compares its own attributes
 * with those the manager reports for its name and sets the state. In SQL it appears as the bare
 * relation name followed by an alias.
 */
package zenbevan.relalg.node;

import zenbevan.relalg.RelvarManager;
import zenbevan.relalg.gui.NodeGUI;
import zenbevan.relalg.gui.RelvarGUI;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelvarNode extends Node {
	private String name;
	private final Set<String> attributes = new LinkedHashSet<String>();
	/**
	 * Set by checkIntegrity, or directly when attributes come from the database; isExecutable
	 * reads it.
	 */
	private RelvarState state;
	
	private RelvarNode(String name, boolean useDatabaseAttributes) {
		super(0);
		this.name = name;
		// Manager notifications arrive through Node.update, which reruns checkIntegrity and
		// forwards the change.
		RelvarManager.getInstance().addObserver(this);
		
		if (useDatabaseAttributes) {
			// Attributes are taken from the manager, so the state is set to REAL without
			// comparing.
			attributes.addAll(RelvarManager.getInstance().getAttributes(name));
			state = RelvarState.REAL;
		} else {
			checkIntegrity();
		}
	}
	
	public RelvarNode(String name) {
		this(name, true);
	}

	public RelvarNode(JSONObject object) throws JSONException {
		this(object.getString("name"), false);
		
		JSONArray attrs = object.getJSONArray("attributes");
		for (int i = 0; i < attrs.length(); ++i) {
			attributes.add(attrs.getString(i));
		}
		// The private constructor ran checkIntegrity while the attribute set was still empty, so
		// it runs again now that it is filled.
		checkIntegrity();
	}
	
	public RelvarNode() {
		// Defaults to name "R" with no attributes, so the node stays invalid until attributes are
		// set.
		this("R", false);
	}
	
	@Override
	protected JSONObject encodeProperties() throws JSONException {
		return new JSONObject().put("name", getName()).put("attributes", new JSONArray(attributes));
	}
	
	public RelvarState getState() {
		return state;
	}
	
	@Override
	protected void appendRelationClause(StringBuilder buf) {
		appendAttribute(buf, getName());
	}
	
	@Override
	protected void appendSubquery(StringBuilder buf, String subqueryName) {
		// No parenthesized subquery: a relvar named emp with alias J1 becomes "emp" J1.
		appendRelationClause(buf);
		buf.append(' ').append(subqueryName);		
	}

	@Override
	protected NodeGUI createGUI() {
		return new RelvarGUI(this);
	}
	
	@Override
	public Set<String> getAttributes() {
		return attributes;
	}

	@Override
	public String getSpecString() {
		return null;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Replaces both name and attributes, reclassifies the state, then notifies downstream.
	 */
	public void update(String name, Collection<String> attributes) {
		this.name = name;
		this.attributes.clear();
		this.attributes.addAll(attributes);
		checkIntegrity();
		setChanged();
		notifyObservers();
	}
	
	@Override
	protected void checkIntegrity() {
		Set<String> attrs = RelvarManager.getInstance().getAttributes(getName());
		// null means the manager knows no such name. Otherwise an exact (order-insensitive)
		// attribute match is REAL, and any difference is NAMEREAL.
		if (attrs == null) state = RelvarState.UNREAL;
		else if (attrs.equals(getAttributes())) state = RelvarState.REAL;
		else state = RelvarState.NAMEREAL;
	}
	
	@Override
	public boolean isValid() {
		// Valid with any non-empty attributes, but executable only when REAL.
		return !getAttributes().isEmpty();
	}
	
	@Override
	public boolean isConfigurable() {
		return true;
	}
	
	@Override
	public boolean isExecutable() {
		return getState() == RelvarState.REAL;
	}
}
