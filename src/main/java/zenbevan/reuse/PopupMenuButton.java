package zenbevan.reuse;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPopupMenu;

/**
 * A button that shows a popup menu below itself when pressed.
 */
public class PopupMenuButton extends JButton {

  private JPopupMenu menu;

  /**
   * @param menu the menu shown when the button is pressed
   */
  public PopupMenuButton(JPopupMenu menu) {
    this.menu = menu;
    addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        PopupMenuButton.this.menu.show(PopupMenuButton.this, 0, getHeight());
      }
    });
  }

  /**
   * Replaces the menu shown when the button is pressed.
   *
   * @param menu the new menu
   */
  public void setMenu(JPopupMenu menu) {
    this.menu = menu;
  }
}
