/*
 * Shows the example applet with parameters for its button label, the frame class and a title. The
 * test then clicks the button through a dispatched action event and checks that a new RelAlg frame
 * shows with the title parameter. Frames that existed beforehand are excluded, and both frames are
 * disposed at the end.
 */
package zenbevan.reuse;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Button;
import java.awt.EventQueue;
import java.awt.Frame;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The example's applet opens the main window and hands it the applet's parameters. */
class AppletizerTest {

  @Test
  void buttonOpensTheFrameWithTheParameters() throws Exception {
    List<Frame> before = Arrays.asList(Frame.getFrames());
    Appletizer[] applet = new Appletizer[1];
    EventQueue.invokeAndWait(() -> applet[0] = AppletizerExample.show(Map.of(
        "Appletizer.title", "Start", "Appletizer.frameClass", "zenbevan.relalg.RelAlg", "title", "From the applet")));
    Button button = (Button) applet[0].getComponent(0);
    assertEquals("Start", button.getLabel());
    EventQueue.invokeAndWait(() -> button.dispatchEvent(
        new java.awt.event.ActionEvent(button, java.awt.event.ActionEvent.ACTION_PERFORMED, "Start")));
    // get throws if no new frame of that class is showing, which fails the test.
    Frame opened = Arrays.stream(Frame.getFrames()).filter(f -> !before.contains(f) && f.isShowing()
        && f.getClass().getName().equals("zenbevan.relalg.RelAlg")).findFirst().get();
    assertEquals("From the applet", opened.getTitle());
    EventQueue.invokeAndWait(() -> {
      // The applet sits in a frame of its own, which is disposed as well.
      opened.dispose();
      ((Frame) applet[0].getParent()).dispose();
    });
  }
}
