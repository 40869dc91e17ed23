/*
 * Shows a renaming as a circular node drawn with rho and lets the user give new names to the first
 * parent's attributes. A static dialog and Config panel are shared by all RenameGUI instances.
 * configure reloads the panel with the parent's attributes and the node's current renaming, then
 * shows the dialog, and on OK stores the edited map on the node. The panel's two-column table
 * lists each attribute beside its new name; only the second column is editable, and a blank entry
 * removes the mapping.
 */
package zenbevan.relalg.gui;

import zenbevan.relalg.node.Node;
import zenbevan.relalg.node.RenameNode;
import zenbevan.relalg.resources.Resources;
import zenbevan.reuse.EnhancedResourceBundle;
import zenbevan.reuse.JonDialog;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

public class RenameGUI extends CircularNodeGUI {

    private static final char RHO = '\u03c1';

    private static final Config config = new Config();
    private static JonDialog dialog;

    private final RenameNode node;

    public RenameGUI(RenameNode node) {
        super(CharacterSymbol.getSymbol(RHO));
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
            dialog = new ConfigDialog(c, config);
            dialog.setTitle(bundle.getString("title.renaming"));
            dialog.addButton(bundle.getString("button.cancel")).setMnemonic(bundle.getMnemonic("button.cancel"));
            dialog.addButton(bundle.getString("button.ok")).setMnemonic(bundle.getMnemonic("button.ok"));
        }

        // Parent 0 supplies the rows, and the node's map supplies the names already given.
        config.init(node.getParent(0).getAttributes(), node.getRenaming());

        dialog.pack();

        setLocationFor(dialog, x, y);
        // 1 is the index of the OK button
        if (dialog.ask() == 1) {
            // getRenaming commits any cell still being edited before the map is handed over; it is
            // the panel's live map, not a copy.
            node.setRenaming(config.getRenaming());
            return true;
        }

        return false;
    }

    private static class Config extends ConfigPanel {

        private final JTable table;
        /**
         * Row order follows the iteration order of the set passed to init.
         */
        private final List<String> attributes = new ArrayList<String>();
        /**
         * Maps an original attribute name to its new name; an attribute with no entry keeps its
         * name.
         */
        private final Map<String, String> renaming = new HashMap<String, String>();
        private final TableModel tableModel = new TableModel();

        public Config() {

            super(new GridBagLayout());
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
                attributes.add(null);
            }

            table = new JTable(tableModel);
            // Both columns report String, but only column 1 is editable, so this editor is used
            // for new names.
            JTextField textField = new JTextField();
            textField.setDocument(new UpperCaseDocument());
            textField.setBorder(BorderFactory.createLineBorder(textField.getForeground()));
            table.setDefaultEditor(String.class, new DefaultCellEditor(textField));
            label.setLabelFor(table);
            // This JList is used only for the fixed cell width that Resources.initJList gives it,
            // which becomes each column's preferred width.
            JList list = new JList();
            Resources.initJList(list);

            table.getColumnModel().getColumn(0).setPreferredWidth(list.getFixedCellWidth());
            table.getColumnModel().getColumn(1).setPreferredWidth(list.getFixedCellWidth());
            JScrollPane scrollPane = new JScrollPane(table);
            scrollPane.getViewport().setBackground(table.getBackground());
            // Measured while the seven placeholder rows are present, so the viewport keeps that
            // height.
            scrollPane.setPreferredSize(table.getPreferredSize());
            add(scrollPane, gbc);

        }

        @Override
        boolean isWellFormed() {
            // Counts the names after renaming: attributes [A, B] with A renamed to B give {B},
            // size 1 against 2, so the renaming is rejected.
            Set<String> attrs = new HashSet<String>();
            for (String attribute : attributes) {
                String rename = getRenaming().get(attribute);
                attrs.add(rename != null ? rename : attribute);
            }
            return attrs.size() == attributes.size();
        }

        @Override
        String getErrorMessage() {
            return Resources.getBundle().getString("typeerror.attributesnotunique");
        }

        /**
         * Stopping the editor pushes half-typed text through setValueAt, so the returned map
         * includes it.
         */
        public Map<String, String> getRenaming() {
            if (table.getCellEditor() != null) {
                table.getCellEditor().stopCellEditing();
            }
            return renaming;
        }

        public void init(Set<String> cAttributes, Map<String, String> cRenaming) {
            // Cancelling rather than stopping discards an edit left from the previous use instead
            // of writing it into the reloaded rows.
            if (table.getCellEditor() != null) {
                table.getCellEditor().cancelCellEditing();
            }
            attributes.clear();
            attributes.addAll(cAttributes);
            renaming.clear();
            renaming.putAll(cRenaming);
            tableModel.fireTableDataChanged();
        }

        private class TableModel extends AbstractTableModel {

            private final String[] columnName = new String[2];

            public TableModel() {
                columnName[0] = Resources.getBundle().getString("label.attribute");
                columnName[1] = Resources.getBundle().getString("label.newname");
            }

            public int getColumnCount() {
                return 2;
            }

            public int getRowCount() {
                return attributes.size();
            }

            public Object getValueAt(int rowIndex, int columnIndex) {
                String attribute = attributes.get(rowIndex);
                // Column 1 is null when the attribute has no new name, and the table shows that as
                // an empty cell.
                return (columnIndex == 0)
                        ? attribute
                        : renaming.get(attribute);
            }

            @Override
            public Class getColumnClass(int columnIndex) {
                return String.class;
            }

            @Override
            public String getColumnName(int column) {
                return columnName[column];
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return columnIndex == 1;
            }

            @Override
            public void setValueAt(Object value, int row, int column) {
                assert column == 1;
                String newName = (String) value;
                // Trimmed first: "  X " stores "X", and an all-space entry removes the mapping so
                // that the attribute keeps its name.
                newName = newName.trim();
                String attribute = attributes.get(row);
                if (newName.length() > 0) {
                    renaming.put(attribute, newName);
                } else {
                    renaming.remove(attribute);
                }
                fireTableCellUpdated(row, column);
            }
        }
    }

}
