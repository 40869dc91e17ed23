/*
 * Base of an operator tree in which each node observes its parents. Adding or removing a parent,
 * or a change notification from a parent, runs checkIntegrity and then notifies this node's own
 * observers, so changes ripple downstream. SQL is built recursively: the default createSQL fills a
 * SELECT DISTINCT template through subclass hooks and embeds parents as aliased subqueries, and
 * no-op nodes stand in with their first parent's SQL. encode and decode turn a tree into nested
 * JSON holding a short class name, optional properties, inputs and the GUI position.
 */
package zenbevan.relalg.node;

import zenbevan.relalg.gui.NodeGUI;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Node extends Observable implements Observer {
	/**
	 * appendAttribute relies on this: any lowercase letter means the name is written in double
	 * quotes.
	 */
	public static boolean containsLowerCase(String s) {
		for (int i = 0; i < s.length(); ++i) {
			if (Character.isLowerCase(s.charAt(i))) return true; 
		}
		return false;
	}
	
	private final int maxParentCount;
	private final List<Node> parents;
	private NodeGUI gui;

	protected Node(int maxParentCount) {
		this.maxParentCount = maxParentCount;
		if (maxParentCount > 0) {
			// Initial capacity is capped at 3 so an effectively unbounded limit does not allocate
			// a huge list. A node with limit 0 gets an immutable empty list, and adding a parent
			// to it throws.
			parents = new ArrayList<Node>(Math.min(3, maxParentCount));
		} else {
			parents = Collections.<Node>emptyList();
		}
	}

	public NodeGUI getGUI() {
		// Created lazily on first use; encode calls this too, so encoding creates a GUI if none
		// exists.
		if (gui == null) gui = createGUI();
		return gui;
	}
	
	protected abstract NodeGUI createGUI();
	public abstract Set<String> getAttributes();
	public abstract String getSpecString();
	protected abstract void checkIntegrity();
	
	private String getNodeName() {
		Class c = getClass();
		String s = c.getName();
		Package p = c.getPackage();
		// Strips the package prefix and a trailing "Node": zenbevan.relalg.node.JoinNode becomes
		// "Join".
		int startIndex = p != null ? p.getName().length() + 1 : 0;
		int endIndex = s.endsWith("Node") ? s.length() - 4 : s.length();
		return s.substring(startIndex, endIndex);
	}
	
	private static Class getNodeClass(String nodeName) throws ClassNotFoundException {
		Class c = Node.class;
		Package p = c.getPackage();
		// Reverses getNodeName: "Join" becomes zenbevan.relalg.node.JoinNode.
		nodeName = p != null ? (p.getName() + '.' + nodeName + "Node") : (nodeName + "Node");
		return Class.forName(nodeName);
	}

	/**
	 * Returns null for nodes without settings. A subclass that returns properties also needs a
	 * public constructor taking that JSONObject, because decode calls it.
	 */
	JSONObject encodeProperties() throws JSONException {
		return null;
	}

	public JSONObject encode() {
		JSONObject object = new JSONObject();
		try {
			object.put("node", getNodeName());
			JSONObject properties = encodeProperties();
			if (properties != null) object.put("properties", properties);
			if (getParentCount() > 0) {
				JSONArray parents = new JSONArray();
				// Parents are encoded recursively, so the whole upstream tree is nested inside the
				// object.
				for (int i = 0; i < getParentCount(); ++i) parents.put(getParent(i).encode());
				object.put("input", parents);
			}
			object.put("x", getGUI().getX());
			object.put("y", getGUI().getY());
		} catch (JSONException e) {
			// Encoding is best-effort; errors are ignored.
		}
		return object;
	}
	
	private static final Class[] CONSTRUCTOR_ARGUMENTS = { JSONObject.class };
	
	public static Node decode(JSONObject object) {
		try {
			Class nodeClass = getNodeClass(object.getString("node"));
			final Node node;
			// With properties, the JSONObject constructor is used; otherwise the no-argument
			// constructor.
			if (object.has("properties")) {
				Constructor constructor = nodeClass.getConstructor(CONSTRUCTOR_ARGUMENTS);
				node = (Node)(constructor.newInstance(object.getJSONObject("properties")));
			} else {
				node = (Node)nodeClass.newInstance();
			}
			if (object.has("input")) {
				JSONArray parents = object.getJSONArray("input");
				for (int i = 0; i < parents.length(); ++i) {
					Node parentNode = decode(parents.getJSONObject(i));
					// Parents are connected through the GUI rather than by calling addParent
					// directly. Each occurrence of a parent in the JSON is decoded as its own
					// node.
					node.getGUI().addParent(parentNode.getGUI());
				}
			}
			node.getGUI().setLocation(object.getInt("x"), object.getInt("y"));
			return node;
		} catch (Exception e) {
			e.printStackTrace(System.err);
			// Any failure (unknown class, missing key, constructor error) is printed and rethrown
			// as a JSONException.
			throw new JSONException(e);
		}
	}
	
	@Override
	public void update(Observable o, Object arg) {
		// State is recomputed before notifying, so observers read the updated attributes.
		checkIntegrity();
		setChanged();
		notifyObservers(arg);
	}
	
	/**
	 * Requires this node to be valid and every ancestor to be executable, checked recursively.
	 */
	public boolean isExecutable() {
		if (!isValid()) return false;
		for (int i = 0; i < getParentCount(); ++i) {
			if (!getParent(i).isExecutable()) return false;
		}
		return true;
	}

	public boolean isValid() {
		for (int i = 0; i < getParentCount(); ++i) {
			if (!getParent(i).isValid()) return false;
		}
		return true;
	}
	
	public boolean isConfigurable() {
		return false;
	}
	
	public boolean isFull() {
		return getParentCount() == getMaxParentCount();
	}
	
	public int getParentCount() {
		return parents.size();
	}
	
	private int getMaxParentCount() {
		return maxParentCount;
	}
	
	public void addParent(Node p) {
		parents.add(p);
		// Observing the parent makes its later changes reach update.
		p.addObserver(this);
		update(this, null);
	}
	
	public String createCountSQL() {
		StringBuilder buf = new StringBuilder();
		buf.append("SELECT COUNT(*) FROM\n");
		appendSubquery(buf, "C");
		return buf.toString();
	}
	
	public String getSQL() {
		// A no-op node delegates to its first parent, which may itself delegate further.
		return isNoOp() ? getParent(0).getSQL() : createSQL();
	}
	
	protected String createSQL() {
		StringBuilder buf = new StringBuilder();
		buf.append("SELECT DISTINCT ");
		appendAttributes(buf);
		buf.append(" FROM\n");
		appendRelationClause(buf);
		appendWhereClause(buf);
		return buf.toString();
	}
	
	public Node getParent(int index) {
		return parents.get(index);
	}

	public void removeParent(Node p) {
		parents.remove(p);
		p.deleteObserver(this);
		update(this, null);
	}
	
	protected void appendAttributes(StringBuilder buf) {
		Iterator<String> i = getAttributes().iterator();
		while (i.hasNext()) {
			appendAttribute(buf, i.next());
			if (i.hasNext()) buf.append(", ");
		}
	}
	
	protected void appendRelationClause(StringBuilder buf) {
		// Nodes that use the default createSQL must override this.
		throw new UnsupportedOperationException();
	}
	
	protected void appendWhereClause(StringBuilder buf) {
		// Override this in subclasses that have the WHERE clause.
	}
	
	protected void appendSubquery(StringBuilder buf, String subqueryName) {
		// A no-op node adds no wrapper; its parent's subquery takes the alias instead.
		if (isNoOp()) {
			getParent(0).appendSubquery(buf, subqueryName);
		} else {
			buf.append('(').append(createSQL()).append(") ").append(subqueryName);
		}
	}
	
	protected boolean isNoOp() {
		return false;
	}
	
	/**
	 * Example: EMPNO is written bare, while EmpNo is written as "EmpNo".
	 */
	static void appendAttribute(StringBuilder buf, String attribute) {
		if (containsLowerCase(attribute)) {
			buf.append('"').append(attribute).append('"');
		} else {
			buf.append(attribute);
		}
	}
}
