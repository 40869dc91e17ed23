/*
 * Builds the difference of two relations: rows of the first parent (M1) that have no row in the
 * second parent (M2) equal on every attribute. It plugs into Node's default SELECT DISTINCT
 * template through the relation and WHERE hooks.
 */
package zenbevan.relalg.node;

import zenbevan.relalg.gui.LineSymbol;
import zenbevan.relalg.gui.NodeGUI;
import zenbevan.relalg.gui.OrderedGUI;

import java.util.Iterator;

public class MinusNode extends SetNode {

	public MinusNode() {
		super(2);
	}

	@Override
	protected void appendRelationClause(StringBuilder buf) {
		getParent(0).appendSubquery(buf, "M1");
	}
	
	@Override
	protected void appendWhereClause(StringBuilder buf) {
		// Only with both parents present is there anything to subtract.
		if (isFull()) {
			buf.append("\nWHERE NOT EXISTS (SELECT * FROM\n");
			getParent(1).appendSubquery(buf, "M2");
			appendCommonAttributes(buf);
			buf.append(')');
		} else {
			// Without a second parent the condition is always false, so the query returns no rows.
			buf.append("\nWHERE 1=0");
		}
	}
	
	private void appendCommonAttributes(StringBuilder buf) {
		buf.append("\nWHERE ");
		// Every attribute of this node is compared, so a row is removed only when some row in M2
		// matches it on all columns.
		Iterator<String> i = getAttributes().iterator();
		while (i.hasNext()) {
			String a = i.next();
			buf.append("M1.");
			appendAttribute(buf, a);
			buf.append("=M2.");
			appendAttribute(buf, a);
			if (i.hasNext()) buf.append(" AND ");
		}
	}

	@Override
	public NodeGUI createGUI() {
		return new OrderedGUI(LineSymbol.getMinusSymbol(), this);
	}
}
