package zenbevan.reuse;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

/**
 * A <code>FocusListener</code> that selects all the text of a text field, or of the
 * editor of a combo box, when it gains focus, so that typing replaces it.
 */
public final class TextFocus extends FocusAdapter {

  private static final TextFocus INSTANCE = new TextFocus();

  /**
   * @return the one shared instance
   */
  public static TextFocus getInstance() {
    return INSTANCE;
  }

  private TextFocus() {
  }

  public void focusGained(FocusEvent e) {
    Object source = e.getSource();
    if (source instanceof JComboBox) {
      source = ((JComboBox)source).getEditor().getEditorComponent();
    }
    if (source instanceof JTextComponent) {
      ((JTextComponent)source).selectAll();
    }
  }
}
