/*
 * Drives the main window as a user would, through the Gui helpers. Each test calls start, which
 * also brings up the shared Derby server, and stores the window in relAlg so the AfterEach hook
 * can dispose it. Actions go through press, or through events posted to the event thread, and
 * results are checked by polling with waitFor. The tests cover an argument that overrides a
 * connection setting, the save question on closing, printing scaled to a page, and the About
 * dialog.
 */
package zenbevan.relalg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static zenbevan.relalg.Gui.*;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import zenbevan.reuse.ConnectDialog;

/** Start, print, exit and about, from the main window. */
class MainWindowTest {
  /**
   * Each test assigns the window it started here, so that close can dispose it.
   */
  private RelAlg relAlg;

  /**
   * Disposing the window also disposes the windows it owns, so helpers that search every showing
   * window, such as showing and optionPane, do not find this test's dialogs later.
   */
  @AfterEach
  void close() throws Exception {
    onEdt(() -> { relAlg.dispose(); return null; });
  }

  @Test
  void argumentsOverrideConnectProperties() throws Exception {
    // The key=value argument is passed to main unchanged.
    relAlg = start("connect.host=dbhost");
    assertEquals("RelasJonsalgebra", relAlg.getTitle());
    ConnectDialog dialog = null;
    // Searching the windows the main window owns finds the connect dialog whether or not it is
    // showing.
    for (Window w : relAlg.getOwnedWindows()) {
      if (w instanceof ConnectDialog) dialog = (ConnectDialog) w;
    }
    assertEquals("dbhost", dialog.getHost());
    // The host combo box holding the value from the argument is expected to be disabled.
    assertFalse(find(dialog, JComboBox.class, c -> "dbhost".equals(c.getSelectedItem())).isEnabled());
  }

  @Test
  void closingAsksToSaveAndCancelKeepsRunning() throws Exception {
    relAlg = start();
    // Placing a node is a change, so closing has something to ask about.
    addNode(relAlg, "Selection", 100, 100);
    // invokeLater leaves the test thread free, so it can find and answer the question while the
    // closing handler waits for it.
    EventQueue.invokeLater(() -> relAlg.dispatchEvent(new WindowEvent(relAlg, WindowEvent.WINDOW_CLOSING)));
    JDialog question = optionPane();
    assertEquals("Save changes", question.getTitle());
    press(question, "Cancel");
    waitFor("question closed", () -> question.isShowing() ? null : true);
    assertTrue(relAlg.isShowing());
  }

  @Test
  void printScalesTheGraphToThePageThroughThePrintDialog() throws Exception {
    relAlg = start();
    Display display = addNode(relAlg, "Selection", 1600, 1600);
    PageFormat page = new PageFormat();
    Paper paper = new Paper();
    // The page is 200 by 200 from the origin, and the node at 1600,1600 lies far outside it. Ink
    // on the image therefore shows that print scaled the graph down to fit.
    paper.setImageableArea(0, 0, 200, 200);
    page.setPaper(paper);
    BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, 200, 200);
    assertEquals(Printable.PAGE_EXISTS, (int) onEdt(() -> display.print(g, page, 0)));
    // Only page index 0 exists, so the graph prints on one page.
    assertEquals(Printable.NO_SUCH_PAGE, (int) onEdt(() -> display.print(g, page, 1)));
    int inked = 0;
    for (int x = 0; x < 200; x++) {
      for (int y = 0; y < 200; y++) {
        if (image.getRGB(x, y) != Color.WHITE.getRGB()) inked++;
      }
    }
    assertTrue(inked > 0, "the node far down the canvas is scaled onto the page");

    // File > Print blocks the window and shows the Java print dialog, or its word that no
    // printer exists; closing it unblocks the window.
    press(relAlg, "Print...");
    waitFor("blocked", () -> relAlg.getGlassPane().isVisible() ? true : null);
    Window dialog = (Window) waitFor("print dialog", () -> {
      for (Window w : Window.getWindows()) {
        // java.awt.Dialog matches the print dialog as well as a JDialog that says no printer
        // exists.
        if (w instanceof java.awt.Dialog && w.isShowing()) return w;
      }
      return null;
    });
    // A WINDOW_CLOSING event on the event thread acts like the window's close box.
    onEdt(() -> { dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)); return null; });
    waitFor("unblocked", () -> relAlg.getGlassPane().isVisible() ? null : true);
  }

  @Test
  void aboutShowsVersionAndLicence() throws Exception {
    relAlg = start();
    press(relAlg, "About...");
    JDialog about = showing(AboutDialog.class);
    String text = onEdt(() -> find(about, JEditorPane.class, p -> true).getText());
    assertTrue(text.contains("RelasJonsalgebra 2.1"), text);
    assertTrue(text.contains("Copyright"), text);
    assertTrue(text.contains("GNU General Public License"), text);
    press(about, "Close");
    waitFor("about closed", () -> about.isShowing() ? null : true);
  }
}
