package zenbevan.reuse;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;
import javax.swing.RootPaneContainer;

/**
 * Blocks a window while a lengthy operation runs: the window shows a wait cursor and
 * takes no mouse or key input. Other windows, such as dialogs opened meanwhile, stay usable.
 * As a <code>Runnable</code> it unblocks the window, so it can be handed to
 * <code>EventQueue.invokeLater</code> when the operation ends.
 */
public final class WindowBlocker implements Runnable {

  /** The glass pane that swallows the input of the blocked window */
  private final JComponent glassPane = new JComponent() {};

  private Component oldGlassPane;
  private final RootPaneContainer window;

  /**
   * @param window the window to block
   */
  public WindowBlocker(RootPaneContainer window) {
    this.window = window;
    glassPane.setOpaque(false);
    glassPane.setFocusable(true);
    glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    // Listeners make the glass pane the target of the mouse events, which it then ignores.
    glassPane.addMouseListener(new MouseAdapter() {});
    glassPane.addMouseMotionListener(new MouseAdapter() {});
    // Consumed key events reach neither key bindings nor menu accelerators.
    glassPane.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) { e.consume(); }
      public void keyReleased(KeyEvent e) { e.consume(); }
      public void keyTyped(KeyEvent e) { e.consume(); }
    });
  }

  /**
   * Blocks or unblocks the window.
   *
   * @param blocked true to block the window, false to unblock it
   */
  public void setBlocked(boolean blocked) {
    if (blocked && oldGlassPane == null) {
      oldGlassPane = window.getGlassPane();
      window.setGlassPane(glassPane);
      glassPane.setVisible(true);
      glassPane.requestFocusInWindow();
    } else if (!blocked && oldGlassPane != null) {
      glassPane.setVisible(false);
      window.setGlassPane(oldGlassPane);
      oldGlassPane = null;
    }
  }

  /** Unblocks the window. */
  public void run() {
    setBlocked(false);
  }
}
