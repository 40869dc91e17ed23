package zenbevan.relalg;

import zenbevan.relalg.node.AntijoinNode;
import zenbevan.relalg.node.ExtendNode;
import zenbevan.relalg.node.FunctionNode;
import zenbevan.relalg.node.InnerUnionNode;
import zenbevan.relalg.node.IntersectNode;
import zenbevan.relalg.node.JoinNode;
import zenbevan.relalg.node.MinusNode;
import zenbevan.relalg.node.ProjectNode;
import zenbevan.relalg.node.RelvarNode;
import zenbevan.relalg.node.RenameNode;
import zenbevan.relalg.node.SelectNode;
import zenbevan.relalg.node.SemijoinNode;
import zenbevan.relalg.node.ThetajoinNode;
import zenbevan.relalg.node.TimesNode;
import zenbevan.relalg.node.UnionNode;
import zenbevan.relalg.resources.Resources;
import zenbevan.reuse.EnhancedResourceBundle;
import zenbevan.reuse.WindowBlocker;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Properties;

import javax.jnlp.PrintService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main class of the relational algebra application,
 * containing the menus.
 */
public class RelAlg extends JFrame {
    public static void main(String[] args) {
        // Closing the window goes through exit(), because the constructor disables the default
        // close action.
        final RelAlg relalg = new RelAlg(args);
        relalg.addWindowListener(new WindowAdapter() {
        	public void windowClosing(WindowEvent e) {
        		relalg.exit();
        	}
        });
        relalg.setVisible(true);
    }

    /**
     * The application executes relational algebra expressions
     * against a relational database engine.
     */
    private final DatabaseManager dbManager;
    
    /**
     * The display shows the algebraic expression graphically.
     */
    private final Display display;

    /**
     * Handles new, open and save commands; the title depends on the
     * current open file.
     */
    private final FileManager fileManager;
    
    /**
     * The blocker is set while printing.
     */
    private final WindowBlocker blocker = new WindowBlocker(this);
    
    /**
     * Create an (almost) empty window.
     */
    public RelAlg() {
    	// An empty argument array means no properties come from the command line.
    	this(new String[0]);
    }
    
    private RelAlg(String[] args) {
    	super("RelasJonsalgebra");
    	// Closing is left to a window listener that calls exit(), as main registers, so unsaved
    	// work can keep the window open.
    	setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    	setIconImage(Resources.getIcon("RelAlg16.gif").getImage());
    	
        // Read properties from command line arguments.
        // Process parameters before main window set up.
        Properties props = Resources.getProperties(args);

        // create database management: This part of the user interface
        // includes its own (database) menu.
        dbManager = new DatabaseManager(this, props);

        // create display panel, register with database menu
        display = new Display(dbManager.ACTION_EXECUTE);
        // The display is told when the set of relvars changes.
        RelvarManager.getInstance().addObserver(display);
        // register with menu to handle new, open, save commands,
        // and with display to set save-flag and title
        fileManager = new FileManager(this);
        // Edits in the display reach the file manager, which keeps the save flag and title.
        display.setChangeListener(fileManager);

        // The display and database manager must exist before this point, because the tool bar and
        // menu bar built below refer to both.
        Container content = getContentPane();

        // put display into a scroll pane
        JScrollPane scrollPane = new JScrollPane(display);
        // This is only the preferred size; pack() below sizes the window from it.
        scrollPane.setPreferredSize(new Dimension(400,400));
        content.add(scrollPane, BorderLayout.CENTER);
        // set up tool bar, which includes the buttons to
        // drag algebraic operators to the display.
        // Insert it into window
        JToolBar toolBar = createToolBar();
        content.add(toolBar, BorderLayout.NORTH);

        // set up menu bar for application
        setJMenuBar(createMenuBar());

        pack();
        // This comes after pack() so the window already has its size when it is positioned. The
        // parent of a top-level frame is null, which centers it on screen.
        setLocationRelativeTo(getParent());
    }
    
    // Sets title to include file name, database user 
    void setTitle() {
        // Missing parts are left out. With file name "a.ra" and no database user, the title
        // becomes "a.ra - RelasJonsalgebra".
        StringBuilder buf = new StringBuilder();
        String fileName = fileManager.getTitleFileName();
        if (fileName != null) {
        	buf.append(fileName).append(" - ");
        }
        String db = dbManager.getTitleUser();
        if (db != null) {
        	buf.append(db).append(" - ");
        }
        buf.append("RelasJonsalgebra");
        setTitle(buf.toString());
    }
    
    /**
     * Shutdown the application, unless the file manager
     * refuses because saving was not completed.
     */
    private void exit() {
        // When the file manager reports that saving was not completed, nothing happens and the
        // application keeps running.
        if (fileManager.savingOK()) {
            System.exit(0);
        }
    }
    
