/*
 * Gives a projection node its circular pi symbol and a dialog for choosing which of its parent's
 * attributes to keep. One dialog and one Config panel are static and shared by every ProjectGUI.
 * Each configure call reloads the panel from the first parent's attributes and the node's current
 * ones, then shows the dialog, and on OK hands the ticked set to the node. Inside the panel, a
 * checkbox-and-name table reads and writes the projected set directly, while the All, None and
 * Invert buttons rewrite that set in bulk.
 */
package zenbevan.relalg.gui;

import zenbevan.relalg.node.Node;
import zenbevan.relalg.node.ProjectNode;
import zenbevan.relalg.resources.Resources;
import zenbevan.reuse.EnhancedResourceBundle;
import zenbevan.reuse.JonDialog;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class ProjectGUI extends CircularNodeGUI {

    private static final char PI = '\u03c0';

    private static final Config config = new Config();
    /**
     * Built on the first configure call with that call's component as owner, then reused even when
     * later calls pass another component.
     */
    private static JonDialog dialog;

    private final ProjectNode node;

    public ProjectGUI(ProjectNode node) {
        super(CharacterSymbol.getSymbol(PI));
        this.node = node;
    }

    @Override
    public Node getNode() {
        return node;
    }

    @Override
    public boolean configure(Component c, int x, int y) {

        if (dialog == null) {
            EnhancedResourceBundle bundle = Resources.getBundle();
            dialog = new JonDialog(c);
            dialog.setTitle(bundle.getString("title.projection"));
            dialog.addButton(bundle.getString("button.cancel")).setMnemonic(bundle.getMnemonic("button.cancel"));
            dialog.addButton(bundle.getString("button.ok")).setMnemonic(bundle.getMnemonic("button.ok"));
            dialog.setContent(config);
        }

        // The panel is shared, so it must be reloaded on every call; the candidates come only from
        // parent 0, and the node's own attributes seed the ticks.
        config.init(node.getParent(0).getAttributes(), node.getAttributes());

        dialog.pack();

        setLocationFor(dialog, x, y);
        // 1 is the index of the OK button
        if (dialog.ask() == 1) {
            // Passes the panel's own set, not a copy; the next init clears and refills it.
            node.setAttributes(config.getProjected());
            return true;
        } else {
            return false;
        }
    }

    /**
     * The table's checkbox column is derived from membership in projected, so that set is the only
     * record of what is ticked.
     */
    private static class Config extends JPanel {

        private final List<String> available = new ArrayList<String>();
        /**
         * Insertion order is kept, so the result follows the order of loading and ticking rather
         * than the list order: with {A} projected, ticking C and then B gives A, C, B.
         */
        private final Set<String> projected = new LinkedHashSet<String>();
        private final TableModel tableModel = new TableModel();

        public Config() {

            setLayout(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            EnhancedResourceBundle bundle = Resources.getBundle();

            gbc.fill = GridBagConstraints.BOTH;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.weightx = 1.0;
            gbc.insets.bottom = 6;
            JLabel label = new JLabel(bundle.getString("label.attributes"));
            label.setDisplayedMnemonic(bundle.getMnemonic("label.attributes"));
            add(label, gbc);

            gbc.weighty = 1.0;
            gbc.insets.bottom = 0;
            // placeholder rows so the table's preferred size shows several rows
            for (int i = 0; i < 7; i++) {
                available.add(null);
            }
            final JTable table = new JTable(tableModel);
            table.setShowGrid(false);
            table.setTableHeader(null);
            label.setLabelFor(table);

            TableColumn column = table.getColumnModel().getColumn(0);
            // Capping the checkbox column at the row height keeps it about square and leaves the
            // remaining width to the names.
            column.setMaxWidth(table.getRowHeight());

            final JScrollPane scrollPane = new JScrollPane(table);
            scrollPane.getViewport().setBackground(table.getBackground());
            // Measured while the seven placeholder rows are in the model, so the viewport keeps
            // that height whatever the real attribute count is.
            scrollPane.setPreferredSize(table.getPreferredSize());

            add(scrollPane, gbc);

            JPanel p = new JPanel(new GridLayout(1, 3));
            gbc.weighty = 0;
            add(p, gbc);

            final JButton bAll = new JButton(bundle.getString("button.project.all"));
            bAll.setMnemonic(bundle.getMnemonic("button.project.all"));
            p.add(bAll);

            final JButton bNone = new JButton(bundle.getString("button.project.none"));
            bNone.setMnemonic(bundle.getMnemonic("button.project.none"));
            p.add(bNone);

            final JButton bInvert = new JButton(bundle.getString("button.project.invert"));
            bInvert.setMnemonic(bundle.getMnemonic("button.project.invert"));
            p.add(bInvert);

            ActionListener buttonListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Column 0 has no editor of its own, so this fetches the table's shared
                    // Boolean editor; cancelling it drops a checkbox edit in any row before the
                    // set is rewritten.
                    table.getCellEditor(0, 0).cancelCellEditing();
                    if (e.getSource() == bAll) {
                        projected.addAll(available);
                    } else if (e.getSource() == bNone) {
                        projected.clear();
                    } else if (e.getSource() == bInvert) {
                        // Toggles each candidate: with A, B, C available and {A} projected, the
                        // result is {B, C}; projected names that are absent from the list are left
                        // as they are.
                        for (String attribute : available) {
                            if (!projected.remove(attribute)) {
                                projected.add(attribute);
                            }
                        }
                    }
                    // Bulk changes bypass setValueAt, so every row is told to refresh.
                    tableModel.fireTableDataChanged();
                }
            };
            bAll.addActionListener(buttonListener);
            bNone.addActionListener(buttonListener);
            bInvert.addActionListener(buttonListener);

        }

        public Set<String> getProjected() {
            return projected;
        }

        public void init(Set<String> cAvailable, Set<String> cProjected) {
            available.clear();
            available.addAll(cAvailable);
            projected.clear();
            projected.addAll(cProjected);
            tableModel.fireTableDataChanged();
        }

        private class TableModel extends AbstractTableModel {

            public int getColumnCount() {
                return 2;
            }

            public int getRowCount() {
                return available.size();
            }

            /**
             * Placeholder null rows show as unticked and blank until init replaces them.
             */
            public Object getValueAt(int rowIndex, int columnIndex) {
                String attribute = available.get(rowIndex);
                return (columnIndex == 0)
                        ? projected.contains(attribute)
                        : attribute;
            }

            @Override
            public Class getColumnClass(int columnIndex) {
                return (columnIndex == 0) ? Boolean.class : Object.class;
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return columnIndex == 0;
            }

            @Override
            public void setValueAt(Object value, int row, int column) {
                assert column == 0;
                // Only column 0 is editable, so the value is the checkbox state, which is turned
                // into adding or removing the row's attribute.
                boolean project = (Boolean) value;
                String attribute = available.get(row);
                if (project) {
                    projected.add(attribute);
                } else {
                    projected.remove(attribute);
                }
                fireTableCellUpdated(row, column);
            }
        }
    }

}
