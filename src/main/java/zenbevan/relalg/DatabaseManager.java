/*
 * Builds the Database menu and owns the single JDBC connection, whose parameters are mirrored in a
 * JSON encoding (user, host, port, dbName) that decode() can replay to reconnect. Slow work runs
 * on background threads while a WindowBlocker blocks the main window: RelationReader reloads
 * relvars and the Queryer executes the selected node's SQL. Results come back to the event
 * dispatch thread through EventQueue.invokeLater, which notifies observers, fills the result
 * window and ends the block. ExecuteAction tracks the selected graph node and is enabled only
 * while connected and that node reports itself executable.
 */
package zenbevan.relalg;

import zenbevan.relalg.node.Node;
import zenbevan.relalg.resources.Resources;
import zenbevan.reuse.ConnectDialog;
import zenbevan.reuse.EnhancedResourceBundle;
import zenbevan.reuse.ProgressDialog;
import zenbevan.reuse.WindowBlocker;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.json.JSONObject;

/**
 * Host for the Database menu
 */
class DatabaseManager {

  private final RelAlg relAlg;
  private final ConnectDialog connectDialog;
  private final WindowBlocker blocker;
  private final ResultWindow resultWindow = new ResultWindow();

  /**
   * connect() sets and disconnect() clears connection and encoding together; getTitleUser reads
   * encoding whenever connection is set.
   */
  private Connection connection;
  private JSONObject encoding;

  private JMenuItem disconnectItem, refreshItem;

  private final EnhancedResourceBundle bundle = Resources.getBundle();
  /**
   * Field initializers run in textual order before the constructor body, so bundle must stay above
   * this line. createMenu also assigns disconnectItem and refreshItem here, before relAlg is set;
   * only its listeners use relAlg, later.
   */
  public final JMenu MENU = createMenu();

  public final ExecuteAction ACTION_EXECUTE;

    public DatabaseManager(RelAlg relAlg, Properties props) {
    this.relAlg = relAlg;
    // Built in the constructor rather than as a field initializer, because ExecuteAction's
    // constructor passes relAlg to its ProgressDialog.
    ACTION_EXECUTE = new ExecuteAction();
    connectDialog = new ConnectDialog(relAlg, props);
    blocker = new WindowBlocker(relAlg);
    // If a connect.host property is given, the dialog's host is locked to it.
    String host = props.getProperty("connect.host");
    if (host != null) {
      connectDialog.lockHost(host);
    }
  }

  String getTitleUser() {
    if (connection != null) {
      return encoding.optString("user");
    } else {
      return null;
    }
  }

  JSONObject getEncoding() {
    return encoding;
  }

  /**
   * A null encoding disconnects, and an encoding equal to the current one does nothing, so
   * replaying the same state does not reconnect. Otherwise each key overrides the dialog's current
   * value, falling back to that value when the key is absent, and the password is always cleared
   * before connect().
   */
  public void decode(JSONObject newEncoding) {
    if (newEncoding == null) {
      disconnect();
    } else if (!newEncoding.equals(encoding)) {
      connectDialog.setUser(newEncoding.optString("user", connectDialog.getUser()));
      connectDialog.clearPassword();
      connectDialog.setHost(newEncoding.optString("host", connectDialog.getHost()));
      connectDialog.setPort(newEncoding.optInt("port", connectDialog.getPort()));
      connectDialog.setDBName(newEncoding.optString("dbName", connectDialog.getDBName()));
      connect();
    }
  }

  private void connect() {
    // The window stays blocked after a successful connection until RelationReader finishes on the
    // event thread. Only a null connection from the dialog unblocks it at once.
    blocker.setBlocked(true);
    connectDialog.setLocationRelativeTo(connectDialog.getParent());
    Connection newConnection = connectDialog.createConnection();
    if (newConnection != null) {
      try {
        // The old connection is closed only after the new one is installed and the relvar read has
        // started.
        Connection oldConnection = connection;
        connection = newConnection;
        encoding = new JSONObject();
        encoding.put("user", connectDialog.getUser());
        encoding.put("host", connectDialog.getHost());
        encoding.put("port", connectDialog.getPort());
        encoding.put("dbName", connectDialog.getDBName());
        ACTION_EXECUTE.setEnabledStatus();
        disconnectItem.setEnabled(true);
        refreshItem.setEnabled(true);
        relAlg.setTitle();
        new Thread(new RelationReader()).start();
        if (oldConnection != null) oldConnection.close();
      } catch (Exception e) {
        JOptionPane.showMessageDialog(relAlg, e.getMessage(),
                Resources.getBundle().getString("title.error"), JOptionPane.ERROR_MESSAGE);
      }
    } else {
      blocker.setBlocked(false);
    }
  }

