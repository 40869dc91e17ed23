/*
 * Runs relational expressions against the test database through the GUI and checks the result
 * window: the row count in its title, sorting by a clicked column header with its arrow icon,
 * where nulls are placed, and cancelling a long fetch from the progress dialog. Each test sets
 * relAlg, which close disposes afterwards together with any result window, and each test creates
 * and drops the tables it needs. placeRelvar and execute are shared steps: the first puts a chosen
 * relation on the canvas, the second selects a node and runs it.
 */
package zenbevan.relalg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static zenbevan.relalg.Gui.*;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import zenbevan.relalg.resources.Resources;
import zenbevan.reuse.ProgressDialog;

/** Executing the selected expression and the result window. */
class ExecuteTest {
  private RelAlg relAlg;

  @AfterEach
  void close() throws Exception {
    // Result windows are hidden here as well, so none is left showing for the next test.
    onEdt(() -> {
      relAlg.dispose();
      for (Window w : Window.getWindows()) {
        if (w instanceof ResultWindow) w.setVisible(false);
      }
      return null;
    });
  }

  /** Chooses a relation from the relvar button's menu and places it on the canvas. */
  static Display placeRelvar(RelAlg relAlg, String name, int x, int y) throws Exception {
    RelvarButton button = find(relAlg.getContentPane(), RelvarButton.class, b -> true);
    // Choosing the item and then clicking the canvas places the relation at that point, where
    // execute later clicks to select it.
    mouse(button, MouseEvent.MOUSE_PRESSED, 5, 5, 1);
    JPopupMenu menu = popup(button);
    onEdt(() -> { find(menu, JMenuItem.class, t -> name.equals(t.getText())).doClick(); return null; });
    Display display = find(relAlg.getContentPane(), Display.class, d -> true);
    click(display, x, y, 1);
    return display;
  }

  /** Selects the node at the given point and presses the tool bar's Execute button. */
  static void execute(RelAlg relAlg, Display display, int x, int y) throws Exception {
    click(display, x, y, 1);
    // The Execute button is found by the class of its action, and waitFor covers the time until
    // the selection enables it.
    JButton execute = find(relAlg.getContentPane(), JButton.class,
                           b -> b.getAction() instanceof DatabaseManager.ExecuteAction);
    waitFor("execute enabled", () -> execute.isEnabled() ? true : null);
    onEdt(() -> { execute.doClick(); return null; });
  }

  private static List<Object> column(JTable table, int column) {
    List<Object> values = new ArrayList<Object>();
    // Values are read in view order, so after a sort they come back sorted.
    for (int row = 0; row < table.getRowCount(); row++) values.add(table.getValueAt(row, column));
    return values;
  }

  private static void clickHeader(JTable table, int column) throws Exception {
    onEdt(() -> {
      // The click lands 2 pixels inside the column's header cell, so it targets that column and
      // not the one before it.
      int x = table.getTableHeader().getHeaderRect(column).x + 2;
      table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED,
          System.currentTimeMillis(), 0, x, 2, 1, false, MouseEvent.BUTTON1));
      return null;
    });
  }

  @Test
  void executeShowsRowsSortedByClickedHeader() throws Exception {
    relAlg = start();
    connect(relAlg);
    Display display = placeRelvar(relAlg, "EMP", 100, 100);
    execute(relAlg, display, 100, 100);
    ResultWindow result = showing(ResultWindow.class);
    // The title carries the row count, so Result - 3 means all three EMP rows have arrived.
    waitFor("rows", () -> result.getTitle().equals("Result - 3") ? true : null);
    JTable table = find(result.getContentPane(), JTable.class, t -> true);

    clickHeader(table, 2);
    // Ascending order on DNO puts 10 and 20 first and the null row last, shown as the text null,
    // and the header shows Up16.gif; a second click sorts in descending order, yet the null stays
    // last.
    assertEquals(List.of(10, 20, "null"), onEdt(() -> column(table, 2)));
    Component header = onEdt(() -> table.getColumnModel().getColumn(2).getHeaderRenderer()
        .getTableCellRendererComponent(table, "DNO", false, false, -1, 2));
    assertEquals(Resources.getIcon("Up16.gif"), ((JLabel) header).getIcon());
    clickHeader(table, 2);
    assertEquals(List.of(20, 10, "null"), onEdt(() -> column(table, 2)));

    // Database > Show result window brings it back
    onEdt(() -> { result.setVisible(false); return null; });
    press(relAlg, "Show result window");
    waitFor("result window", () -> result.isShowing() ? true : null);
  }

  /** Rows whose sort column is null keep their order, as rows with equal values do. */
  @Test
  void sortKeepsTheOrderOfNulls() throws Exception {
    relAlg = start();
    // Rows 0 to 31: even IDs, 0 included, get a null N and odd IDs get N equal to the ID, so 16
    // rows are null.
    StringBuilder insert = new StringBuilder("INSERT INTO HALF VALUES (0, NULL)");
    for (int i = 1; i < 32; i++) insert.append(", (").append(i).append(i % 2 == 0 ? ", NULL)" : ", " + i + ")");
    sql("CREATE TABLE HALF (ID INT, N INT)", insert.toString());
    try {
      connect(relAlg);
      execute(relAlg, placeRelvar(relAlg, "HALF", 100, 100), 100, 100);
      ResultWindow result = showing(ResultWindow.class);
      waitFor("rows", () -> result.getTitle().equals("Result - 32") ? true : null);
      JTable table = find(result.getContentPane(), JTable.class, t -> true);
      // Keeping only the even IDs records the null rows in their order before the sort.
      List<Object> nulls = onEdt(() -> column(table, 0));
      nulls.removeIf(id -> (Integer) id % 2 == 1);
      clickHeader(table, 1);
      // Sorting by N puts the 16 non-null rows at view rows 0 to 15, so the null rows must fill
      // rows 16 to 31 in that same order.
      assertEquals(nulls, onEdt(() -> column(table, 0)).subList(16, 32));
    } finally {
      sql("DROP TABLE HALF");
    }
  }

  @Test
  void cancelStopsFetchingRows() throws Exception {
    relAlg = start();
    // NUMBERS cross-joins five copies of ten digits, giving 10^5 = 100000 rows, so the fetch lasts
    // long enough to be cancelled.
    sql("CREATE TABLE DIGIT (D INT)", "INSERT INTO DIGIT VALUES (0), (1), (2), (3), (4), (5), (6), (7), (8), (9)",
        "CREATE VIEW NUMBERS AS SELECT A.D AS D1, B.D AS D2, C.D AS D3, E.D AS D4, F.D AS D5"
        + " FROM DIGIT A, DIGIT B, DIGIT C, DIGIT E, DIGIT F");
    try {
      connect(relAlg);
      Display display = placeRelvar(relAlg, "NUMBERS", 100, 100);
      execute(relAlg, display, 100, 100);
      ProgressDialog progress = showing(ProgressDialog.class);
      press(progress, "Cancel");
      // The result window still opens with the rows fetched so far; fewer than 100000 shows that
      // the fetch stopped early.
      ResultWindow result = showing(ResultWindow.class);
      int rows = onEdt(() -> find(result.getContentPane(), JTable.class, t -> true).getRowCount());
      assertTrue(rows < 100000, rows + " rows");
      assertFalse(progress.isShowing());
    } finally {
      // The view is dropped before the table it reads from.
      sql("DROP VIEW NUMBERS", "DROP TABLE DIGIT");
    }
  }
}
