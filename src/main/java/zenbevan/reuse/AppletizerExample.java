package zenbevan.reuse;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Does the host's part for an {@link Appletizer}: hands it its parameters, puts it in a
 * window and starts it. Pressing its button opens the main window of RelasJonsalgebra.
 */
public final class AppletizerExample implements AppletStub {

  private final Map<String, String> parameters;

  private AppletizerExample(Map<String, String> parameters) {
    this.parameters = parameters;
  }

  public static void main(String[] args) {
    Map<String, String> parameters = new HashMap<String, String>();
    parameters.put("Appletizer.title", "Start RelasJonsalgebra");
    parameters.put("Appletizer.frameClass", "zenbevan.relalg.RelAlg");
    show(parameters);
  }

  /**
   * Shows an Appletizer with the given parameters in a window.
   *
   * @param parameters the applet's parameters
   * @return the started applet
   */
  static Appletizer show(Map<String, String> parameters) {
    final Appletizer applet = new Appletizer();
    applet.setStub(new AppletizerExample(parameters));
    final Frame frame = new Frame("Appletizer");
    frame.add(applet);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        applet.stop();
        frame.dispose();
      }
    });
    applet.init();
    applet.start();
    frame.pack();
    frame.setVisible(true);
    return applet;
  }

  // AppletStub implementation

  public String getParameter(String name) {
    return parameters.get(name);
  }

  public boolean isActive() {
    return true;
  }

  public URL getDocumentBase() {
    return null;
  }

  public URL getCodeBase() {
    return null;
  }

  public AppletContext getAppletContext() {
    return null;
  }

  public void appletResize(int width, int height) {
  }
}
