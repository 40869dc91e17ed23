/*
 * Builds SQL for the antijoin of two parents: rows of the first parent for which no row of the
 * second agrees on every shared attribute. checkIntegrity recomputes the shared attribute set,
 * which drives both the correlation inside NOT EXISTS and the node's label. The result keeps the
 * first parent's attributes.
 */
package zenbevan.relalg.node;

import zenbevan.relalg.gui.LineSymbol;
import zenbevan.relalg.gui.NodeGUI;
import zenbevan.relalg.gui.OrderedGUI;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class AntijoinNode extends Node {
	private final Set<String> commonAttributes = new LinkedHashSet<String>();

	public AntijoinNode() {
		super(2);
	}

	protected void appendRelationClause(StringBuilder buf) {
		getParent(0).appendSubquery(buf, "AJ1");
	}

	protected void appendWhereClause(StringBuilder buf) {
		if (isFull()) {
			buf.append("\nWHERE NOT EXISTS (SELECT * FROM\n");
			getParent(1).appendSubquery(buf, "AJ2");
			// With no shared attributes the subquery is uncorrelated, so any row in the second
			// parent removes every row of the first.
			if (!commonAttributes.isEmpty())
				appendCommonAttributes(buf);
			buf.append(')');
		}
		else {
			// With fewer than two parents the condition is always false, so the query yields no
			// rows.
			buf.append("\nWHERE 1=0");
		}
	}

	private void appendCommonAttributes(StringBuilder buf) {
		buf.append("\nWHERE ");
		for (Iterator<String> i = commonAttributes.iterator(); i.hasNext();) {
			String attribute = i.next();
			buf.append("AJ1.");
			appendAttribute(buf, attribute);
			buf.append("=AJ2.");
			appendAttribute(buf, attribute);

			if (i.hasNext())
				buf.append(" AND ");
		}
	}

	public boolean isConfigurable() {
		return false;
	}

	public boolean isValid() {
		return getParentCount() > 0 && super.isValid();
	}

	protected void checkIntegrity() {
		commonAttributes.clear();

		if (isFull() && super.isValid()) {
			commonAttributes.addAll(getParent(0).getAttributes());
			commonAttributes.retainAll(getParent(1).getAttributes());
		}
	}

	@Override
	public NodeGUI createGUI() {
		return new OrderedGUI(LineSymbol.getAntijoinSymbol(), this);
	}

	@Override
	public Set<String> getAttributes() {
		return getParent(0).getAttributes();
	}

	public String getSpecString() {
		// Shows the set-minus sign when both parents have exactly the shared attributes, e.g. both
		// {A,B}. Otherwise it lists the shared attributes one per line, and it shows no label when
		// none are shared.
		if (isFull() && !commonAttributes.isEmpty()) {
			if (commonAttributes.size() == getParent(0).getAttributes().size()
					&& commonAttributes.size() == getParent(1).getAttributes().size())
				return "\u2216"; // Set minus
			else
				return CollectionFormat.format(commonAttributes);
		}
		else {
			return null;
		}
	}
}
