/*
 * Node GUI for extend nodes, drawn as a circle holding an epsilon symbol. Its configure method
 * edits the node's list of expression and attribute-name pairs in a modal dialog. One static
 * Config panel and one dialog serve every instance. configure loads copies of the node's
 * extensions and of its first parent's attributes, and writes the edited list back only on OK.
 * Inside Config, the table model, the Listener and checkExtensions share the extensions list; OK
 * is disabled while any row lacks a name, and ConfigDialog refuses OK when names clash.
 */
package zenbevan.relalg.gui;

import zenbevan.relalg.node.ExtendNode;
import zenbevan.relalg.node.Extension;
import zenbevan.relalg.node.Node;
import zenbevan.relalg.resources.Resources;
import zenbevan.reuse.EnhancedResourceBundle;
import zenbevan.reuse.JonDialog;
import zenbevan.reuse.ListListModel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/*****************************************************************************
 * NodeGUI for ExtendNode.
 *****************************************************************************
 */
public class ExtendGUI extends CircularNodeGUI {
    
    private static final char EPSILON = '\u03b5';
    /**
     * Shared by all ExtendGUI instances; init resets its contents on every configure.
     */
    private static final Config config = new Config();
    /**
     * Built on the first configure, with that call's component as parent, and reused by later
     * calls.
     */
    private static JonDialog dialog;
    
    
    
    private final ExtendNode node;
    
    
    public ExtendGUI(ExtendNode node) {
        super(CharacterSymbol.getSymbol(EPSILON));
        this.node = node;
    }
    
    
    public Node getNode() {return node;}
    
    public boolean configure(Component c, int x, int y) {
        if (dialog == null) {
            EnhancedResourceBundle bundle = Resources.getBundle();
            dialog = new ConfigDialog(c, config);
            dialog.setTitle(bundle.getString("title.extension"));
            // configure and ConfigDialog.close treat index 1 as OK, and OK is added second, after
            // Cancel.
            dialog.addButton(bundle.getString("button.cancel")).setMnemonic(bundle.getMnemonic("button.cancel"));
            JButton b = dialog.addButton(bundle.getString("button.ok"));
            b.setMnemonic(bundle.getMnemonic("button.ok"));
            // The OK button must reach config before init runs, because init calls
            // checkExtensions, which enables or disables it.
            config.setOkButton(b);
        }
        
        // Reloading on every call means nothing typed in a cancelled session carries over; the
        // attribute list comes from the node's first parent.
        config.init(node.getExtensions(), node.getParent(0).getAttributes());
        dialog.pack();
        setLocationFor(dialog, x,y);
        if (dialog.ask() == 1) {
            // Only OK writes back; on cancel the node keeps its old extensions, because init
            // worked on copies.
            node.setExtensions(config.getExtensions());
        }
        else return false;
        return true;
    }
    
    
    /**
     * Dialog content: an editable two-column table of extensions beside the list of input
     * attribute names. Clicking a name inserts it into the expression being edited.
     */
    private static class Config extends ConfigPanel {
        
