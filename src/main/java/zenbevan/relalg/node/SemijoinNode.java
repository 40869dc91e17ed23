/*
 * Keeps rows of the first parent (SJ1) that have at least one row in the second parent (SJ2)
 * agreeing on their common attributes, using EXISTS. The output attributes are the first parent's.
 * checkIntegrity recomputes the common set whenever a parent changes. With only the first parent
 * the node is a no-op.
 */
package zenbevan.relalg.node;

import zenbevan.relalg.gui.LineSymbol;
import zenbevan.relalg.gui.NodeGUI;
import zenbevan.relalg.gui.OrderedGUI;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class SemijoinNode extends Node {
	/**
	 * Attributes present in both parents; empty unless both parents are present.
	 */
	private final Set<String> commonAttributes = new LinkedHashSet<String>();
	
	public SemijoinNode() {
		super(2);
	}

	@Override
	protected void appendRelationClause(StringBuilder buf) {
		getParent(0).appendSubquery(buf, "SJ1");
	}
	
	@Override
	protected void appendWhereClause(StringBuilder buf) {
		buf.append("\nWHERE EXISTS (SELECT * FROM\n");
		getParent(1).appendSubquery(buf, "SJ2");
		// With no common attributes, EXISTS has no condition, so every row is kept as long as the
		// second parent has any row.
		if (!commonAttributes.isEmpty()) appendCommonAttributes(buf);
		buf.append(')');
	}
		
	private void appendCommonAttributes(StringBuilder buf) {
		buf.append("\nWHERE ");
		Iterator<String> i = commonAttributes.iterator();
		while (i.hasNext()) {
			String a = i.next();
			buf.append("SJ1.");
			appendAttribute(buf, a);
			buf.append("=SJ2.");
			appendAttribute(buf, a);
			if (i.hasNext()) buf.append(" AND ");
		}
	}

	@Override
	protected boolean isNoOp() {
		// With only the first parent, its SQL is used as is.
		return getParentCount() == 1;
	}

	@Override
	public boolean isValid() {
		return getParentCount() > 0 && super.isValid();
	}
	
	@Override
	protected void checkIntegrity() {
		commonAttributes.clear();
		if (isFull()) {
			// getAttributes here is the first parent's set, so this computes first ∩ second.
			commonAttributes.addAll(getAttributes());
			commonAttributes.retainAll(getParent(1).getAttributes());
		}
	}
	
	@Override
	public NodeGUI createGUI() {
		return new OrderedGUI(LineSymbol.getSemijoinSymbol(), this);
	}

	@Override
	public Set<String> getAttributes() {
		if (getParentCount() > 0) return getParent(0).getAttributes();
		return Collections.<String>emptySet();
	}

	@Override
	public String getSpecString() {
		if (!isFull() || commonAttributes.isEmpty()) return null; 
		// When the common set equals both parents' attribute sets, the schemas match and the
		// intersection sign is shown.
		if (commonAttributes.size() == getAttributes().size() && commonAttributes.size() == getParent(1).getAttributes().size()) return "\u2229";
		return CollectionFormat.format(commonAttributes);
	}
}
