/*
 * Shows a query result in one reusable table window: each setTableModel call installs a new model,
 * brings the window up, gives every column the model's header renderer and puts the row count in
 * the title. Clicks on the header become model column indexes passed to the model.
 */
package zenbevan.relalg;

import zenbevan.relalg.resources.Resources;
import zenbevan.reuse.EnhancedResourceBundle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

/**
 * Window that displays a result table.
 */
class ResultWindow extends JFrame {
    
    private final JTable table;
    private final String title;
    private ResultTableModel tableModel;
    
    public ResultWindow() {
        EnhancedResourceBundle bundle = Resources.getBundle();
        title = bundle.getString("title.resultwindow");
        setTitle(title);
        
        table = new JTable();
        table.getTableHeader().addMouseListener(new TableHeaderListener());
        JScrollPane scrollPane = new JScrollPane(table);
        // Paints the viewport area below the last row in the table's own background colour.
        scrollPane.getViewport().setBackground(table.getBackground());
        getContentPane().add(scrollPane, BorderLayout.CENTER);
        pack();
    }
    
    public void setTableModel(ResultTableModel tableModel) {
        this.tableModel = tableModel;
        // Restores the window if it was minimized, so a new result is not left hidden.
        setState(JFrame.NORMAL);
        setVisible(true);
        table.setModel(tableModel);
        
        // Renderers are set after setModel because installing a model rebuilds the table's
        // columns, which would drop renderers set earlier.
        TableColumnModel tcm = table.getColumnModel();
        for (int i = 0; i < tcm.getColumnCount(); i++) {
            tcm.getColumn(i).setHeaderRenderer(tableModel.getHeaderRenderer());
        }
        table.revalidate();
        // For a model with 42 rows the title becomes the bundle title followed by " - 42".
        setTitle(title + " - " + tableModel.getRowCount());
    }
    
    
    private class TableHeaderListener extends MouseAdapter {
        public void mouseClicked(MouseEvent e) {
            TableColumnModel columnModel = table.getColumnModel();
            int column = columnModel.getColumnIndexAtX(e.getX());
            // Converts the on-screen column under the click to its model index, since the user may
            // have reordered the columns.
            column = columnModel.getColumn(column).getModelIndex(); 
            tableModel.columnHeaderClicked(column);
            ((Component)e.getSource()).repaint(40);
        }
    }
}