        private final JTable table;
        /**
         * Table rows; holds the copies made by init and is what getExtensions returns.
         */
        private final List<Extension> extensions = new ArrayList<Extension>();
        private final TableModel tableModel = new TableModel();
        private final JButton bRemove;
        private final JList list;
        private final ListListModel<String> listModel;
        /**
         * Set by setOkButton after construction; checkExtensions needs it, so init must not run
         * before then.
         */
        private JButton bOk;
        
        
        public Config() {
            super(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            EnhancedResourceBundle bundle = Resources.getBundle();
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.SOUTHWEST;
            gbc.weightx = 1;
            // One constraints object is changed between add calls; each add takes a copy of it, so
            // a change affects only components added later.
            gbc.insets.bottom = 6;
            gbc.insets.right = 6;
            
            JLabel eLabel = new JLabel(bundle.getString("label.extensions"));
            eLabel.setDisplayedMnemonic(bundle.getMnemonic("label.extensions"));
            add(eLabel, gbc);
            
            Listener listener = new Listener();
            Insets noMargin = new Insets(0, 0, 0, 0);
            
            gbc.weightx = 0;
            gbc.insets.right = 0;
            gbc.insets.bottom = 0;
            JButton bAdd = new JButton(Resources.getIcon("Add16.gif"));
            bAdd.setMargin(noMargin);
            bAdd.setToolTipText(bundle.getString("button.addattribute"));
            bAdd.addActionListener(listener);
            add(bAdd, gbc);
           
            gbc.insets.right = 12;
            bRemove = new JButton(Resources.getIcon("Delete16.gif"));
            bRemove.setMargin(noMargin);
            bRemove.setToolTipText(bundle.getString("button.removeattribute"));
            bRemove.setEnabled(false);
            bRemove.addActionListener(listener);
            add(bRemove, gbc);
            
            gbc.weightx = 1;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.insets.right = 0;
            gbc.insets.bottom = 6;
            JLabel aLabel = new JLabel(bundle.getString("label.attributes"));
            aLabel.setDisplayedMnemonic(bundle.getMnemonic("label.attributes"));
            add(aLabel, gbc);
            
            listModel = new ListListModel<String>();
            list = new JList(listModel);
            list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            list.addMouseListener(listener);
            aLabel.setLabelFor(list);
            Resources.initJList(list);
            
            // Table and list
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weighty = 1;
            // The table spans the three cells under the extensions label and the two buttons; the
            // list takes the last cell, under the attributes label.
            gbc.gridwidth = 3;
            gbc.insets.right = 11;
            gbc.insets.bottom = 0;
            for (int i = 0; i < 5; i++) {
                // The null rows only give the table about five rows of height while its preferred
                // size is taken below; init clears them before the dialog is shown.
                extensions.add(null); // Faked 5 empty rows
            }
            table = new JTable(tableModel);
            table.getSelectionModel().addListSelectionListener(listener);
            
            // Attribute name column styled as a List.
            int width = list.getFixedCellWidth();
            // The expression column gets one and a half times the list's fixed cell width, and the
            // name column the same width as the list.
            table.getColumnModel().getColumn(0).setPreferredWidth(width * 3 / 2);
            TableColumn column = table.getColumnModel().getColumn(1);
            column.setPreferredWidth(width);
            JTextField textField = new JTextField();
            textField.setDocument(new UpperCaseDocument());
            textField.setBorder(BorderFactory.createLineBorder(textField.getForeground()));
            // Names are edited in a bordered field with an UpperCaseDocument, set up like
            // EditableJList's editor.
            column.setCellEditor(new DefaultCellEditor(textField));
            eLabel.setLabelFor(table);
            
            // Put the table in a scrollable viewport.
            JScrollPane scrollPane = new JScrollPane(table);
            scrollPane.getViewport().setBackground(table.getBackground());
            // Fetch the preferred size. At this point the table is supposed to be
            // (around 5 rows high) thanks to the fake rows, and the preferred size
            // of the list is not final. Therefore, freeze the preferred size of the
            // table viewport.
            scrollPane.setPreferredSize(table.getPreferredSize());
            add(scrollPane, gbc);
            
            // Put the list in a scrollable viewport.
            gbc.insets.right = 0;
            add(new JScrollPane(list), gbc);
        }
        
        
        /**
         * Names are unique when the set of list names and extension names has as many entries as
         * the two counts added together. List A, B with extension names C and A gives a set of 3
         * against 2 + 2, so the check fails; duplicates among the extensions fail the same way.
         */
        boolean isWellFormed() {
            // Check that all attribute names are unique
            Set<String> attributes = new HashSet<String>();
            attributes.addAll(listModel);
            for (Extension e : getExtensions()) attributes.add(e.getAttribute());
            return attributes.size() == listModel.size() + getExtensions().size();
        }
        
        String getErrorMessage() {
            return Resources.getBundle().getString("typeerror.attributesnotunique");
        }
        
        public void setOkButton(JButton b) {bOk = b;}
        
        public List<Extension> getExtensions() {
            // Stopping the editor stores text still being typed, so callers read the current
            // values.
            if (table.getCellEditor() != null) {
                table.getCellEditor().stopCellEditing();
            }
            return extensions;
        }
        
        public void init(List<Extension> extensions, Set<String> attributes) {
            listModel.clear();
            listModel.addAll(attributes);
            
            if (table.getCellEditor() != null) {
                // The edit is cancelled, not stopped, so text left over from an earlier session is
                // not written into the rows about to be replaced.
                table.getCellEditor().cancelCellEditing();
            }
            this.extensions.clear();
            for (Extension e : extensions) {
                // Copies, so dialog edits do not touch the node's own Extension objects unless OK
                // is chosen.
                this.extensions.add(new Extension(e.getExpression(), e.getAttribute()));
            }
            tableModel.fireTableDataChanged();
            checkExtensions();
        }
        
        
        private void checkExtensions() {
            boolean okEnabled = true;
            // Stops at the first row with no attribute name; with no rows at all, OK stays
            // enabled.
            for (int i = 0, n = extensions.size(); i < n && okEnabled; i++) {
                okEnabled = extensions.get(i).getAttribute() != null;
            }
            bOk.setEnabled(okEnabled);
        }
        
        
        
        private class Listener extends MouseAdapter implements ListSelectionListener, ActionListener {
            
            // ListSelectionListener
            public void valueChanged(ListSelectionEvent e) {
                // Remove is enabled only while a table row is selected, so deleteExtension gets an
                // existing row.
                bRemove.setEnabled(table.getSelectedRow() != -1);
            }
            
            // ActionListener
            public void actionPerformed(ActionEvent e) {
                if (e.getSource() == bRemove) {
                    if (table.getCellEditor() != null) {
                        // Editing is cancelled before the row is removed, so the editor cannot
                        // later write its text into a row that has moved or no longer exists.
                        table.getCellEditor().cancelCellEditing();
                    }
                    tableModel.deleteExtension(table.getSelectedRow());
                }
                else tableModel.newExtension();
            }
            
            // MouseListener
            /**
             * Allows the user to insert an attribute name into the attribute
             * expression by pointing at it in the attribute list.
             */
            public void mouseReleased(MouseEvent e) {
                String attribute = (String)list.getSelectedValue();
                if (attribute != null) {
                    // Names for which Node.containsLowerCase is true are wrapped in double quotes:
                    // SALARY goes in as is, and Name goes in as "Name".
                    boolean containsLowerCase = Node.containsLowerCase(attribute);
                    JTextField editor = (JTextField)table.getEditorComponent();
                    if (editor != null) {
                        try {
                            Document doc = editor.getDocument();
                            // Each insert goes at the current caret, which moves past the inserted
                            // text, so the opening quote, the name and the closing quote land in
                            // order.
                            if (containsLowerCase) doc.insertString(editor.getCaretPosition(), "\"", null);
                            doc.insertString(editor.getCaretPosition(), attribute, null);
                            if (containsLowerCase) doc.insertString(editor.getCaretPosition(), "\"", null);
                            editor.requestFocusInWindow();
                        }
                        catch (BadLocationException ble) {ble.printStackTrace();}
                    }
                    else {
                        // When no cell is being edited, a new row is added, its expression editor
                        // is opened, and the name is put in it.
                        tableModel.newExtension();
                        editor = (JTextField)table.getEditorComponent();
                        editor.setText(containsLowerCase ? "\"" + attribute + '"' : attribute);
                    }
                }
            }
        }
            
            
        private class TableModel extends AbstractTableModel {
            
            private final String[] columnName = new String[2];
            
            public TableModel() {
                columnName[0] = Resources.getBundle().getString("label.expression");
                columnName[1] = Resources.getBundle().getString("label.attributename");
            }
            
            // Implementation of TableModel
            public int getColumnCount() {return 2;}
            public int getRowCount() {return extensions.size();}
            public Object getValueAt(int rowIndex, int columnIndex) {
                Extension e = extensions.get(rowIndex);
                return columnIndex == 0 ? e.getExpression() : e.getAttribute();
            }
            public Class getColumnClass(int columnIndex) {return String.class;}
            public String getColumnName(int column) {return columnName[column];}
            public boolean isCellEditable(int rowIndex, int columnIndex) {return true;}
            
            public void setValueAt(Object v, int row, int column) {
                // Values are trimmed and blank ones become null: "  X " is stored as X and "   "
                // as null, and a null in the name column disables OK.
                String value = ((String)v).trim();
                if (value.length() == 0) value = null;
                Extension e = extensions.get(row);
                // Only the name column affects whether OK is allowed, so only that column rechecks
                // it.
                if (column == 1) {
                    e.setAttribute(value);
                    checkExtensions();
                }
                else e.setExpression(value);
                fireTableCellUpdated(row, column);
            }
            
            public void deleteExtension(int row) {
                extensions.remove(row);
                // The row leaves the list before the event fires, so the table sees the new count;
                // OK is rechecked because the removed row may have been the only one without a
                // name.
                fireTableRowsDeleted(row, row);
                checkExtensions();
            }
            
            public void newExtension() {
                // The new row's index is the count before adding: with 3 rows, it becomes row 3.
                int row = getRowCount();
                extensions.add(new Extension());
                fireTableRowsInserted(row, row);
                table.getSelectionModel().setSelectionInterval(row, row);
                // The new row is selected and its expression cell is put into editing with focus,
                // so typing goes straight into it; OK is then rechecked against the new row's
                // name.
                table.editCellAt(row, 0);
                table.getEditorComponent().requestFocusInWindow();
                checkExtensions();
            }
        }
    }
}
