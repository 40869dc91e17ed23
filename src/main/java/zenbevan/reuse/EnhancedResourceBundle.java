package zenbevan.reuse;

import java.util.ResourceBundle;

import javax.swing.KeyStroke;

/**
 * Wrapper for creating cross platform menu items from an resource bundle,
 * and for localizing its contents. A menus <code>resource.bundle</code>
 * file will typically contain entries like:
 *
 * <pre>
 * File = File
 * File.mnemonic = F
 * File.Save = Save
 * File.Save.accelerator = S
 * </pre>
 */
public final class EnhancedResourceBundle {

  /** The <code>ResourceBundle</code> stored in this wrapper */
  private final ResourceBundle bundle;

  public EnhancedResourceBundle(String name) {
    // This uses the default locale. A missing bundle throws MissingResourceException.
    this(ResourceBundle.getBundle(name));
  }

  /**
   * Wraps the <code>ResourceBundle</code> <code>bundle</code>.
   *
   * @param  bundle <code>ResourceBundle</code> to wrap.
   */
  public EnhancedResourceBundle(ResourceBundle bundle) {
    this.bundle = bundle;
  }

  /**
   * Gets a string for the given key from this resource bundle or one of its parents.
   *
   * @param  key the key for the desired string
   * @return the string for the given key
   */
  public String getString(final String key) {
    // A missing key throws MissingResourceException.
    return bundle.getString(key);
  }

  /**
   * Gets a KeyStroke with <code>Event.CTRL_MASK</code> from
   * the string <code>key + ".accelerator"</code>.
   *
   * @param key the key for the desired KeyStroke
   * @return the KeyStroke for the given key
   */
  public KeyStroke getAccelerator(final String key) {
    return getAccelerator(key, java.awt.Event.CTRL_MASK);
  }

  /**
   * Gets a KeyStroke from the string <code>key + ".accelerator"</code>.
   *
   * @param key the key for the desired KeyStroke
   * @param modifiers the modifier keys, e.g. <code>Event.CTRL_MASK</code>
   * @return the KeyStroke for the given key
   */
  public KeyStroke getAccelerator(final String key, final int modifiers) {
    final String string = bundle.getString(key + ".accelerator");
    // Only the first character is used. It widens to an int key code, so it should be an uppercase
    // letter or a digit, whose values equal the VK_ codes, e.g. 'S' is 83, VK_S. An empty value
    // throws.
    return KeyStroke.getKeyStroke(string.charAt(0), modifiers);
  }

  /**
   * Gets a mnemonic like <code>F</code> for the logical
   * <code>File</code> menu.
   *
   * @param  key the key for the desired menu.
   * @return the first character of the mnemonic string for the given key
   */
  public int getMnemonic(final String key) {
    // An empty mnemonic string throws StringIndexOutOfBoundsException.
    return bundle.getString(key + ".mnemonic").charAt(0);
  }

}
