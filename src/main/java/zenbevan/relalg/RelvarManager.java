/*
 * Shared singleton holding the current database's table names, sorted by name, each mapped to its
 * column names in the order the metadata returns them; observers such as the relvar button react
 * when it notifies them.
 */
package zenbevan.relalg;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Observable;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Keep track of relvars with attributes.
 */
public class RelvarManager extends Observable {
    
    private static final RelvarManager INSTANCE = new RelvarManager();
    
    public static RelvarManager getInstance() {
    	return INSTANCE;
    }
    
	private final SortedMap<String,Set<String>> relvars = 
		new TreeMap<String,Set<String>>();
	
	public void clearRelvars() {
		relvars.clear();
		// Marks the map changed but does not notify; observers hear of it only when
		// notifyObservers is called.
		setChanged();
	}
	
    public void readRelvars(Connection connection, String catalog, String schema) throws SQLException {
    	clearRelvars();
    	if (connection != null) {
	        DatabaseMetaData meta = connection.getMetaData();
	        ResultSet rs = meta.getColumns(catalog, schema, "%", "%");
	        // columns arrive grouped by table name (column 3),
	        // with the attribute name in column 4
	        String oldName = "";
	        Set<String> attributes = Collections.emptySet();
	        // Consecutive rows with the same table name are collected into one set, which is
	        // stored when the name changes and once more after the loop for the last table.
	        while (rs.next()) {
	            String name = rs.getString(3);
	            if (!name.equals(oldName)) {
	                if (!attributes.isEmpty())
	                	relvars.put(oldName, attributes);
	                attributes = new LinkedHashSet<String>();
	                oldName = name;
	            }
	            attributes.add(rs.getString(4));
	        }
	        rs.close();
	        
	        if (!attributes.isEmpty())
	        	relvars.put(oldName, attributes);
    	}
    }
    
    public SortedMap<String,Set<String>> getRelvars() {
    	// Returns the live map itself, not a copy.
    	return relvars;
    }
    
    public Set<String> getAttributes(String relvar) {
    	return relvars.get(relvar);
    }
    
    private RelvarManager() {}
}
