package zenbevan.reuse;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.DriverManager;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * A dialog asking the user for user name, password, host, database name and port,
 * and connecting to the database when the user presses OK.
 * Its constructor requires a <code>java.util.Properties</code> object containing
 * <code>connect.driverClass</code> (the JDBC driver class name) and
 * <code>connect.stringFormat</code> (a <code>MessageFormat</code> pattern taking the
 * host, the port and the database name as arguments and giving the database URL).
 * The optional properties <code>connect.hosts</code>, <code>connect.ports</code> and
 * <code>connect.dbnames</code> are space separated lists of the choices offered.
 *
 * The method <code>createConnection()</code> will return an SQL <code>Connection</code>
 * if successful. In case of an error it will display the error message and stay open
 * for further tries. If you press CANCEL, <code>null</code> is returned.
 *
 * The dialog remembers the values of user name, host, database name and port
 * number from earlier executions, using <code>Preferences</code>.
 */
public final class ConnectDialog extends JonDialog {

  private JTextField user, pass;
  private JComboBox host, port, dbName;
  private JLabel hostLabel;
  private final String connectStringFormat;
  private final String driverClassName;
  private Connection connection;
  private final WindowBlocker blocker = new WindowBlocker(this);
  private final String errorMessageTitle;
  private String dbURL;

  /**
   * Creates the dialog using the default locale.
   *
   * @param parent a component in the parent window of the dialog
   * @param props  the <code>Properties</code> to create this <code>ConnectDialog</code> from,
   *               must contain connect.stringFormat and connect.driverClass
   */
  public ConnectDialog(Component parent, Properties props) {
    this(parent, props, Locale.getDefault());
  }