  private void disconnect() {
    // If close() throws, the fields and menu items stay as they were and the error is shown. On
    // success, relvars are cleared and observers notified so views empty out.
    if (connection != null) {
      try {
        connection.close();
        connection = null;
        encoding = null;
        disconnectItem.setEnabled(false);
        refreshItem.setEnabled(false);
        RelvarManager.getInstance().clearRelvars();
        RelvarManager.getInstance().notifyObservers();
        relAlg.setTitle();
      } catch (SQLException e) {
        JOptionPane.showMessageDialog(relAlg, e.getMessage(),
                Resources.getBundle().getString("title.error"), JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  private void refresh() {
    // Reuses the current connection; unlike connect() it shows no dialog.
    blocker.setBlocked(true);
    new Thread(new RelationReader()).start();
  }

  private JMenu createMenu() {
    JMenu menu = new JMenu(bundle.getString("menu.database"));
    menu.setMnemonic(bundle.getMnemonic("menu.database"));


    JMenuItem item = new JMenuItem(bundle.getString("menu.connect"));
    item.setMnemonic(bundle.getMnemonic("menu.connect"));
    item.setAccelerator(bundle.getAccelerator("menu.connect"));
    item.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        connect();
      }
    });
    menu.add(item);


    disconnectItem = new JMenuItem(bundle.getString("menu.disconnect"));
    disconnectItem.setMnemonic(bundle.getMnemonic("menu.disconnect"));
    disconnectItem.setEnabled(false);
    disconnectItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        disconnect();
      }
    });
    menu.add(disconnectItem);


    refreshItem = new JMenuItem(bundle.getString("menu.refresh"),
            Resources.getIcon("Refresh16.gif"));
    refreshItem.setMnemonic(bundle.getMnemonic("menu.refresh"));
    refreshItem.setAccelerator(bundle.getAccelerator("menu.refresh"));
    refreshItem.setEnabled(false);
    refreshItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        refresh();
      }
    });
    menu.add(refreshItem);


    item = new JMenuItem(bundle.getString("menu.showResultWindow"));
    item.setMnemonic(bundle.getMnemonic("menu.showResultWindow"));
    item.setAccelerator(bundle.getAccelerator("menu.showResultWindow"));
    item.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        resultWindow.setState(Frame.NORMAL);
        resultWindow.setVisible(true);
      }
    });
    menu.add(item);


    return menu;
  }

  /**
   * Each RelationReader runs twice. First, on a worker thread, it reads the relvars; then its
   * finally block schedules the same object on the event thread, where it notifies observers and
   * unblocks. Because of the finally, a SQLException still ends the block.
   */
  private class RelationReader implements Runnable {
    @Override
    public void run() {
      if (EventQueue.isDispatchThread()) {
        RelvarManager.getInstance().notifyObservers();
        blocker.setBlocked(false);
      } else {
        try {
          // Catalog is the database name, schema the upper-cased user name
          String catalog = encoding.optString("dbName", connectDialog.getDBName());
          String schemaName= encoding.optString("user", connectDialog.getUser()).toUpperCase();

          RelvarManager.getInstance().readRelvars(connection, catalog, schemaName);
        } catch (SQLException e) {
          e.printStackTrace();
        } finally {
          EventQueue.invokeLater(this);
        }
      }
    }
  }


  public class ExecuteAction extends AbstractAction implements ItemListener {

    /**
     * Re-evaluates enablement whenever the observed node notifies, for example when its
     * executability changes.
     */
    private final Observer observer = new Observer() {
      @Override
      public void update(Observable o, Object arg) {
        setEnabledStatus();
      }
    };

    private final ProgressDialog progressDialog;
    private Node node;

    private ExecuteAction() {
      super(Resources.getBundle().getString("button.execute"),
              Resources.getIcon("Play16.gif"));
      EnhancedResourceBundle bundle = Resources.getBundle();
      putValue(Action.SHORT_DESCRIPTION, bundle.getString("button.execute.tooltip"));
      setEnabled(false);
      progressDialog = new ProgressDialog(relAlg, bundle.getString("button.cancel"));
      progressDialog.setTitle(bundle.getString("query.fetching"));
      progressDialog.setModal(true);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      new Thread(new Queryer(), Queryer.class.getName()).start();
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
      // The previous node is detached first, so at most one node is observed at a time.
      if (node != null) {
        node.deleteObserver(observer);
      }
      if (e.getStateChange() == ItemEvent.SELECTED) {
        node = ((GraphElement) e.getItem()).getNode();
        node.addObserver(observer);
      } else {
        node = null;
      }
      setEnabledStatus();
    }

    public void setEnabledStatus() {
      // Enabled only when all three hold: connected, a node selected, and that node executable.
      setEnabled(connection != null && node != null && node.isExecutable());
    }

    private class Queryer implements Runnable {

      private final ResultTableModel tableModel;
      /**
       * The range starts at 0..0 and gets a maximum only if the node supplies a count query.
       */
      private final BoundedRangeModel brm = new DefaultBoundedRangeModel(0, 0, 0, 0);

      public Queryer() {
        // Runs on the caller's thread before the worker starts, so blocking and the progress
        // dialog begin before any SQL is sent.
        blocker.setBlocked(true);
        tableModel = new ResultTableModel();
        progressDialog.start(brm);
      }

      @Override
      public void run() {
        try (Statement s = connection.createStatement()) {
          // A null count query leaves the maximum at 0, so progress has no known total.
          String sql = node.createCountSQL();
          if (sql != null) {
            ResultSet rs = s.executeQuery(sql);
            rs.next();
            brm.setMaximum(rs.getInt(1));
            rs.close();
          }
          sql = node.getSQL();
          ResultSet rs = s.executeQuery(sql);
          tableModel.setResultSet(rs);
          // Rows are read one at a time, stopping at the end or on cancel. With a count of 500 and
          // a cancel after 120 rows, the result window receives a model holding those 120 rows.
          while (tableModel.readRow() && !progressDialog.isCanceled()) {
            brm.setValue(tableModel.getRowCount());
          }
          rs.close();
          // The table model is handed to the Swing window on the event thread, not the worker.
          EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
              resultWindow.setTableModel(tableModel);
            }
          });
          progressDialog.cancel();
        } catch (final SQLException e) {
          progressDialog.cancel();
          EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
              JOptionPane.showMessageDialog(relAlg, e.getMessage(),
                      Resources.getBundle().getString("title.error"), JOptionPane.ERROR_MESSAGE);
            }
          });
        }
        // Reached after both the success path and the SQLException path; the blocker itself is
        // queued on the event thread as a Runnable.
        EventQueue.invokeLater(blocker);
      }
    }
  }
}
