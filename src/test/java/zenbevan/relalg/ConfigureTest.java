/*
 * Drives the configuration dialogs of six node kinds through the real window. Each test starts
 * from a canvas decoded from JSON, opens a node's dialog from its popup menu, edits it as a user
 * would, closes it with OK or Cancel, and checks the node's spec string or relvar properties.
 * openGraph must run first so that display points at the loaded canvas, and close disposes the
 * window after each test. The helpers poll with waitFor until a dialog shows or closes, instead of
 * assuming it happened at once.
 */
package zenbevan.relalg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static zenbevan.relalg.Gui.*;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.json.JSONArray;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import zenbevan.relalg.node.Node;
import zenbevan.relalg.node.RelvarNode;

/** The configuration dialogs, opened from the popup menu. */
class ConfigureTest {
  /**
   * The index in this array is the node's column on the canvas, so x(4) is where the Rename node
   * sits.
   */
  private static final String[] NODES = {"Select", "Project", "Extend", "Function", "Rename", "Thetajoin"};
  private RelAlg relAlg;
  private Display display;

  /** Opens a graph with each configurable node on an EMP relvar, as File > Open does. */
  @BeforeEach
  void openGraph() throws Exception {
    relAlg = start();
    display = find(relAlg.getContentPane(), Display.class, d -> true);
    // Each entry puts the node at y 150 and its own EMP relvar input at y 50 in the same column;
    // for example, index 0 gives
    // {"node":"Select","x":60,"y":150,"input":[{"node":"Relvar","x":60,...}]}.
    StringBuilder json = new StringBuilder("[");
    for (int i = 0; i < NODES.length; i++) {
      json.append(i > 0 ? "," : "").append("{\"node\":\"").append(NODES[i]).append("\",\"x\":")
          .append(x(i)).append(",\"y\":150,\"input\":[{\"node\":\"Relvar\",\"x\":").append(x(i))
          .append(",\"y\":50,\"properties\":{\"name\":\"EMP\",\"attributes\":[\"ENO\",\"ENAME\",\"DNO\"]}}]}");
    }
    // The closing bracket is added only here, so the loop needs no special case for the last
    // element.
    onEdt(() -> { display.decode(new JSONArray(json.append("]").toString())); return null; });
  }

  @AfterEach
  void close() throws Exception {
    onEdt(() -> { relAlg.dispose(); return null; });
  }

  /**
   * Columns start at 60 and are 120 pixels apart; for example, x(5) is 660.
   */
  private static int x(int i) {
    return 60 + 120 * i;
  }

