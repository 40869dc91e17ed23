/*
 * Gives static access to shared resources: icons cached by resource name, connection properties, a
 * lazily created localized bundle, line strokes, and colors from the look and feel.
 */
package zenbevan.relalg.resources;

import zenbevan.reuse.EnhancedResourceBundle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.UIManager;

public class Resources {

  private static final Stroke
    STROKE =  new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND),
    SELECTED_STROKE =  new BasicStroke(3, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);

  private static final Map<String, ImageIcon> icons = new HashMap<String, ImageIcon>();
  private static EnhancedResourceBundle bundle;

  public static ImageIcon getIcon(String name) {
    ImageIcon icon = icons.get(name);
    if (icon == null) {
      icon = new ImageIcon(Resources.class.getResource(name));
      // Later calls with the same name return the cached icon instead of loading it again.
      icons.put(name, icon);
    }
    return icon;
  }

  public static Properties getProperties(String[] arg) {
    final Properties props = new Properties();
    try (InputStream in = Resources.class.getResourceAsStream("connect.properties")) {
      // If loading fails, the error is printed and the properties hold only the values from the
      // arguments.
      props.load(in);
    } catch (Exception e) {
      e.printStackTrace();
    }
    for (String anArg : arg) {
      try {
        final StringTokenizer tokenizer = new StringTokenizer(anArg, "=");
        // "host=db" sets host to db, overriding the file. In "a=b=c" the value is b and c is
        // dropped. An argument with no '=' throws on the second nextToken, is printed and skipped.
        props.setProperty(tokenizer.nextToken(), tokenizer.nextToken());
      } catch (NoSuchElementException e) {
        e.printStackTrace();
      }
    }
    return props;
  }

  public static EnhancedResourceBundle getBundle() {
    if(bundle == null) {
      // Created on the first call and reused after that.
      bundle = new EnhancedResourceBundle("zenbevan.relalg.resources.relalg");
    }
    return bundle;
  }

  public static Stroke getStroke(boolean selected) {
    // Selected shapes are drawn 3 wide; others are drawn 1 wide.
    return selected ? SELECTED_STROKE : STROKE;
  }

  public static Color getForeground() {
    // UIManager.getColor returns null when the look and feel defines no color for the key.
    return UIManager.getColor("textText");
  }

  public static Color getBackground() {
    return UIManager.getColor("text");
  }

  public static Color getHoverBackground() {
    return UIManager.getColor("textHighlight");
  }

  /**
   * Sets a prototype cell value so the list does not measure every cell
   * @param jList the jlist to initialize
   */
  public static void initJList(JList jList) {
    jList.setPrototypeCellValue("En ganske lang String");
  }
}
