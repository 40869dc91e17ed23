/*
 * Intersects any number of parents by passing INTERSECT to SetNode's SQL builder; with a single
 * parent it is treated as a no-op.
 */
package zenbevan.relalg.node;

import zenbevan.relalg.gui.LineSymbol;
import zenbevan.relalg.gui.NodeGUI;
import zenbevan.relalg.gui.NonConfigurableCircularNodeGUI;

public class IntersectNode extends SetNode {
	public IntersectNode() {
		super(Integer.MAX_VALUE);
	}

	protected String createSQL() {
		return createSQL("INTERSECT");
	}

	protected boolean isNoOp() {
		return getParentCount() == 1;
	}

	@Override
	protected NodeGUI createGUI() {
		return new NonConfigurableCircularNodeGUI(LineSymbol.getIntersectSymbol(), this);
	}
}