    /**
     * Create menu bar of application.
     * It includes the database menu, which is separately maintained
     * by the database manager.
     */
    private JMenuBar createMenuBar() {
        EnhancedResourceBundle bundle = Resources.getBundle();
        JMenuBar menuBar = new JMenuBar();

        // create file menu
        JMenu fileMenu = new JMenu(bundle.getString("menu.file"));
        menuBar.add(fileMenu);
        // Mnemonics and accelerators come from the same bundle keys as the labels.
        fileMenu.setMnemonic(bundle.getMnemonic("menu.file"));
        
        // new, open, save, saveas commands
        fileMenu.add(new JMenuItem(fileManager.getNewAction()));
        fileMenu.add(new JMenuItem(fileManager.getOpenAction()));
        fileMenu.add(new JMenuItem(fileManager.getSaveAction()));
        fileMenu.add(new JMenuItem(fileManager.getSaveAsAction()));
        
        // separate exit, print command
        fileMenu.addSeparator();
        JMenuItem menuItem = 
        	new JMenuItem(bundle.getString("menu.print"), 
        			      Resources.getIcon("Print16.gif"));
        menuItem.setMnemonic(bundle.getMnemonic("menu.print"));
        menuItem.setAccelerator(bundle.getAccelerator("menu.print"));
        menuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) { print(); }
            });
        fileMenu.add(menuItem);
        fileMenu.addSeparator();
        menuItem = new JMenuItem(bundle.getString("menu.exit"));
        menuItem.setMnemonic(bundle.getMnemonic("menu.exit"));
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { exit(); }
        });
        fileMenu.add(menuItem);

        // database menu is created and maintained by database manager
        menuBar.add(dbManager.MENU);
        
        // about menu item
        JMenu helpMenu = new JMenu(bundle.getString("menu.help"));
        helpMenu.setMnemonic(bundle.getMnemonic("menu.help"));
        menuItem = 
        	new JMenuItem(bundle.getString("menu.about"),
        			      Resources.getIcon("About16.gif"));
        menuItem.setMnemonic(bundle.getMnemonic("menu.about"));
        // The about dialog serves as the menu item's action listener.
        menuItem.addActionListener(new AboutDialog(this));
        helpMenu.add(menuItem);
        menuBar.add(helpMenu);

        return menuBar;
    }

    /**
     * Create tool bar for drag-n-drop of nodes,
     * and for execution button.
     */
    private JToolBar createToolBar() {
        JToolBar toolBar = new JToolBar();
        // The tool bar stays fixed at the top of the window.
        toolBar.setFloatable(false);
        EnhancedResourceBundle bundle = Resources.getBundle();

        // create button group, which enforces that only one button
        // is selected at a time
        NodeButtonGroup group = new NodeButtonGroup();
        // clicking the display canvas unselects the selected button
        group.addCanvas(display);
        // display is informed about button selections
        group.addItemListener(display);

        // add execution button to tool bar
        JButton b = toolBar.add(dbManager.ACTION_EXECUTE);
        b.setIcon(Resources.getIcon("Play24.gif"));
        // Zero margins let the icon fill the button, as NodeButton does for node buttons.
        b.setMargin(new Insets(0,0,0,0));
        // The execute action receives the display's item events.
        display.addItemListener(dbManager.ACTION_EXECUTE);
        
        // create database button to tool bar
        RelvarButton relvarButton = new RelvarButton();
        // The relvar button is both a group member and a canvas. Pressing it clears whichever
        // other button is selected before a relation is chosen from its menu.
        group.add(relvarButton);
        group.addCanvas(relvarButton);
        toolBar.add(relvarButton);

        toolBar.addSeparator();

        // for each relational operator, create a button, add it
        // to the group and to the tool bar.
        // Separate into sub-collections by functionality.
        NodeButton nb = new SimpleNodeButton(RelvarNode.class, 
        									 Resources.getIcon("Relvar24.gif"));
        group.add(nb);
        nb.setToolTipText(bundle.getString("node.relvar"));
        toolBar.add(nb);

        toolBar.addSeparator();

        nb = new SimpleNodeButton(SelectNode.class, 
        						  Resources.getIcon("Select24.gif"));
        group.add(nb);
        nb.setToolTipText(bundle.getString("node.selection"));
        toolBar.add(nb);
        nb = new SimpleNodeButton(ProjectNode.class, 
        						  Resources.getIcon("Project24.gif"));
        group.add(nb);
        nb.setToolTipText(bundle.getString("node.projection"));
        toolBar.add(nb);
        nb = new SimpleNodeButton(ExtendNode.class, 
        		                  Resources.getIcon("Extend24.gif"));
        group.add(nb);
        nb.setToolTipText(bundle.getString("node.extension"));
        toolBar.add(nb);
        nb = new SimpleNodeButton(FunctionNode.class, 
                				  Resources.getIcon("Function24.gif"));
        group.add(nb);
        nb.setToolTipText(bundle.getString("node.function"));
        toolBar.add(nb);
        nb = new SimpleNodeButton(RenameNode.class, 
        						  Resources.getIcon("Rename24.gif"));
        group.add(nb);
        nb.setToolTipText(bundle.getString("node.renaming"));
        toolBar.add(nb);

        // separate unary from binary relational operators
        toolBar.addSeparator();

        // add binary join +alternatives
        nb = new SimpleNodeButton(JoinNode.class, 
        						  Resources.getIcon("Join24.gif"));
        group.add(nb);
        nb.setToolTipText(bundle.getString("node.join"));
        toolBar.add(nb);
        nb = new SimpleNodeButton(SemijoinNode.class, 
        		                  Resources.getIcon("Semijoin24.gif"));
        group.add(nb);
        nb.setToolTipText(bundle.getString("node.semijoin"));
        toolBar.add(nb);
        nb = new SimpleNodeButton(AntijoinNode.class, 
        		                  Resources.getIcon("Antijoin24.gif"));
        group.add(nb);
        nb.setToolTipText(bundle.getString("node.antijoin"));
        toolBar.add(nb);
        nb = new SimpleNodeButton(InnerUnionNode.class, 
                				  Resources.getIcon("InnerUnion24.gif"));
        group.add(nb);
        nb.setToolTipText(bundle.getString("node.innerunion"));
        toolBar.add(nb);

        // separate join +alternatives from set operators
        toolBar.addSeparator();

        // add set operators
        nb = new SimpleNodeButton(UnionNode.class, 
        						  Resources.getIcon("Union24.gif"));
        group.add(nb);
        nb.setToolTipText(bundle.getString("node.union"));
        toolBar.add(nb);
        nb = new SimpleNodeButton(IntersectNode.class, 
        		                  Resources.getIcon("Intersection24.gif"));
        group.add(nb);
        nb.setToolTipText(bundle.getString("node.intersection"));
        toolBar.add(nb);
        nb = new SimpleNodeButton(MinusNode.class, 
        		                  Resources.getIcon("Minus24.gif"));
        group.add(nb);
        nb.setToolTipText(bundle.getString("node.difference"));
        toolBar.add(nb);
        nb = new SimpleNodeButton(TimesNode.class, 
		                          Resources.getIcon("Cartesian24.gif"));
        group.add(nb);
        nb.setToolTipText(bundle.getString("node.cartesian"));
        toolBar.add(nb);

        toolBar.addSeparator();

        // add thetajoin to tool bar and group
        nb = new SimpleNodeButton(ThetajoinNode.class, 
        		                  Resources.getIcon("Thetajoin24.gif"));
        group.add(nb);
        nb.setToolTipText(bundle.getString("node.thetajoin"));
        toolBar.add(nb);
        
        return toolBar;
    }
    
    /** 
     * Print algebraic expression, delegated to a new thread, since it blocks. 
     * It uses JNLP printer service from SUN's JavaWebStart, or Java printing, 
     * depending on availability.
     */
    private void print() {
    	// Printing runs on another thread. Each printer posts the blocker back to the event thread
    	// when it ends, and that releases this block.
    	blocker.setBlocked(true); // unblocked after print operation terminates
        try {
            // try JNLP printing
            (new Thread(new WebStartPrinter())).start();
        } catch (NoClassDefFoundError e) {
            // try Java printing
            // If the JNLP classes cannot be loaded when the web start printer is created, plain
            // Java printing is used instead.
            (new Thread(new Printer())).start();
        }
    }
    
    public JSONObject encode() {
    	JSONObject o = new JSONObject();
    	try {
			// On a JSONException the object is returned with only the keys added before the
			// failure, never null.
			o.put("database", dbManager.getEncoding());
	    	o.put("algebra", display.encode());
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return o;
    }
    
    public void decode(JSONObject o) throws JSONException {
    	// The opt getters return null for a missing key instead of throwing. A JSONException
    	// from the algebra skips decoding the database and goes to the caller.
    	display.decode(o.optJSONArray("algebra"));
		dbManager.decode(o.optJSONObject("database"));
    }
    
    public void deleteAll() {
    	display.deleteAll();
    }
    
    private class WebStartPrinter implements Runnable {
        public void run() {
            try {
               PrintService ps =
                   (PrintService) ServiceManager.lookup("javax.jnlp.PrintService");
               // Fails over to Java printing when the JNLP print service is absent.
               ps.print(display);
            } catch (UnavailableServiceException e) {
                System.err.println("PrintService not available");
                (new Printer()).run();
            } finally {
            	// Runs whether printing worked or not, so the window is always released.
            	EventQueue.invokeLater(blocker);
            }
        }
    }
    
    private class Printer implements Runnable {
        public void run() {
            // using Java printing API, which might throw security exception
            try {
                PrinterJob job = PrinterJob.getPrinterJob();
                // Returns false when the user cancels; nothing is printed, but the blocker is
                // still released below.
                if (job.printDialog()) {
                	try {
                		job.setPrintable(display);
                		job.print();
                	} catch (PrinterException e) {
                		e.printStackTrace();
                	}
                }
            } catch (java.lang.SecurityException e) {
                System.err.println("Not allowed to print :/");
            }
          	EventQueue.invokeLater(blocker);
        }
    }
}