  /**
   * Creates the dialog.
   *
   * @param parent a component in the parent window of the dialog
   * @param props  the <code>Properties</code> to create this <code>ConnectDialog</code> from,
   *               must contain connect.stringFormat and connect.driverClass
   * @param locale the <code>Locale</code> to use for this dialog.
   */
  public ConnectDialog(Component parent, Properties props, Locale locale) {
    super(parent);

    // A missing key leaves the field null. The failure then surfaces only when OK is pressed, as
    // an error message.
    connectStringFormat = props.getProperty("connect.stringFormat");
    driverClassName = props.getProperty("connect.driverClass");

    final EnhancedResourceBundle bundle = new EnhancedResourceBundle(
      ResourceBundle.getBundle("zenbevan.reuse.ConnectDialogResources", locale));
    setTitle(bundle.getString("title"));

    // Cancel is added first and gets response 0, which close(int) below relies on.
    addButton(new JButton(bundle.getString("cancel")));
    // OK is added second, so it gets response 1 and becomes the ENTER default.
    addButton(new JButton(bundle.getString("ok")));

    errorMessageTitle = bundle.getString("error");

    // The content is built after the buttons, and it also recalls the preferences, so the combo
    // box lists must be filled inside it first.
    setContent(createContent(props, bundle));
    pack();

    addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent e) {
        // The user name gets focus as soon as the window opens.
        user.requestFocus();
      }
    });
  }

  private Component createContent(Properties props, EnhancedResourceBundle bundle) {
    final JPanel p = new JPanel(new GridBagLayout());
    final GridBagConstraints gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.BOTH;

    gbc.gridx = 0;
    // The constraints object is shared, so each inset value stays in effect for later components
    // until it is changed.
    gbc.insets.right = 6; //  right padding of labels

    // Username
    user = new JTextField();
    user.addFocusListener(TextFocus.getInstance());
    JLabel l = new JLabel(bundle.getString("user"));
    l.setDisplayedMnemonic(bundle.getMnemonic("user"));
    l.setLabelFor(user);
    p.add(l, gbc);

    // Password
    pass = new JPasswordField();
    pass.addFocusListener(TextFocus.getInstance());
    l = new JLabel(bundle.getString("password"));
    l.setDisplayedMnemonic(bundle.getMnemonic("password"));
    l.setLabelFor(pass);
    // The first label keeps a zero top inset, and the labels after it are spaced by 5.
    gbc.insets.top = 5; // top padding of labels
    p.add(l, gbc);

    // Host
    final Dimension size = new JTextField(10).getPreferredSize();
    host = new JComboBox<String>();
    host.addFocusListener(TextFocus.getInstance());
    host.setPreferredSize(size);
    host.setEditable(true);
    String hostNames = props.getProperty("connect.hosts");
    if (hostNames != null) {
      // The list is whitespace separated. The first item added becomes the selection of an empty
      // combo box.
      final StringTokenizer tokenizer = new StringTokenizer(hostNames);
      while (tokenizer.hasMoreTokens()) {
        host.addItem(tokenizer.nextToken());
      }
    }
    hostLabel = new JLabel(bundle.getString("host"));
    hostLabel.setDisplayedMnemonic(bundle.getMnemonic("host"));
    hostLabel.setLabelFor(host);
    p.add(hostLabel, gbc);

    // Database
    dbName = new JComboBox<Object>();
    dbName.addFocusListener(TextFocus.getInstance());
    dbName.setPreferredSize(size);
    dbName.setEditable(true);
    setDBNames(props.getProperty("connect.dbnames"));

    l = new JLabel(bundle.getString("dbname"));
    l.setDisplayedMnemonic(bundle.getMnemonic("dbname"));
    l.setLabelFor(dbName);
    p.add(l, gbc);

    // Place labels and fields
    gbc.insets.right = 0; //  zero right padding on textfields
    // The fields go in column 1 spanning three columns. The database field spans one, which leaves
    // columns 2 and 3 on its row for the port.
    gbc.gridx = 1;
    gbc.gridwidth = 3;
    gbc.insets.top = 0;
    p.add(user, gbc);
    gbc.insets.top = 5;
    p.add(pass, gbc);
    p.add(host, gbc);
    gbc.insets.right = 11;
    gbc.gridwidth = 1;
    gbc.weightx = 1;
    p.add(dbName, gbc);

    // Port
    port = new JComboBox<String>();
    port.addFocusListener(TextFocus.getInstance());
    port.setPreferredSize(new JTextField(6).getPreferredSize());
    port.setEditable(true);
    String ports = props.getProperty("connect.ports");
    if (ports != null) {
      final StringTokenizer tokenizer = new StringTokenizer(ports);
      while (tokenizer.hasMoreTokens()) {
        port.addItem(tokenizer.nextToken());
      }
    }
    l = new JLabel(bundle.getString("port"));
    l.setDisplayedMnemonic(bundle.getMnemonic("port"));
    l.setLabelFor(port);
    // User, password and host span columns 2 and 3, so the port label and field land on the
    // database row.
    gbc.gridx = 2;
    gbc.weightx = 0;
    gbc.insets.right = 6;
    p.add(l, gbc);
    gbc.insets.right = 0;
    gbc.gridx = 3;
    gbc.weightx = 1;
    p.add(port, gbc);

    // Recall runs last because its defaults are the current selections of the filled combo boxes.
    recallPrefs();

    return p;
  }

  /**
   * Sets the database names for the combo box. Allows updating of the list based on
   * for example what user is connecting on what host.
   *
   * @param dbNames a space separated list of database names.
   */
  public void setDBNames(String dbNames) {
    // A null list leaves the combo box empty.
    dbName.removeAllItems();
    if (dbNames != null) {
      final StringTokenizer tokenizer = new StringTokenizer(dbNames);
      while (tokenizer.hasMoreTokens()) {
        dbName.addItem(tokenizer.nextToken());
      }
    }
  }

  /**
   * Uses data from last execution to initialize all fields except for password.
   */
  private void recallPrefs() {
    try {
      final Preferences prefs = Preferences.userNodeForPackage(this.getClass()).node("ConnectDialog");
      setUser(prefs.get("user", ""));
      // The fallback is the current selection, which is null when the list is empty.
      setHost(prefs.get("host", (String) host.getSelectedItem()));
      // A stored port that is not numeric ends recall at this point, as does a missing one.
      setPort(Integer.parseInt(prefs.get("port", (String) port.getSelectedItem())));
      setDBName(prefs.get("dbname", (String) dbName.getSelectedItem()));
    } catch (Exception e) {
      // Preferences are optional; the fields keep their current values
    }
  }

  /**
   * Remembers user name, host, port and database name for the next time this dialog is opened.
   */
  private void rememberPrefs() {
    try {
      Preferences prefs = Preferences.userNodeForPackage(this.getClass()).node("ConnectDialog");
      prefs.put("user", user.getText());
      // For an editable combo box, the selected item includes typed text.
      prefs.put("host", host.getSelectedItem().toString());
      prefs.put("port", port.getSelectedItem().toString());
      prefs.put("dbname", dbName.getSelectedItem().toString());
    } catch (Exception e) {
      // Preferences are optional; nothing is remembered
    }
  }

  /**
   * Changes the pre-selected host.
   *
   * @param h the host name to be pre-selected.
   */
  public void setHost(String h) {
    host.setSelectedItem(h);
  }

  /**
   * Returns the host name specified in this dialog.
   *
   * @return  the host name.
   */
  public String getHost() {
    // This is null when nothing is selected or typed.
    return (host.getSelectedItem() != null) ? host.getSelectedItem().toString() : null;
  }

  /**
   * Clears the password for safety.
   */
  public void clearPassword() {
    pass.setText(null);
  }

  /**
   * Locks the host field in the dialog to the specified name. The user will not be able
   * to choose a different host to connect to.
   *
   * @param hostName the only host offered
   */
  public void lockHost(String hostName) {
    host.removeAllItems();
    host.addItem(hostName);
    // The label is disabled too, so the whole row appears inactive.
    host.setEnabled(false);
    hostLabel.setEnabled(false);
  }

  /**
   * Shows the dialog and attempts to connect to the server selected by the user. If the
   * connection fails, the error message is displayed and the dialog stays open for user
   * corrections.
   *
   * @return the <code>Connection</code> if it was successful, <code>null</code> if the
   *         user cancelled the dialog.
   * @see #getResponse()
   */
  public Connection createConnection() {
    // This is reset so that a cancelled dialog returns null even after an earlier success.
    connection = null;
    // ask() blocks until close(int) hides the dialog. Failed attempts return early and keep it
    // open.
    ask();
    return connection;
  }

  /**
   * Return the text/data in the user name field.
   *
   * @return the user name entered in this <code>ConnectDialog</code>.
   */
  public String getUser() {
    return user.getText();
  }

  /**
   * Sets the textfield for the username.
   *
   * @param u the database user
   */
  public void setUser(String u) {
    user.setText(u);
  }

  /**
   * Returns the URL used for the last connection attempt with the DB server.
   *
   * @return the url of this dialog's chosen database
   */
  public String getDBURL() {
    return dbURL;
  }

  protected void close(int index) {
    // Index 1 is OK, the second button added.
    if (index == 1) { // OK selected
      try {
        blocker.setBlocked(true);
        // Loading the driver class lets DriverManager find a driver for the URL.
        Class.forName(driverClassName);
        final Object[] arg = {host.getSelectedItem(), port.getSelectedItem(), dbName.getSelectedItem()};
        dbURL = MessageFormat.format(connectStringFormat, arg);
        connection = DriverManager.getConnection(dbURL, user.getText(), pass.getText());
      } catch (Exception e) {
        // Returning before super.close keeps the dialog open for another try and skips saving the
        // preferences.
        JOptionPane.showMessageDialog(this, e.getMessage(), errorMessageTitle, JOptionPane.ERROR_MESSAGE);
        return;
      } finally {
        // This runs on success and on failure alike.
        blocker.setBlocked(false);
      }
      // The values are remembered only after a successful connection.
      rememberPrefs();
    }
    super.close(index);
  }

  /**
   * Sets the textfield for the port.
   */
  public void setPort(int p) {
    // The port is stored as text to match the String items in the list.
    port.setSelectedItem(Integer.toString(p));
  }

  /**
   * Returns the port number specified in this dialog.
   *
   * @return  the port number.
   */
  public int getPort() {
    // Typed text that is not a number throws NumberFormatException. The result is -1 when nothing
    // is selected.
    return (port.getSelectedItem() != null) ? Integer.parseInt(port.getSelectedItem().toString()) : -1;
  }

  /**
   * Gets the database currently selected.
   *
   * @return the selected database as a String or null.
   */
  public String getDBName() {
    final Object selectedItem = dbName.getSelectedItem();
    return (selectedItem != null) ? selectedItem.toString() : null;
  }

  /**
   * Sets the database for the connection.
   */
  public void setDBName(String n) {
    dbName.setSelectedItem(n);
  }

}
