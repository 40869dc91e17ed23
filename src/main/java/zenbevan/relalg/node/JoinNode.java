/*
 * Computes the natural join of any number of parent relations as SQL. Whenever a parent changes,
 * checkIntegrity rebuilds two sets: the union of the parents' attributes, and the attributes that
 * appear in more than one parent. createSQL lists the parents as subqueries J1..Jn and equates
 * each attribute that a later parent shares with earlier ones. Each selected attribute is
 * qualified by the first parent that holds it. With a single parent the node is a no-op and passes
 * that parent's SQL through.
 */
package zenbevan.relalg.node;

import zenbevan.relalg.gui.LineSymbol;
import zenbevan.relalg.gui.NodeGUI;
import zenbevan.relalg.gui.NonConfigurableCircularNodeGUI;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class JoinNode extends Node {
	/**
	 * Output attributes: the union of all parents' attributes, in first-seen order.
	 */
	private final Set<String> attributes = new LinkedHashSet<String>();
	/**
	 * Attributes found in at least two parents; checkIntegrity fills it and it decides the WHERE
	 * clause and the spec symbol.
	 */
	private final Set<String> joinAttributes = new LinkedHashSet<String>();
	/* Scratch set reused by checkIntegrity(). */ 
	private final Set<String> sharedAttributes = new LinkedHashSet<String>(); 
	
	public JoinNode() {
		// Integer.MAX_VALUE puts no practical limit on the number of parents, so isFull stays
		// false in practice.
		super(Integer.MAX_VALUE);
	}
	
	@Override
	protected String createSQL() {
		StringBuilder buf = new StringBuilder();
		buf.append("SELECT DISTINCT ");
		Iterator<String> i = getAttributes().iterator();
		while (i.hasNext()) {
			appendQualifiedAttribute(buf, i.next());
			if (i.hasNext()) buf.append(", ");
		}
		buf.append(" FROM\n");

		getParent(0).appendSubquery(buf, "J1");
		for (int n = 1; n < getParentCount(); ++n) {
			buf.append(",\n");
			getParent(n).appendSubquery(buf, "J" + (n + 1));
		}
		
		if (!joinAttributes.isEmpty()) {
			buf.append("\nWHERE ");
			boolean first = true;
			// For each parent n, this set ends up holding the attributes n shares with any earlier
			// parent. Example: parents (A,B), (B,C), (C,A) give {B} for n=1 and {A,C} for n=2,
			// which yields J1.B=J2.B AND J1.A=J3.A AND J2.C=J3.C.
			Set<String> localJoinAttrs = new HashSet<String>();
			for (int n = 1; n < getParentCount(); ++n) {
				for (int j = 0; j < n; ++j) {
					localJoinAttrs.addAll(getParent(j).getAttributes());
				}
				localJoinAttrs.retainAll(getParent(n).getAttributes());

				for (String a : localJoinAttrs) {
					if (first) first = false; else buf.append(" AND ");
					// The left side uses the first parent holding the attribute, so every equality
					// ties back to its earliest occurrence.
					appendQualifiedAttribute(buf, a);
					buf.append('=');
					appendQualifiedAttribute(buf, a, n+1);
				}
			}
		}
		
		return buf.toString();
	}
	
	@Override
	protected boolean isNoOp() {
		return getParentCount() == 1;
	}
	
	private void appendQualifiedAttribute(StringBuilder buf, String a) {
		// Parent indices start at 0 while aliases start at J1, hence the +1.
		appendQualifiedAttribute(buf, a, getFirstParent(a) + 1);
	}
	
	private void appendQualifiedAttribute(StringBuilder buf, String a, int index) {
		buf.append('J').append(index).append('.');
		appendAttribute(buf, a);
	}
	
	private int getFirstParent(String attribute) {
		for (int i = 0; i < getParentCount(); ++i) {
			if (getParent(i).getAttributes().contains(attribute)) return i;
		}
		// Reached only if no parent has the attribute, which cannot happen for names taken from
		// the union in attributes.
		throw new IllegalArgumentException(attribute);
	}

	@Override
	protected NodeGUI createGUI() {
		return new NonConfigurableCircularNodeGUI(LineSymbol.getJoinSymbol(), this);
	}

	@Override
	public Set<String> getAttributes() {
		return attributes;
	}

	@Override
	public String getSpecString() {
		if (getParentCount() < 2) return null;
		
		// No shared attributes shows the product sign; all attributes shared (identical schemas)
		// shows the intersection sign.
		if (joinAttributes.isEmpty()) return "\u00d7";
		if (joinAttributes.size() == attributes.size()) return "\u2229";
		return CollectionFormat.format(joinAttributes);
	}
	
	@Override
	public boolean isValid() {
		return getParentCount() > 0 && super.isValid();
	}
	
	@Override
	protected void checkIntegrity() {
		// Rebuilt from scratch on every change. An attribute becomes a join attribute when it was
		// already added by an earlier parent.
		attributes.clear();
		joinAttributes.clear();
		for (int i = 0; i < getParentCount(); ++i) {
			Set<String> attrs = getParent(i).getAttributes();
			sharedAttributes.clear();
			sharedAttributes.addAll(attributes);
			sharedAttributes.retainAll(attrs);
			joinAttributes.addAll(sharedAttributes);
			attributes.addAll(attrs);
		}
	}
}
