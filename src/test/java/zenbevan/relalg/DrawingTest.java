package zenbevan.relalg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static zenbevan.relalg.Gui.*;

import java.awt.event.KeyEvent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** Placing, moving, connecting, disconnecting and deleting nodes on the canvas. */
class DrawingTest {

  /** Describes the graph's roots, with their inputs in brackets, e.g. "Select(Relvar)". */
  static String graph(Display display) throws Exception {
    return onEdt(() -> describe(display.encode()));
  }

  private static String describe(JSONArray nodes) {
    StringBuilder buf = new StringBuilder();
    for (int i = 0; nodes != null && i < nodes.length(); i++) {
      JSONObject node = nodes.getJSONObject(i);
      buf.append(i > 0 ? " " : "").append(node.getString("node"));
      if (node.has("input")) buf.append('(').append(describe(node.getJSONArray("input"))).append(')');
    }
    return buf.toString();
  }

  /** Presses the Delete key over the canvas, which deletes the selected node. */
  static void pressDelete(Display display) throws Exception {
    onEdt(() -> {
      display.dispatchEvent(new KeyEvent(display, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                                         KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
      return null;
    });
  }

  @Test
  void drawConnectAndDelete() throws Exception {
    RelAlg relAlg = start();
    Display display = addNode(relAlg, "Selection", 200, 250);
    addNode(relAlg, "Relvar", 100, 60);
    assertEquals("Select Relvar", graph(display));

    // dragging the relvar so that its arrow points at the selection makes it the input
    drag(display, 100, 60, 200, 180);
    assertEquals("Select(Relvar)", graph(display));

    // dragging the arrow away disconnects it, dragging it back connects it again
    drag(display, 200, 222, 300, 400);
    assertEquals("Select Relvar", graph(display));
    drag(display, 300, 400, 200, 248);
    assertEquals("Select(Relvar)", graph(display));

    // Delete removes the selected node, and the popup menu's Delete all clears the canvas
    click(display, 200, 248, 1);
    pressDelete(display);
    assertEquals("Relvar", graph(display));
    click(display, 200, 180, 3);
    press(relAlg, "Delete all");
    waitFor("canvas cleared", () -> display.encode() == null ? true : null);
    onEdt(() -> { relAlg.dispose(); return null; });
  }

  @Test
  void eachToolBarButtonPlacesItsNode() throws Exception {
    RelAlg relAlg = start();
    String[] toolTips = {"Relvar", "Selection", "Projection", "Extension", "Function and grouping", "Renaming",
        "Join", "Semijoin", "Antijoin", "Inner union", "Union", "Intersection", "Difference", "Cartesian product",
        "Theta join"};
    Display display = null;
    for (int i = 0; i < toolTips.length; i++) display = addNode(relAlg, toolTips[i], 60 + 90 * i, 60);
    assertEquals("Relvar Select Project Extend Function Rename Join Semijoin Antijoin InnerUnion Union Intersect"
        + " Minus Times Thetajoin", graph(display));
    onEdt(() -> { relAlg.dispose(); return null; });
  }
}
