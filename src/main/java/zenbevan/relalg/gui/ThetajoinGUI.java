/*
 * Draws a theta-join node with the theta-join symbol and edits its join condition through the same
 * dialog flow as SelectGUI, using the SelectGUI.Config panel class. Its static dialog and panel
 * are separate from SelectGUI's. They are built on the first configure call and shared by all
 * theta-join nodes.
 */
package zenbevan.relalg.gui;

import zenbevan.relalg.node.Node;
import zenbevan.relalg.node.ThetajoinNode;
import zenbevan.relalg.resources.Resources;
import zenbevan.reuse.EnhancedResourceBundle;
import zenbevan.reuse.JonDialog;

import java.awt.Component;

public class ThetajoinGUI extends CircularNodeGUI {
	private static JonDialog dialog;
	private static final SelectGUI.Config config = new SelectGUI.Config();
	
	private final ThetajoinNode node;

	public ThetajoinGUI(ThetajoinNode jNode) {
		super(ThetajoinSymbol.INSTANCE);
		node = jNode;
	}

	public Node getNode() {
		return node;
	}

	public boolean configure(Component c, int x, int y) {
		if (dialog == null) {
			EnhancedResourceBundle bundle = Resources.getBundle();
			dialog = new JonDialog(c);
			dialog.setTitle(bundle.getString("title.condition.join"));
			dialog.addButton(bundle.getString("button.cancel")).setMnemonic(bundle.getMnemonic("button.cancel"));
			dialog.addButton(bundle.getString("button.ok")).setMnemonic(bundle.getMnemonic("button.ok"));
			dialog.setContent(config);
			dialog.pack();
		}

		// The shared panel is refilled from this node before showing, so no text from another node
		// carries over.
		config.init(node.getCondition(), node.getAttributes());
		setLocationFor(dialog, x, y);

		if (dialog.ask() == 1) {
			node.setCondition(config.getCondition());
			return true;
		}
		else {
			return false;
		}
	}
}
