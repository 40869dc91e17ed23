/*
 * Draws a grouping/aggregation node as a circle with the gamma symbol and edits it through a modal
 * dialog. configure builds one dialog around the static Config panel on first use. Each call
 * reloads that panel with the first parent's attributes, copies of the node's function invocations
 * and its grouping attributes. The edited lists are written back to the node only when the second
 * button is chosen. Inside Config, a shared Listener dispatches on the event source: a selected
 * attribute can be added to the grouping list or passed as the argument of a function picked from
 * a popup menu, which appends an editable table row. Because the panel and dialog are static,
 * every instance shares them, so init must run before each showing.
 */
package zenbevan.relalg.gui;

import zenbevan.relalg.node.FunctionInvocation;
import zenbevan.relalg.node.FunctionNode;
import zenbevan.relalg.node.Node;
import zenbevan.relalg.resources.Resources;
import zenbevan.reuse.EnhancedResourceBundle;
import zenbevan.reuse.JonDialog;
import zenbevan.reuse.ListListModel;
import zenbevan.reuse.PopupMenuButton;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * Represents the graphical counterpart of a {@link FunctionNode},
 * drawn as a circle inscribed with the greek "gamma" character.
 * On configuration, the ({@code JonDialog}) configuration dialog shows
 * the attributes obtained using the {@code getAttributes} method of the parent node,
 * the {@code FunctionInvocation} objects of the {@code FunctionNode}
 * and the group attributes obtained from the {@code FunctionNode}
 * (and not from the parent node!).
 * @see FunctionNode
 * @see FunctionInvocation
 */
public class FunctionGUI extends CircularNodeGUI
{
	/**
	 * The greek "gamma" letter.
	 */
	private static final char GAMMA = '\u03B3';
    
    /**
     *   configuration panel, shared between all instances
     */
    private final static Config configuration = new Config();

    /**
     *   static dialog object, shared between all instances
     */
    private static JonDialog dialog;
    
    
    /**
     *   the node object for which this GUI is an interface
     */
    private final FunctionNode node;
        
    /**
     * Creates a {@code FunctionGUI} with 
     * the {@link CharacterSymbol} representation
     * of the greek "gamma" letter.
     * @param node the node for which this object acts as GUI.
     */
    public FunctionGUI(FunctionNode node)
    {
        // The symbol passed up is CharacterSymbol's entry for the gamma character; the node
        // reference is kept only for getNode and configure.
        super(CharacterSymbol.getSymbol(GAMMA));
        this.node = node;
    }
    
    
    public Node getNode()
    {
        return node;
    }
    
    /**
     *   pop up a dialog to configurate, and copy back the
     *   configuration if the choice was approved.
     *   Returns true if the configuration was approved.
     */
    public boolean configure(Component parent, int xO, int yO)
    {
        // The dialog is built once, using the parent component of the first call; later calls
        // reuse it whatever parent they pass. Cancel is added first and OK second, which fixes
        // their indices at 0 and 1.
        if (dialog == null) {
            EnhancedResourceBundle r = Resources.getBundle();
            dialog = new ConfigDialog(parent, configuration);
            dialog.setTitle(r.getString("title.function"));
            dialog.addButton(r.getString("button.cancel")).setMnemonic(r.getMnemonic("button.cancel"));
            dialog.addButton(r.getString("button.ok")).setMnemonic(r.getMnemonic("button.ok"));
        }
        // The panel gets the attributes of the parent at index 0 as the choices. Because init
        // works on copies of the invocations, cancelling leaves the node unchanged.
        configuration.init(node.getParent(0).getAttributes(), node.getFunctionInvocations(),node.getGroupAttributes());
        // pack must come after init so the size fits the new content, and before setLocationFor,
        // which reads that size to keep the dialog on screen.
        dialog.pack();
        setLocationFor(dialog, xO, yO);
        // index of the "OK" button, added second
        if (dialog.ask() == 1) {
            // getFunctions first commits any cell edit still open, so a result name typed without
            // pressing Enter is not lost.
            node.setFunctionAttributes(configuration.getFunctions(),configuration.getGroupAttributes());
            return true;
        }
        return false;
    }
    
    
    /**
     *   content panel in configuration dialog
     */
    private static class Config extends ConfigPanel
    {
        // buttons
        private final PopupMenuButton bFunction;
    	private final JButton bDeleteF;
    	private final JButton bDeleteG;
    	private final JButton bGroup;
        
        // lists
        private final JList aList;
        private final JList gList;
        /**
         * The list models also serve as plain String lists; getGroupAttributes hands gModel out
         * directly.
         */
        private final ListListModel<String> aModel;
        private final ListListModel<String> gModel;
        private final JTable table;
        