  /** Opens the configuration dialog of the node at the point through the popup menu. */
  private JDialog configure(int x, int y, String title) throws Exception {
    // Button 3 opens the popup menu, and the test relies on this click also selecting the node,
    // which selectedNode reads later.
    click(display, x, y, 3);
    press(relAlg, "Configure...");
    // waitFor polls the supplier until it returns non-null and hands back that value, here the
    // showing dialog with the expected title.
    return (JDialog) waitFor(title, () -> {
      for (Window w : Window.getWindows()) {
        if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) return w;
      }
      return null;
    });
  }

  private Node selectedNode() throws Exception {
    // Reads the first selected object, which is the node that configure last clicked.
    return onEdt(() -> ((GraphElement) display.getSelectedObjects()[0]).getNode());
  }

  private static void ok(JDialog dialog) throws Exception {
    press(dialog, "OK");
    // The supplier returns null while the dialog still shows, so the wait ends only once the
    // dialog has closed.
    waitFor("closed", () -> dialog.isShowing() ? null : true);
  }

  private static void cancel(JDialog dialog) throws Exception {
    press(dialog, "Cancel");
    waitFor("cancelled", () -> dialog.isShowing() ? null : true);
  }

  @Test
  void selectionProjectionAndRenaming() throws Exception {
    JDialog dialog = configure(x(0), 150, "Selection");
    // The list holds EMP's attributes ENO, ENAME and DNO, so index 2 is DNO; releasing the mouse
    // on it puts the name into the condition, which gives DNO = 10 after the append.
    JList<?> attributes = find(dialog, JList.class, l -> true);
    onEdt(() -> { attributes.setSelectedIndex(2); return null; });
    mouse(attributes, MouseEvent.MOUSE_RELEASED, 2, 2, 1);
    JTextArea condition = find(dialog, JTextArea.class, t -> true);
    onEdt(() -> { condition.append(" = 10"); return null; });
    ok(dialog);
    assertEquals("DNO = 10", selectedNode().getSpecString());

    dialog = configure(x(1), 150, "Projection");
    // None followed by Invert leaves all three attributes ticked, and unticking row 1 drops ENAME,
    // so the spec lists ENO and DNO, one per line.
    press(dialog, "None");
    press(dialog, "Invert");
    JTable table = find(dialog, JTable.class, t -> true);
    onEdt(() -> { table.setValueAt(false, 1, 0); return null; });
    ok(dialog);
    assertEquals("ENO\nDNO", selectedNode().getSpecString());

    // two equal names show the error and keep the dialog open
    dialog = configure(x(4), 150, "Renaming");
    JTable renaming = find(dialog, JTable.class, t -> true);
    // Renaming DNO in row 2 to ENO would give two ENO attributes; only renamed rows appear in the
    // spec, as DNO AS DEPTNO shows.
    onEdt(() -> { renaming.setValueAt("ENO", 2, 1); return null; });
    press(dialog, "OK");
    JDialog error = optionPane();
    assertEquals("attributes not unique", find(error, javax.swing.JOptionPane.class, p -> true).getMessage());
    press(error, "OK");
    waitFor("error closed", () -> error.isShowing() ? null : true);
    assertTrue(dialog.isShowing());
    onEdt(() -> { renaming.setValueAt("DEPTNO", 2, 1); return null; });
    ok(dialog);
    assertEquals("DNO AS DEPTNO", selectedNode().getSpecString());

    dialog = configure(x(5), 150, "Theta join");
    JTextArea theta = find(dialog, JTextArea.class, t -> true);
    onEdt(() -> { theta.setText("ENO > 1"); return null; });
    ok(dialog);
    assertEquals("ENO > 1", selectedNode().getSpecString());
  }

  @Test
  void extensionAndFunction() throws Exception {
    // an extension without a name disables OK, but only until the dialog is cancelled
    JDialog dialog = configure(x(2), 150, "Extension");
    // The test keeps dialog and ok across the cancel and the reopening, relying on the Extension
    // dialog being the same object each time it opens.
    JButton ok = find(dialog, JButton.class, b -> "OK".equals(b.getText()));
    onEdt(() -> { tool(dialog, "Add attribute").doClick(); return null; });
    // A new row that has no name yet leaves OK disabled.
    assertFalse(onEdt(ok::isEnabled));
    cancel(dialog);
    configure(x(2), 150, "Extension");
    assertTrue(onEdt(ok::isEnabled));
    onEdt(() -> { tool(dialog, "Add attribute").doClick(); return null; });
    JTable table = find(dialog, JTable.class, t -> true);
    edit(table, 0, 0, "ENO * 2");
    // The name is typed in lower case and comes back in upper case in the spec.
    edit(table, 0, 1, "double");
    ok(dialog);
    assertEquals("ENO * 2 AS DOUBLE", selectedNode().getSpecString());
    // a name changed and then cancelled stays as it was
    configure(x(2), 150, "Extension");
    edit(table, 0, 1, "twice");
    cancel(dialog);
    assertEquals("ENO * 2 AS DOUBLE", selectedNode().getSpecString());

    JDialog functions = configure(x(3), 150, "Function and grouping");
    JList<?> attributes = find(functions, JList.class, l -> true);
    JButton function = tool(functions, "Add function");
    // With no attribute selected, the function menu offers a single item, COUNT; with ENO selected
    // it offers five, MAX among them.
    choose(function, "COUNT", 1);
    onEdt(() -> { attributes.setSelectedIndex(2); return null; });
    // Adding DNO as grouping attribute and then selecting ENO happen in one step, so MAX below
    // applies to ENO and is named MAX_ENO.
    onEdt(() -> {
      tool(functions, "Add grouping attribute").doClick();
      attributes.setSelectedIndex(0);
      return null;
    });
    choose(function, "MAX", 5);
    ok(functions);
    // Grouping attributes come first, then the functions in the order they were added, one per
    // line.
    assertEquals("DNO\nCOUNT() AS COUNT\nMAX(ENO) AS MAX_ENO", selectedNode().getSpecString());
    configure(x(3), 150, "Function and grouping");
    // Row 1 of the table is the MAX function; its name is changed here and then discarded by
    // Cancel.
    edit(find(functions, JTable.class, t -> true), 1, 1, "highest");
    cancel(functions);
    assertEquals("DNO\nCOUNT() AS COUNT\nMAX(ENO) AS MAX_ENO", selectedNode().getSpecString());
  }

  @Test
  void relvarNameAndAttributes() throws Exception {
    // Reading attributes from the database needs a connection, so this test connects before it
    // opens the dialog.
    connect(relAlg);
    // The relvar is the input of the Select node, in column 0 at y 50.
    JDialog dialog = configure(x(0), 50, "Relvar");
    JList<?> list = find(dialog, JList.class, l -> true);
    onEdt(() -> {
      // The name field is the text field outside the list, because the list's in-place editor is a
      // text field too; dept is stored as DEPT.
      find(dialog, JTextField.class, t -> t.getParent() != list).setText("dept");
      tool(dialog, "Read the attributes from the database").doClick();
      list.setSelectedIndex(0);
      tool(dialog, "Remove attribute").doClick();
      tool(dialog, "Add attribute").doClick();
      // Add attribute opens an editor inside the list, and the Enter key commits its text.
      JTextField editor = find(list, JTextField.class, t -> true);
      editor.setText("extra");
      editor.dispatchEvent(new KeyEvent(editor, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
      return null;
    });
    ok(dialog);
    RelvarNode relvar = (RelvarNode) selectedNode();
    assertEquals("DEPT", relvar.getName());
    // Removing the first attribute read for DEPT leaves DNAME, and the added attribute comes last
    // as EXTRA.
    assertEquals(List.of("DNAME", "EXTRA"), new ArrayList<String>(relvar.getAttributes()));
  }

  private static JButton tool(JDialog dialog, String toolTip) {
    // Finds a tool button by its tool tip, which is how each call below names the button it wants.
    return find(dialog, JButton.class, b -> toolTip.equals(b.getToolTipText()));
  }

  /** Types a value into a table cell's editor. */
  private static void edit(JTable table, int row, int column, String text) throws Exception {
    onEdt(() -> {
      table.editCellAt(row, column);
      JTextField editor = (JTextField) table.getEditorComponent();
      editor.setText(text);
      // stopCellEditing commits the typed text to the table model, as leaving the cell would.
      table.getCellEditor().stopCellEditing();
      return null;
    });
  }

  /** Presses the popup menu button and chooses from the menu it shows, of the given size. */
  private static void choose(JButton button, String item, int items) throws Exception {
    // The button's click shows the popup; checking the item count makes the menu's contents part
    // of the test.
    onEdt(() -> { button.doClick(); return null; });
    JPopupMenu menu = popup(button);
    assertEquals(items, menu.getComponentCount());
    onEdt(() -> {
      find(menu, JMenuItem.class, i -> item.equals(i.getText())).doClick();
      // The menu is hidden after the item's action so that it does not stay open for the next
      // step.
      menu.setVisible(false);
      return null;
    });
  }
}
