/*
 * Unions any number of parents, restricted to the attributes all of them share. checkIntegrity
 * intersects the parents' attribute sets, and createSQL projects each parent onto that set and
 * joins the SELECTs with UNION.
 */
package zenbevan.relalg.node;

import zenbevan.relalg.gui.LineSymbol;
import zenbevan.relalg.gui.NodeGUI;
import zenbevan.relalg.gui.NonConfigurableCircularNodeGUI;

import java.util.LinkedHashSet;
import java.util.Set;

public class InnerUnionNode extends Node {
	private final Set<String> attributes = new LinkedHashSet<String>();

	public InnerUnionNode() {
		super(Integer.MAX_VALUE);
	}

	@Override
	public NodeGUI createGUI() {
		return new NonConfigurableCircularNodeGUI(LineSymbol.getInnerUnionSymbol(), this);
	}

	public Set<String> getAttributes() {
		return attributes;
	}

	public String getSpecString() {
		if (getParentCount() < 2)
			return null;

		boolean union = true;
		// The plain union sign is shown only when every parent has exactly the shared attributes.
		// Parents {A,B} and {A,B,C} share two, so the label lists A and B instead.
		for(int i = 0; union && i < getParentCount(); union = attributes.size() == getParent(i).getAttributes().size(), i++) {}

		return union ? "\u222a" : CollectionFormat.format(attributes); // Union
	}

	protected String createSQL() {
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < getParentCount();) {
			buf.append("SELECT ");
			appendAttributes(buf);
			buf.append(" FROM\n");
			// The index is incremented inside this call, so aliases run U1, U2 and so on while
			// parents are counted from 0.
			getParent(i++).appendSubquery(buf, "U"+i);
			if (i < getParentCount())
				buf.append("\nUNION\n");
		}
		return buf.toString();
	}

	@Override
	protected boolean isNoOp() {
		return getParentCount() == 1;
	}

	public boolean isValid() {
		return getParentCount() > 0 && super.isValid();
	}

	@Override
	public boolean isExecutable() {
		return !getAttributes().isEmpty() && super.isExecutable();
	}

	protected void checkIntegrity() {
		attributes.clear();
		if (getParentCount() > 0) {
			attributes.addAll(getParent(0).getAttributes());
			for (int i = 1; i < getParentCount(); i++)
				attributes.retainAll(getParent(i).getAttributes());
		}
	}
}