        // table model
        private final List<FunctionInvocation> functions;
        private final TableModel tableModel;
        
        // menus
        private final JPopupMenu fullMenu;
        /**
         * Holds only a COUNT item. bFunction shows it while no attribute is selected, and fullMenu
         * otherwise.
         */
        private final JPopupMenu countAllMenu;
        private class Listener implements ActionListener, ListSelectionListener
        {          
            // button pressed or function chosen from the popup menu
            public void actionPerformed(ActionEvent e)
            {
            	// Dispatch is by source identity: the three buttons are checked first, and any
            	// other action source is taken to be a popup menu item.
            	if (e.getSource() == bDeleteF)
                    {
                        // An open editor is cancelled before rows are removed, so it cannot later
                        // write its value into a row whose index has shifted or no longer exists.
                        if (table.getCellEditor() != null) {
                            table.getCellEditor().cancelCellEditing();
                        }
                        tableModel.remove(table.getSelectedRows());
                    }
                    else if (e.getSource() == bDeleteG) {
                        deleteSelected(gList);
                    }
                    else if (e.getSource() == bGroup) {
                        // aList allows single selection only. The contains check keeps the
                        // grouping list free of duplicates, so pressing the button twice for A
                        // leaves one A.
                        String attr = (String)aList.getSelectedValue();
                        if (!gModel.contains(attr)) gModel.add(attr);
                    }
                    else {
                        // A menu item created from a string uses its text as its action command,
                        // so the command is the function name. The argument is null when COUNT is
                        // chosen with nothing selected.
                        String arg = (String)aList.getSelectedValue();
                        tableModel.add(FunctionInvocation.createFunctionInvocation(e.getActionCommand(), arg));
                    }
                
            }
            
