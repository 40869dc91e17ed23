/*
 * Table model that buffers query result rows and sorts them on header clicks. setResultSet must
 * come first to take the column count and labels from the metadata; readRow then pulls one row per
 * call into the buffer, returning false when the result set is exhausted. Clicking a header
 * resorts the buffered rows by that column, and the shared HeaderRenderer draws an up or down
 * arrow on the sorted column.
 */
package zenbevan.relalg;

import zenbevan.relalg.resources.Resources;

import java.awt.Component;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

class ResultTableModel extends AbstractTableModel {
    // a row is a sequence of comparable values
    private class Row implements Comparable<Row> {
        private final Comparable[] value;
        public Row(int columnCount) {
            value = new Comparable[columnCount];
        }
        /**
         * Rows compare on the column in sortIndex; the string "null" sorts after every other value
         * in both directions, because only the final comparison is negated. Example: in descending
         * order the values 3, null, 7 sort as 7, 3, null.
         */
        public int compareTo(Row row) {
            Comparable c1 = getValue(sortIndex);
            Comparable c2 = row.getValue(sortIndex);
            if (c1.equals("null"))
                return c2.equals("null")? 0 : 1;
            if (c2.equals("null")) 
                return -1;
            int c = c1.compareTo(c2);
            return (sortDescending)? -c : c;
        }
        
        public Comparable getValue(int i) { return value[i]; }
        public void setValue(int i, Comparable v) { value[i] = v; }
    }
    
    private final List<Row> rows = new ArrayList<Row>();
    // columns of the rows refer to the original column indices
    
    // header renderer for column names displayed in JTable
    private final HeaderRenderer headerRenderer = new HeaderRenderer();
    
    private ResultSet rs;
    
    private int columnCount;
    private String[] columnName;
    private int sortIndex;
    private boolean sortDescending;
        
    public int getColumnCount() {
        return columnCount;
    }
    
    public int getRowCount() {
        return rows.size();
    }
    
    public Object getValueAt(int row, int column) {
        return rows.get(row).getValue(column);
    }
    
    public String getColumnName(int column) {
        return columnName[column];
    }
    
    public void setResultSet(ResultSet rs) throws SQLException {
        this.rs = rs;
        ResultSetMetaData meta = rs.getMetaData();
        columnCount = meta.getColumnCount();
        columnName = new String[columnCount];
        for (int i=0; i<columnCount; i++) {
            columnName[i] = meta.getColumnLabel(i+1);
        }
        // -1 means no column is sorted, so the first header click on any column starts ascending.
        sortIndex = -1;
        sortDescending = false;  // descending when clicked again
    }
    
    public HeaderRenderer getHeaderRenderer() {
        return headerRenderer;
    }
    
    // clicking column header sorts by clicked column
    // descending order when header is clicked a second time
    public void columnHeaderClicked(int columnIndex) {
        if (columnIndex != sortIndex) {
            sortIndex = columnIndex;
            sortDescending = false;
        } else {
            sortDescending = !sortDescending;
        }
        Collections.sort(rows);
        // Any row may have moved, so all rows are reported as updated.
        fireTableRowsUpdated(0, rows.size()-1);
    }

    public boolean readRow() throws SQLException {
        if (!rs.next())
            return false;
        
        Row row = new Row(columnCount);
        for (int i=0; i<columnCount; i++) {
            Object o = rs.getObject(i+1);
            // String.valueOf turns an SQL null into "null", which compareTo treats as the null
            // marker.
            Comparable c = (o instanceof Comparable)? 
            				(Comparable) o : String.valueOf(o);
            row.setValue(i, c);
        }
        
        rows.add(row);
        
        return true;
    }
    
private final class HeaderRenderer extends DefaultTableCellRenderer {
	
	public HeaderRenderer() {
		setHorizontalAlignment(CENTER);
		setHorizontalTextPosition(LEADING);
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
	}
	
    public Component getTableCellRendererComponent(JTable table, Object value, 
        boolean isSelected, boolean hasFocus, int row, int column) {

        // Copies the header's colors and font so this renderer matches the table's own header
        // look.
        if (table != null) {
            JTableHeader header = table.getTableHeader();
            if (header != null) {
                setForeground(header.getForeground());
                setBackground(header.getBackground());
                setFont(header.getFont());
            }
        }

        setValue(value);

        // Converts the view index to the model index, so the arrow stays on the sorted column
        // after columns are moved.
        column = table.getColumnModel().getColumn(column).getModelIndex();
        
        // add arrow to header icon, if selected for sorting
        if (sortIndex == column) {
        	setIcon((sortDescending)? 
        			 Resources.getIcon("Down16.gif") : 
        			 Resources.getIcon("Up16.gif"));
        } else {
        	setIcon(null);
        }
        return this;
    }
} // end of class header renderer
}
