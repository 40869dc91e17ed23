package zenbevan.relalg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static zenbevan.relalg.Gui.*;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** File > New, Open, Save As, and the title that shows the file. */
class FileTest {

  /** Chooses the file in the file chooser that shows. */
  private static void choose(File file) throws Exception {
    JFileChooser chooser = (JFileChooser) waitFor("file chooser", () -> {
      for (Window w : Window.getWindows()) {
        JFileChooser c = w.isShowing() ? find(w, JFileChooser.class, f -> true) : null;
        if (c != null) return c;
      }
      return null;
    });
    onEdt(() -> {
      chooser.setSelectedFile(file);
      chooser.approveSelection();
      return null;
    });
  }

  /** Tells, on the event thread, whether Execute is enabled: a node is selected that can run. */
  private static boolean executable(RelAlg relAlg) {
    return find(relAlg.getContentPane(), JButton.class,
                b -> b.getAction() instanceof DatabaseManager.ExecuteAction).isEnabled();
  }

  @Test
  void saveNewAndOpenAgain(@TempDir Path dir) throws Exception {
    RelAlg relAlg = start();
    connect(relAlg);
    Display display = ExecuteTest.placeRelvar(relAlg, "EMP", 100, 60);
    addNode(relAlg, "Selection", 200, 250);
    drag(display, 100, 60, 200, 180);

    // Save As adds .json when no extension is given
    press(relAlg, "Save As...");
    choose(dir.resolve("graph").toFile());
    File file = dir.resolve("graph.json").toFile();
    waitFor("saved", () -> file.exists() ? true : null);
    assertEquals("graph.json - ola - RelasJonsalgebra", relAlg.getTitle());
    JSONObject saved = new JSONObject(Files.readString(file.toPath()));
    assertEquals(USER, saved.getJSONObject("database").getString("user"));
    assertEquals("Select(Relvar)", DrawingTest.graph(display));

    // a change marks the title; saving over the file asks first
    addNode(relAlg, "Projection", 300, 100);
    assertEquals("graph.json* - ola - RelasJonsalgebra", relAlg.getTitle());
    press(relAlg, "Save As...");
    choose(file);
    JDialog overwrite = optionPane();
    assertEquals("Overwrite file", overwrite.getTitle());
    press(overwrite, "No");
    waitFor("not saved", () -> overwrite.isShowing() ? null : true);
    assertEquals("graph.json* - ola - RelasJonsalgebra", relAlg.getTitle());

    // New asks to save the changes, and leaves nothing selected
    click(display, 200, 180, 1);
    assertTrue(onEdt(() -> executable(relAlg)));
    press(relAlg, "New");
    JDialog save = optionPane();
    press(save, "No");
    waitFor("new graph", () -> display.encode() == null ? true : null);
    assertFalse(onEdt(() -> executable(relAlg)));
    assertEquals("ola - RelasJonsalgebra", relAlg.getTitle());
    press(relAlg, "Save As...");
    choose(dir.resolve("empty.json").toFile());
    waitFor("empty saved", () -> relAlg.getTitle().equals("empty.json - ola - RelasJonsalgebra") ? true : null);

    // Open rebuilds the graph and reconnects, asking for the password
    press(relAlg, "Disconnect");
    press(relAlg, "Open...");
    choose(file);
    fillConnectDialog(PASSWORD);
    waitFor("reconnected", () -> relAlg.getTitle().equals("graph.json - ola - RelasJonsalgebra") ? true : null);
    assertEquals("Select(Relvar)", DrawingTest.graph(display));

    // deleting a node is a change, and closing the question that New asks keeps the graph
    click(display, 200, 250, 1);
    DrawingTest.pressDelete(display);
    assertEquals("graph.json* - ola - RelasJonsalgebra", relAlg.getTitle());
    press(relAlg, "New");
    JDialog question = optionPane();
    onEdt(() -> { question.dispatchEvent(new WindowEvent(question, WindowEvent.WINDOW_CLOSING)); return null; });
    waitFor("question closed", () -> question.isShowing() ? null : true);
    assertEquals("Relvar", DrawingTest.graph(display));
    assertEquals("graph.json* - ola - RelasJonsalgebra", relAlg.getTitle());

    // an empty graph opens as well, and the node selected before is gone
    click(display, 200, 180, 1);
    waitFor("executable", () -> executable(relAlg) ? true : null);
    press(relAlg, "Open...");
    press(optionPane(), "No");
    choose(dir.resolve("empty.json").toFile());
    fillConnectDialog(PASSWORD);
    waitFor("empty opened", () -> relAlg.getTitle().equals("empty.json - ola - RelasJonsalgebra") ? true : null);
    assertEquals("", DrawingTest.graph(display));
    assertFalse(onEdt(() -> executable(relAlg)));

    // a file whose nodes can't be read is refused with a message
    Files.writeString(dir.resolve("bad.json"), "{\"algebra\":[{\"x\":1}]}");
    press(relAlg, "Open...");
    choose(dir.resolve("bad.json").toFile());
    JDialog error = optionPane();
    assertEquals("File error", error.getTitle());
    press(error, "OK");
    assertEquals("empty.json - ola - RelasJonsalgebra", relAlg.getTitle());
    onEdt(() -> { relAlg.dispose(); return null; });
  }
}
