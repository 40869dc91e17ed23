package zenbevan.relalg;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JPasswordField;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.apache.derby.drda.NetworkServerControl;

import zenbevan.reuse.ConnectDialog;

/**
 * Test helpers: a Derby network server on a free local port, the main window, and ways to
 * find and press what a user sees.
 */
final class Gui {
  static final String USER = "ola", PASSWORD = "secret", DATABASE = "memory:relalg";
  private static int port;

  /** Starts, once, a Derby network server that asks for passwords, and returns its port. */
  static synchronized int derby() throws Exception {
    if (port == 0) {
      System.setProperty("derby.connection.requireAuthentication", "true");
      System.setProperty("derby.authentication.provider", "BUILTIN");
      System.setProperty("derby.user." + USER, PASSWORD);
      try (ServerSocket s = new ServerSocket(0)) {
        port = s.getLocalPort();
      }
      NetworkServerControl server = new NetworkServerControl(InetAddress.getByName("localhost"), port);
      server.start(null);
      for (int i = 0; ; i++) {
        try {
          server.ping();
          break;
        } catch (Exception e) {
          if (i > 100) throw e;
          Thread.sleep(100);
        }
      }
      sql("CREATE TABLE EMP (ENO INT, ENAME VARCHAR(20), DNO INT)",
          "INSERT INTO EMP VALUES (1, 'Ann', 10), (2, 'Bob', 20), (3, 'Cid', NULL)",
          "CREATE TABLE DEPT (DNO INT, DNAME VARCHAR(20))",
          "INSERT INTO DEPT VALUES (10, 'Sales'), (20, 'IT')");
    }
    return port;
  }

  /** Runs statements as the test user on the network server. */
  static void sql(String... statements) throws Exception {
    try (Connection c = DriverManager.getConnection(
           "jdbc:derby://localhost:" + port + "/" + DATABASE + ";create=true", USER, PASSWORD);
         Statement s = c.createStatement()) {
      for (String statement : statements) s.execute(statement);
    }
  }

  /** Starts the program as main does, with the given arguments, and returns its window. */
  static RelAlg start(String... args) throws Exception {
    derby();
    List<Frame> before = Arrays.asList(Frame.getFrames());
    onEdt(() -> { RelAlg.main(args); return null; });
    return (RelAlg) waitFor("main window", () -> {
      for (Frame f : Frame.getFrames()) {
        if (f instanceof RelAlg && f.isShowing() && !before.contains(f)) return f;
      }
      return null;
    });
  }

  /** Connects the window through Database > Connect, as a user fills in the dialog. */
  static void connect(RelAlg relAlg) throws Exception {
    press(relAlg, "Connect...");
    fillConnectDialog(PASSWORD);
    waitFor("relvars", () -> RelvarManager.getInstance().getRelvars().containsKey("EMP") ? true : null);
    waitFor("unblocked", () -> relAlg.getGlassPane().isVisible() ? null : true);
  }

  static ConnectDialog fillConnectDialog(String password) throws Exception {
    ConnectDialog dialog = showing(ConnectDialog.class);
    onEdt(() -> {
      dialog.setUser(USER);
      dialog.setHost("localhost");
      dialog.setPort(port);
      dialog.setDBName(DATABASE);
      find(dialog, JPasswordField.class, f -> true).setText(password);
      return null;
    });
    press(dialog, "OK");
    return dialog;
  }

  /** Places a node from the tool bar button with the given tool tip on the canvas. */
  static Display addNode(RelAlg relAlg, String toolTip, int x, int y) throws Exception {
    Display display = find(relAlg.getContentPane(), Display.class, d -> true);
    onEdt(() -> {
      find(relAlg.getContentPane(), NodeButton.class, b -> toolTip.equals(b.getToolTipText())).doClick();
      return null;
    });
    click(display, x, y, 1);
    return display;
  }

  /** Returns the visible window of the given class, waiting for it. */
  static <W extends Window> W showing(Class<W> type) throws Exception {
    return type.cast(waitFor(type.getSimpleName(), () -> {
      for (Window w : Window.getWindows()) {
        if (type.isInstance(w) && w.isShowing()) return w;
      }
      return null;
    }));
  }

