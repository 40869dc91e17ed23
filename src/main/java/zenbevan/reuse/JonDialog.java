package zenbevan.reuse;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Superclass for dialogs with a row of buttons at the bottom right. The buttons
 * are configured by invoking <code>addButton()</code>.
 */
public class JonDialog extends JDialog {
  private final JPanel contentPanel;
  private final JPanel buttonPanel;
  private final List<JButton> buttons = new ArrayList<JButton>(3);
  private final Listener listener = new Listener();

  /** Response from last invocation of ask, or 0 if not yet invoked */
  private int response;

  /**
   * Creates the dialog.
   *
   * @param parent a node belonging to the parent GUI hierarchy determined by
   *   <code>JOptionPane.getFrameForComponent(parent)</code>
   */
  public JonDialog(Component parent) {
    super(JOptionPane.getFrameForComponent(parent));
    Container c = getContentPane();
    c.setLayout(new BorderLayout());

    // A vertical gap of 17 separates the content from the button row.
    contentPanel = new JPanel(new BorderLayout(0,17));
    contentPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 11));
    c.add(contentPanel, BorderLayout.CENTER);

    final JPanel rightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
    contentPanel.add(rightPanel, BorderLayout.SOUTH);

    // A single-row grid gives all buttons the same width, with a gap of 11 between them.
    buttonPanel = new JPanel(new GridLayout(1, 0, 11, 0));
    rightPanel.add(buttonPanel);

    addWindowListener(listener);
    // ESC reaches the listener with a source that is not a button, so it closes with response 0.
    contentPanel.registerKeyboardAction(listener,
      KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
      JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
  }

  public void setContent(Component content) {
    contentPanel.add(content, BorderLayout.CENTER);
  }

  /**
   * Creates and adds a button to the <code>JonDialog</code>. The buttons are placed in
   * the order of insertion, so the first button added will be placed furthest to the
   * right. This is done to support the most common dialogs where CANCEL is placed
   * to the right of "OK".
   * The status to be returned by <code>getResponse()</code> will be the order of the
   * button placed from right, i.e the first button added (CANCEL) will have response
   * 0, OK has response 1.
   *
   * The last button added becomes the default button activated by ENTER; ESC closes
   * the dialog with response 0.
   *
   * @param title is the String to appear in the button
   * @return the created button
   */
  public JButton addButton(String title) {
    JButton b = new JButton(title);
    addButton(b);
    return b;
  }
  
  public void addButton(JButton button) {
    // Inserting at position 0 puts the newest button on the left, so the first added stays
    // furthest right.
    buttonPanel.add(button, 0);
    // The list index, not the screen position, is the response id.
    buttons.add(button);
    // Each added button replaces the default, so the last one added wins.
    getRootPane().setDefaultButton(button);
    button.addActionListener(listener);
  }
  
  /**
    * Shows the modal Dialog, waits for the user to press a button and then returns the id
    * of the button pressed as defined by the order of <code>addButton()</code>. If the
    * dialog is closed with the "X" in the window title, 0 is returned.
    *
    * @return the response (as described)
    */
  public int ask() {
    // Modal, so setVisible blocks until close(int) hides the dialog.
    setModal(true);
    setVisible(true);
    return getResponse();
  }

  /**
   * Returns the select button of last invocation of <code>ask()</code>.
   *
   * @return the button pressed in last invocation, 0 if not yet invoked
   */
  public int getResponse() {
    return response;
  }

  /**
   * Hides the dialog and records the index of the button in the order it was added.
   *
   * @param index the index/id of the button (see above).
   */
  protected void close(int index) {
    // Overrides that return without calling this keep the dialog open.
    setVisible(false);
    response = index;
  }

  private final class Listener extends WindowAdapter implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      int index = buttons.indexOf(e.getSource());
      // Sources that are not buttons, such as the ESC action, count as the first button.
      if (index == -1) {
        index = 0;
      }
      close(index);
    }

    public void windowClosing(WindowEvent e) {
      // Closing the window counts as the first button, normally Cancel.
      close(0);
    }
  }
}
