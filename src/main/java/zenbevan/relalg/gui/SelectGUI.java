/*
 * Draws a selection node as a circle marked with sigma and lets the user edit the node's condition
 * in a modal dialog. The dialog and its Config panel are static, so one pair is built on the first
 * configure call and reused by every SelectGUI. Each configure call refills the shared panel from
 * its own node before showing it, and writes the edited text back only when the dialog is
 * accepted. ThetajoinGUI reuses the Config class with a separate instance.
 */
package zenbevan.relalg.gui;

import zenbevan.relalg.node.Node;
import zenbevan.relalg.node.SelectNode;
import zenbevan.relalg.resources.Resources;
import zenbevan.reuse.EnhancedResourceBundle;
import zenbevan.reuse.JonDialog;
import zenbevan.reuse.ListListModel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;

public class SelectGUI extends CircularNodeGUI {
	private final SelectNode node;

	/**
	 * Built from the component passed to the first configure call and reused by all later calls,
	 * whatever component they pass.
	 */
	private static JonDialog dialog;
	private static final Config config = new Config();
	private static final char SIGMA = '\u03c3';

	public SelectGUI(SelectNode sNode) {
		super(CharacterSymbol.getSymbol(SIGMA));
		node = sNode;
	}

	public Node getNode() {
		return node;
	}

	public boolean configure(Component c, int x, int y) {
		if (dialog == null) {
			EnhancedResourceBundle bundle = Resources.getBundle();
			dialog = new JonDialog(c);
			dialog.setTitle(bundle.getString("title.condition.selection"));
			dialog.addButton(bundle.getString("button.cancel")).setMnemonic(bundle.getMnemonic("button.cancel"));
			dialog.addButton(bundle.getString("button.ok")).setMnemonic(bundle.getMnemonic("button.ok"));
			dialog.setContent(config);
			dialog.pack();
		}

		// The panel is shared, so it still holds the text and attributes of whichever node was
		// configured last; it must be refilled before the dialog is shown.
		config.init(node.getCondition(), node.getAttributes());
		setLocationFor(dialog, x, y);

		// Only answer 1 counts as acceptance: the edited text is written into the node and true is
		// returned. Any other answer leaves the node's condition unchanged.
		if (dialog.ask() == 1) {
			node.setCondition(config.getCondition());
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * A two-column grid with the labels on the first row and the condition text area and attribute
	 * list on the second. Only the second row takes extra height, because weighty is set to 1
	 * after both labels are added.
	 */
	static class Config extends JPanel {
		private final ListListModel<String> listModel;
		private final JTextArea textArea;

		public Config() {
			setLayout(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			EnhancedResourceBundle bundle = Resources.getBundle();

			// Condition
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weightx = 1;
			gbc.insets.right = 11;
			gbc.insets.bottom = 6;
			JLabel cLabel = new JLabel(bundle.getString("label.condition"));
			cLabel.setDisplayedMnemonic(bundle.getMnemonic("label.condition"));
			add(cLabel, gbc);
	
			// REMAINDER ends the row after this label, so the next component starts the second
			// row.
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			gbc.insets.right = 0;
			JLabel aLabel = new JLabel(bundle.getString("label.attributes"));
			aLabel.setDisplayedMnemonic(bundle.getMnemonic("label.attributes"));
			add(aLabel, gbc);

			gbc.weighty = 1;
			// Back to a single column, so the text area sits to the left of the list on the same
			// row.
			gbc.gridwidth = 1;
			gbc.insets.right = 11;
			gbc.insets.bottom = 0;
			textArea = new JTextArea(3, 20);
			cLabel.setLabelFor(textArea);
			add(new JScrollPane(textArea), gbc);
	
			// Attributes
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			gbc.insets.right = 0;
			listModel = new ListListModel<String>();
			
			JList list = new JList(listModel);
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// Clicking an attribute inserts its name at the caret in the condition text. A name
			// that Node.containsLowerCase flags is wrapped in double quotes, so Name is inserted
			// as "Name" while ID goes in bare. The caret is read again before each insert, so the
			// closing quote follows the name.
			list.addMouseListener(new MouseAdapter() {
				public void mouseReleased(MouseEvent e) {
					String attribute = (String) list.getSelectedValue();
					if (attribute != null) {
						boolean lowerCase = Node.containsLowerCase(attribute);
						if (lowerCase)
							textArea.insert("\"", textArea.getCaretPosition());
						textArea.insert(attribute, textArea.getCaretPosition());
						if (lowerCase)
							textArea.insert("\"", textArea.getCaretPosition());
						textArea.requestFocus();
					}
				}
			});
			aLabel.setLabelFor(list);
			Resources.initJList(list);
			add(new JScrollPane(list), gbc);
		}

		public String getCondition() {
			return textArea.getText();
		}

		/**
		 * Replaces the list contents wholesale, so no attribute from a previously configured node
		 * remains.
		 */
		public void init(String condition, Set<String> attributes) {
			listModel.clear();
			listModel.addAll(attributes);
			textArea.setText(condition);
		}
	}
}