  /** Returns the popup menu that shows for the given invoker, waiting for it. */
  static JPopupMenu popup(Component invoker) throws Exception {
    return (JPopupMenu) waitFor("popup menu", () -> {
      for (Window w : Window.getWindows()) {
        JPopupMenu m = w.isShowing() ? find(w, JPopupMenu.class, p -> p.getInvoker() == invoker && p.isShowing()) : null;
        if (m != null) return m;
      }
      return null;
    });
  }

  /** Returns the visible option pane dialog, waiting for it. */
  static JDialog optionPane() throws Exception {
    return (JDialog) waitFor("message", () -> {
      for (Window w : Window.getWindows()) {
        if (w instanceof JDialog && w.isShowing()
            && find((JDialog) w, JOptionPane.class, p -> true) != null) return w;
      }
      return null;
    });
  }

  /**
   * Presses, later on the event thread, the button or menu item with the given text in the
   * container, or else in a popup menu that shows.
   */
  static void press(Container c, String text) throws Exception {
    AbstractButton b = onEdt(() -> {
      AbstractButton[] item = new AbstractButton[1];
      find(c, JMenu.class, m -> {
        for (Component i : m.getMenuComponents()) {
          if (i instanceof AbstractButton && text.equals(((AbstractButton) i).getText())) item[0] = (AbstractButton) i;
        }
        return item[0] != null;
      });
      if (item[0] == null) item[0] = find(c, AbstractButton.class, x -> text.equals(x.getText()));
      for (Window w : Window.getWindows()) {
        if (item[0] == null && w.isShowing()) {
          item[0] = find(w, AbstractButton.class, x -> text.equals(x.getText()) && x.isShowing());
        }
      }
      return item[0];
    });
    if (b == null) fail("no button " + text);
    EventQueue.invokeLater(b::doClick);
  }

  /** Finds a component of the given class in a container. */
  static <C> C find(Container container, Class<C> type, Predicate<C> test) {
    for (Component c : container.getComponents()) {
      if (type.isInstance(c) && test.test(type.cast(c))) return type.cast(c);
      if (c instanceof Container) {
        C found = find((Container) c, type, test);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** Sends a mouse event to a component, as the mouse would. */
  static void mouse(Component c, int id, int x, int y, int button) throws Exception {
    int modifiers = button == 3 ? MouseEvent.BUTTON3_DOWN_MASK : MouseEvent.BUTTON1_DOWN_MASK;
    onEdt(() -> {
      c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(),
          id == MouseEvent.MOUSE_RELEASED ? 0 : modifiers, x, y, 1,
          button == 3 && id == MouseEvent.MOUSE_PRESSED,
          button == 3 ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
      return null;
    });
  }

  static void drag(Component c, int x1, int y1, int x2, int y2) throws Exception {
    mouse(c, MouseEvent.MOUSE_PRESSED, x1, y1, 1);
    for (int i = 1; i <= 5; i++) {
      mouse(c, MouseEvent.MOUSE_DRAGGED, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, 1);
    }
    mouse(c, MouseEvent.MOUSE_RELEASED, x2, y2, 1);
  }

  static void click(Component c, int x, int y, int button) throws Exception {
    mouse(c, MouseEvent.MOUSE_PRESSED, x, y, button);
    mouse(c, MouseEvent.MOUSE_RELEASED, x, y, button);
  }

  static <T> T onEdt(Callable<T> callable) throws Exception {
    Object[] result = new Object[1];
    Exception[] failure = new Exception[1];
    EventQueue.invokeAndWait(() -> {
      try {
        result[0] = callable.call();
      } catch (Exception e) {
        failure[0] = e;
      }
    });
    if (failure[0] != null) throw failure[0];
    @SuppressWarnings("unchecked")
    T t = (T) result[0];
    return t;
  }

  /** Polls, on the event thread, until the callable returns something. */
  static Object waitFor(String what, Callable<Object> callable) throws Exception {
    for (int i = 0; i < 200; i++) {
      Object o = onEdt(callable);
      if (o != null) return o;
      Thread.sleep(50);
    }
    return fail("timed out waiting for " + what);
  }

  private Gui() {
  }
}
