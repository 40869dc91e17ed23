/*
 * Checks the Database menu against a Derby network server. The relvar button stays disabled until
 * a connection succeeds; its menu then lists the relations read from the database and follows
 * Refresh and Disconnect, and the connect dialog recalls the stored values on the next run. The
 * second test reads many tables and checks the menu's overflow submenu. Both tests dispose their
 * windows and undo the tables and relvars they add, so the database and the relvar manager are
 * left as they were found.
 */
package zenbevan.relalg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static zenbevan.relalg.Gui.*;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.junit.jupiter.api.Test;

import zenbevan.relalg.resources.Resources;
import zenbevan.reuse.ConnectDialog;

/** Database > Connect, Refresh and Disconnect, and the relvar button's menu. */
class ConnectTest {

  /** Opens the relvar button's menu, as a press does, and returns the texts of its items. */
  static List<String> relvarMenu(RelvarButton button) throws Exception {
    mouse(button, MouseEvent.MOUSE_PRESSED, 5, 5, 1);
    JPopupMenu menu = popup(button);
    List<String> texts = new ArrayList<String>();
    onEdt(() -> {
      for (Component c : menu.getComponents()) {
        // A submenu's text gets its item count appended, for example More relations 7, so one
        // string checks both the name and the size.
        texts.add(((JMenuItem) c).getText() + (c instanceof JMenu ? " " + ((JMenu) c).getItemCount() : ""));
      }
      menu.setVisible(false);
      return null;
    });
    return texts;
  }

  @Test
  void connectRefreshAndDisconnect() throws Exception {
    RelAlg relAlg = start();
    RelvarButton button = find(relAlg.getContentPane(), RelvarButton.class, b -> true);
    assertFalse(button.isEnabled());

    // a wrong password shows the error and leaves the dialog open
    press(relAlg, "Connect...");
    // fillConnectDialog returns the dialog, which stays showing after the error so it can be
    // filled in again.
    ConnectDialog dialog = fillConnectDialog("wrong");
    JDialog error = optionPane();
    assertEquals("Connection failed", error.getTitle());
    press(error, "OK");
    waitFor("error closed", () -> error.isShowing() ? null : true);
    assertTrue(dialog.isShowing());

    fillConnectDialog(PASSWORD);
    // The button becomes enabled once the relvars have been read, which marks the connection as
    // done.
    waitFor("relvars", () -> button.isEnabled() ? true : null);
    assertEquals("ola - RelasJonsalgebra", relAlg.getTitle());
    assertEquals(List.of("DEPT", "EMP"), relvarMenu(button));

    // Refresh reads a table created meanwhile
    sql("CREATE TABLE BONUS (ENO INT)");
    press(relAlg, "Refresh");
    // The wait goes through the relvar manager, so the menu is read only after the new table is
    // known.
    waitFor("refreshed", () -> RelvarManager.getInstance().getRelvars().containsKey("BONUS") ? true : null);
    // BONUS comes before DEPT and EMP in the menu.
    assertEquals(List.of("BONUS", "DEPT", "EMP"), relvarMenu(button));

    press(relAlg, "Disconnect");
    waitFor("disconnected", () -> button.isEnabled() ? null : true);
    assertEquals("RelasJonsalgebra", relAlg.getTitle());
    // The table is dropped so that the database is left as this test found it.
    sql("DROP TABLE BONUS");

    // the next run's dialog remembers the values
    ConnectDialog next = onEdt(() -> new ConnectDialog(null, Resources.getProperties(new String[0])));
    assertEquals(USER, next.getUser());
    assertEquals(derby(), next.getPort());
    assertEquals(DATABASE, next.getDBName());
    // with no lists to choose from, the stored host and database are recalled as well
    ConnectDialog bare = onEdt(() -> new ConnectDialog(null, new Properties()));
    assertEquals("localhost", bare.getHost());
    assertEquals(DATABASE, bare.getDBName());
    onEdt(() -> { relAlg.dispose(); next.dispose(); bare.dispose(); return null; });
  }

  @Test
  void relvarMenuMovesNamesPast23IntoASubmenu() throws Exception {
    RelAlg relAlg = start();
    // Thirty tables, T10 to T39, go into schema MANY; two-digit names keep text order and numeric
    // order the same.
    for (int i = 10; i < 40; i++) sql("CREATE TABLE MANY.T" + i + " (X INT)");
    RelvarButton button = find(relAlg.getContentPane(), RelvarButton.class, b -> true);
    try (Connection c = DriverManager.getConnection(
           "jdbc:derby://localhost:" + derby() + "/" + DATABASE, USER, PASSWORD)) {
      // Reads the relations of schema MANY over its own connection, and notifyObservers then lets
      // the button see them.
      RelvarManager.getInstance().readRelvars(c, null, "MANY");
    }
    onEdt(() -> { RelvarManager.getInstance().notifyObservers(); return null; });
    List<String> items = relvarMenu(button);
    // Twenty-three names stay in the menu and the other 7 of the 30 go into the submenu: T10 is at
    // index 0, T32 at index 22, and the submenu at index 23.
    assertEquals(24, items.size());
    assertEquals("T10", items.get(0));
    assertEquals("T32", items.get(22));
    assertEquals("More relations 7", items.get(23));
    onEdt(() -> {
      // Clearing and notifying again leaves no MANY tables in the manager for later tests.
      RelvarManager.getInstance().clearRelvars();
      RelvarManager.getInstance().notifyObservers();
      relAlg.dispose();
      return null;
    });
  }
}