            // attribute selection changed: only COUNT is offered without a selected attribute
            public void valueChanged(ListSelectionEvent e)
            {
                bFunction.setMenu(aList.isSelectionEmpty() ? countAllMenu : fullMenu);
            }
        }
        
        
        /**
         * Column 0 shows the function expression and is read-only. Column 1 holds the result
         * attribute name and is the only editable column.
         */
        private class TableModel extends AbstractTableModel
        {
            private final String[] columnName = new String[2];
            public TableModel()
            {
                columnName[0] = Resources.getBundle().getString("label.functionexpression");
                columnName[1] = Resources.getBundle().getString("label.attributename");
            }
            public int getColumnCount()
            {
                return 2;
            }
            public int getRowCount()
            {
                return functions.size();
            }
            public Object getValueAt(int rowIndex, int columnIndex)
            {
                FunctionInvocation fi = functions.get(rowIndex);
                return columnIndex == 0 ? fi.getExpression() : fi.getAttribute();
            }
            public Class getColumnClass(int columnIndex)
            {
                return String.class;
            }
            public String getColumnName(int column)
            {
                return columnName[column];
            }
            public boolean isCellEditable(int rowIndex, int columnIndex)
            {
                return columnIndex == 1;
            }
            public void setValueAt(Object v, int row, int column)
            {
                // The input is trimmed, and blank input is ignored, so typing "   " keeps the
                // row's previous name instead of setting an empty one.
                String value = ((String)v).trim();
                if (value.length() > 0) {
                    functions.get(row).setAttribute(value);
                    fireTableCellUpdated(row, column);
                }
            }
            public void add(FunctionInvocation fi)
            {
                // The old row count is the index of the new row, e.g. 2 when two rows exist. That
                // row is then selected and its name cell opened, so the user can type the result
                // name at once.
                int row = getRowCount();
                functions.add(fi);
                fireTableRowsInserted(row, row);
                table.getSelectionModel().setSelectionInterval(row, row);
                table.editCellAt(row, 1);
                table.getEditorComponent().requestFocusInWindow();
            }
            
            
            public void remove(int[] row)
            {
                // Rows are removed from the highest index down, which keeps the lower indices
                // valid. Table selections arrive in ascending order, e.g. {1,3}: removing 3 then 1
                // is correct, whereas removing 1 first would move the old row 3 to index 2.
                for (int i=row.length-1; i>=0; i--) {
                    functions.remove(row[i]);
                    fireTableRowsDeleted(row[i], row[i]);
                }
            }
        }
        
        
        

        
        public Config()
        {
            super(new GridBagLayout());
            Listener listener = new Listener();
            
            fullMenu = new JPopupMenu();
            String[] function = FunctionInvocation.getFunctionNames();
            // Every item in both menus reports to the same listener, which turns the chosen name
            // into a new table row.
            for (String f : function) {
                fullMenu.add(f).addActionListener(listener);
            }
            
            countAllMenu = new JPopupMenu();
            countAllMenu.add("COUNT").addActionListener(listener);
            
            GridBagConstraints gbc = new GridBagConstraints();
            EnhancedResourceBundle bundle = Resources.getBundle();
                // first column:
                // label "Attributes" above a(n attribute) list and beside buttons
            gbc.fill = GridBagConstraints.BOTH;
            gbc.gridx = 0;
            gbc.weightx = 1.0;
            gbc.insets.bottom = 6;
            JLabel label = new JLabel(bundle.getString("label.attributes"));
            label.setDisplayedMnemonic(bundle.getMnemonic("label.attributes"));
            add(label, gbc);
            aModel = new ListListModel<String>();
            aList = new JList<>(aModel);
            aList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            label.setLabelFor(aList);
            Resources.initJList(aList);
            // Two fixed cells wide and four high. The size is applied to the grouping list's
            // scroll pane, not to the attribute list.
            Dimension prefListSize = new Dimension(aList.getFixedCellWidth()*2, aList.getFixedCellHeight()*4);
            // With a relative gridy, each component goes below the last one in its column. Column
            // 1 stacks a spacer, bGroup, bDeleteG, a spacer, bFunction and bDeleteF, so a height
            // of 5 lets the attribute list run beside the five rows below the labels.
            gbc.gridheight = 5;
            gbc.insets.bottom = 0;
            add(new JScrollPane(aList), gbc);
                // make the first column less important for size
            gbc.gridx = 1;
            gbc.weightx = 0.0;
            gbc.gridheight = 1;
            // This left inset is never reset, so it also spaces every component in column 2 from
            // its left neighbour.
            gbc.insets.left = 11;
            add(new JPanel(), gbc);
                // add the buttons
            gbc.fill = GridBagConstraints.NONE;
            Insets noMargin = new Insets(0,0,0,0);
                    // a group button (add selected to group attributes list)
            bGroup = new JButton(Resources.getIcon("Forward24.gif"));
            bGroup.setToolTipText(bundle.getString("button.addgroupingattribute"));
            bGroup.setMargin(noMargin);
            bGroup.addActionListener(listener);
            aList.getSelectionModel().addListSelectionListener(new ButtonEnabler(bGroup));
            gbc.anchor = GridBagConstraints.NORTH;
            gbc.insets.bottom = 11;
            add(bGroup, gbc);
                // delete group button (delete group attribute values selected)
            Icon deleteIcon = Resources.getIcon("Delete24.gif");
            bDeleteG = new JButton(deleteIcon);
            bDeleteG.setToolTipText(bundle.getString("button.removegroupingattribute"));
            bDeleteG.setMargin(noMargin);
            bDeleteG.addActionListener(listener);
            // The add buttons are anchored north and the delete buttons south, so each pair sits
            // at the top and bottom of the list or table beside it.
            gbc.anchor = GridBagConstraints.SOUTH;
            gbc.insets.bottom = 1;
            add(bDeleteG, gbc);                
                // spacer between the grouping and the function buttons
            add(new JPanel(), gbc);
                    // function a = f(e) button
            bFunction = new PopupMenuButton(countAllMenu);
            bFunction.setIcon(Resources.getIcon("ForwardPopup24.gif"));
            bFunction.setToolTipText(bundle.getString("button.addfunction"));
            bFunction.setMargin(noMargin);
            aList.getSelectionModel().addListSelectionListener(listener);
            gbc.anchor = GridBagConstraints.NORTH;
            gbc.insets.bottom = 11;
            add(bFunction, gbc);
                    // delete function button
            bDeleteF = new JButton(deleteIcon);
            bDeleteF.setToolTipText(bundle.getString("button.removefunction"));
            bDeleteF.setMargin(noMargin);
            bDeleteF.addActionListener(listener);
            gbc.anchor = GridBagConstraints.SOUTH;
            gbc.insets.bottom = 1;
            add(bDeleteF, gbc);
                // add second column: 
                // label "Grouping" above group attributes list
            gbc.fill = GridBagConstraints.BOTH;
            gbc.gridx = 2;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.weightx = 1.0;
            gbc.insets.bottom = 6;
            label = new JLabel(bundle.getString("label.grouping"));
            label.setDisplayedMnemonic(bundle.getMnemonic("label.grouping"));
            add(label, gbc);
            gModel = new ListListModel<String>();
            gList = new JList<>(gModel);
            Resources.initJList(gList);
            gList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            gList.getSelectionModel().addListSelectionListener(new ButtonEnabler(bDeleteG));
            label.setLabelFor(gList);
            JScrollPane scrollPane = new JScrollPane(gList);
            scrollPane.setPreferredSize(prefListSize);
            // Only the two lists get vertical weight, so extra height is shared between the
            // grouping list and the table, not the labels.
            gbc.weighty = 1;
            // The grouping list fills rows 1 and 2, beside bGroup and bDeleteG. The table below
            // fills rows 4 and 5, beside bFunction and bDeleteF.
            gbc.gridheight = 2;
            gbc.insets.bottom = 0;
            add(scrollPane, gbc);
                // below the grouping list:
                // label "Functions" above the function table
            gbc.weighty = 0;
            gbc.gridheight = 1;
            gbc.insets.top = 6;
            gbc.insets.bottom = 6;
            label = new JLabel(bundle.getString("label.functions"));
            label.setDisplayedMnemonic(bundle.getMnemonic("label.functions"));
            add(label, gbc);
                    // function table
            functions = new ArrayList<FunctionInvocation>();
            tableModel = new TableModel();
            table = new JTable(tableModel);
            table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            table.getSelectionModel().addListSelectionListener(new ButtonEnabler(bDeleteF));
            JTextField textField = new JTextField();
            textField.setDocument(new UpperCaseDocument());
            textField.setBorder(BorderFactory.createLineBorder(textField.getForeground()));
            // Every column reports String, so this editor serves column 1, the only editable one.
            // Its document is an UpperCaseDocument.
            table.setDefaultEditor(String.class, new DefaultCellEditor(textField));
            label.setLabelFor(table);
            scrollPane = new JScrollPane(table);
            // Gives the empty viewport area below the last row the table's background.
            scrollPane.getViewport().setBackground(table.getBackground());
            scrollPane.setPreferredSize(table.getPreferredSize());
            gbc.weighty = 1;
            gbc.gridheight = 2;
            gbc.insets.top = 0;
            gbc.insets.bottom = 0;
            add(scrollPane, gbc);
        }
        
        
        /**
         * Grouping attributes and result names are pooled in one set, and any duplicate makes the
         * set smaller than the total count. Example: grouping {A} with results B and A gives
         * {A,B}, size 2 against 1+2=3, so the result is false.
         */
        boolean isWellFormed()
        {
            Set<String> attributes = new HashSet<String>();
            attributes.addAll(getGroupAttributes());
            for (FunctionInvocation fi : getFunctions()) {
                attributes.add(fi.getAttribute());
            }
            return attributes.size() == getGroupAttributes().size() + getFunctions().size(); 
        }
        
        
        /**
         * The message reported when isWellFormed fails because names repeat.
         */
        String getErrorMessage()
        {
            return Resources.getBundle().getString("typeerror.attributesnotunique");
        }

        
        /**
         *   Gets the attribute list for grouping that is described
         *   by the contents of this object.
         */
        public List<String> getGroupAttributes()
        {
            // Returns the live list model, not a copy, so a later init clears the same object.
            return gModel;
        }

        
        /**
         *   Gets the list of function invocations for this
         *   object.
         */
        public List<FunctionInvocation> getFunctions()
        {
            // Stopping the editor commits its text through setValueAt, where a blank value is
            // dropped.
            if (table.getCellEditor() != null) {
                table.getCellEditor().stopCellEditing();
            }
            return functions;
        }
                
                
        /**
         *   re-initializes this object with given values.
         */
        public void init(Set<String> attributes, List<FunctionInvocation> funcInvocs, Set<String> groupAttrs)
        {
            // Any editor still open from a previous showing is cancelled before the rows are
            // replaced, so it cannot write into the new list.
            if (table.getCellEditor() != null) {
                table.getCellEditor().cancelCellEditing();
            }
            
            aModel.clear();
            aModel.addAll(attributes);
            
            functions.clear();
            for (FunctionInvocation fi : funcInvocs) {
                // Each invocation is rebuilt from its function and argument, and its result name
                // is then copied, so table edits touch only these copies until OK.
                FunctionInvocation copy = FunctionInvocation.createFunctionInvocation(fi.getFunction(), fi.getArgument());
                copy.setAttribute(fi.getAttribute());
                functions.add(copy);
            }
            // One full-data event is fired after the list is rebuilt, so the table rereads every
            // row.
            tableModel.fireTableDataChanged();
            
            gModel.clear();
            gModel.addAll(groupAttrs);
            
            // The lists were just refilled with no selection, so the selection-dependent buttons
            // start disabled.
            bDeleteF.setEnabled(false);
            bDeleteG.setEnabled(false);
            bGroup.setEnabled(false);
        }    
        
        private static void deleteSelected(JList l)
        {
            // Selected indices are ascending, and removing them from the last one down keeps the
            // remaining indices pointing at the intended items.
            int[] indices = l.getSelectedIndices();
            ListListModel list = (ListListModel)l.getModel();
            l.clearSelection();
            for (int i=indices.length-1; i>=0; i--) {
                list.remove(indices[i]);
            }
        }
    }    
}
