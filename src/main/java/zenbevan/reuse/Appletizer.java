package zenbevan.reuse;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * An <code>Applet</code> showing a single button that opens a <code>Frame</code>.
 * Parameters of the applet are passed to objects through their one-argument
 * <code>set</code> methods, see {@link #init(Applet, Object)}.
 *
 * The Appletizer itself reads the parameters <code>Appletizer.title</code> (the text
 * of the button, default "Start") and <code>Appletizer.frameClass</code> (the name of
 * the <code>Frame</code> subclass to instantiate when the button is pressed). The
 * parameters of the applet are also passed to the created frame.
 *
 * @see Applet
 */
public final class Appletizer extends Applet implements ActionListener {

  /** The start button */
  private Button button;

  /** Title of the button */
  private String title = "Start";

  /** The name of the class instantiated when the ActionListener is activated */
  private String frameClass;

  /**
   * Sets the title for the "Start" button.
   *
   * @param  t title for the "Start" button.
   */
  public void setTitle(String t) {
    title = t;
  }

  /**
   * This is the class instantiated when the button is pressed, must extend {@link Frame}.
   *
   * @param fc name of the class to instantiate. (Must be accessible)
   */
  public void setFrameClass(String fc) {
    frameClass = fc;
  }

  public void init() {
    // The applet's own parameters are read first, so that a configured title reaches the button
    // created below.
    init(this);
    button = new Button(title);
    if (frameClass == null) {
      // Without a frame class there is nothing to open, so the button stays disabled.
      button.setEnabled(false);
    }
    add(button);
    button.addActionListener(this);
  }

  public void actionPerformed(ActionEvent e) {
    // Disabling the button stops repeated presses while the frame is being built.
    button.setEnabled(false);
    final Cursor cursor = getCursor();
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try {
      // frameClass must name an accessible Frame subclass with a no-argument constructor.
      final Frame f = (Frame)Class.forName(frameClass).newInstance();
      // The frame's setters receive the parameters without the "Appletizer." prefix.
      init(this, f);
      f.setVisible(true);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    // This is reached even after a failure, because the catch above does not rethrow.
    button.setEnabled(true);
    setCursor(cursor);
  }

  /**
   * Reads parameters for the <code>Applet</code> and passes them to its own
   * <code>set</code> methods.
   *
   * @param a the <code>Applet</code> to analyze
   * @see #init(Applet, Object)
   */
  public static void init(Applet a) {
    init(a, a);
  }

  /**
   * Reads parameters for the <code>Applet applet</code> and passes them to the public
   * one-argument <code>set</code> methods of <code>object</code> that return nothing.
   * The parameter name is the method name without "set", starting in lower case,
   * e.g. the parameter "debug" is passed to <code>setDebug(boolean n)</code>.
   * For an <code>Appletizer</code> the name is preceded by "<code>Appletizer.</code>".
   * Primitive types, <code>String</code>, <code>Color</code> and types with a public
   * static <code>valueOf(String)</code> method are converted. A method
   * <code>setApplet(Applet)</code> receives the applet itself.
   *
   * @param applet the <code>Applet</code> to extract parameters from
   * @param object the <code>Object</code> gathering the parameters
   */
  public static void init(Applet applet, Object object) {

    // Collects the one-argument set methods by parameter name
    final Class objectClass = object.getClass();
    // getMethods() returns only public methods, including inherited ones.
    final Method[] methods = objectClass.getMethods();
    final Hashtable hash = new Hashtable();
    for (int i = 0; i < methods.length; ++i) {
      final String name = methods[i].getName();
      if (name.startsWith("set") && methods[i].getReturnType() == Void.TYPE &&
        methods[i].getParameterTypes().length == 1) {
        final StringBuffer buf = new StringBuffer();
        if (object instanceof Appletizer) {
          buf.append("Appletizer.");
        }
        // The "set" prefix is dropped and the next letter is lowercased, e.g. setFrameClass gives
        // "frameClass" and, for an Appletizer, "Appletizer.frameClass".
        buf.append(Character.toLowerCase(name.charAt(3)));
        buf.append(name.substring(4));
        // Overloaded setters share a key, so only one of them is kept.
        hash.put(buf.toString(), methods[i]);
      }
    }

    // Passes the value of each parameter to its set method
    final Enumeration names = hash.keys();
    // A single argument array is reused for every invocation.
    final Object[] value = new Object[1];
    String param, name;
    Method method;
    Class fieldType;
    while (names.hasMoreElements()) {
      try {
        name = (String)names.nextElement();
        method = (Method)hash.get(name);
        fieldType = method.getParameterTypes()[0];
        // setApplet(Applet) receives the applet itself, whether or not a parameter exists.
        if (name.equals("applet") && fieldType == Applet.class) {
          value[0] = applet;
          method.invoke(object, value);
          continue;
        }
        // A missing parameter leaves its setter uncalled.
        if ((param = applet.getParameter(name)) == null) {
          continue;
        }
        if (fieldType == Boolean.TYPE) {
          // Any text other than "true", in any case, gives false.
          value[0] = Boolean.valueOf(param);
        } else if (fieldType == Byte.TYPE) {
          value[0] = Byte.valueOf(param);
        } else if (fieldType == Character.TYPE) {
          // Only the first character is used. An empty value throws, and the parameter is skipped.
          value[0] = new Character(param.charAt(0));
        } else if (fieldType == Double.TYPE) {
          value[0] = Double.valueOf(param);
        } else if (fieldType == Float.TYPE) {
          value[0] = Float.valueOf(param);
        } else if (fieldType == Integer.TYPE) {
          // A malformed number throws NumberFormatException, which is printed, and the setter is
          // not called.
          value[0] = Integer.valueOf(param);
        } else if (fieldType == Long.TYPE) {
          value[0] = Long.valueOf(param);
        } else if (fieldType == Short.TYPE) {
          value[0] = Short.valueOf(param);
        } else if (fieldType == String.class) {
          value[0] = param;
        } else if (fieldType == Color.class) {
          // Color.decode accepts forms such as "#FF0000", "0xFF0000" or a decimal number.
          value[0] = Color.decode(param);
        } else {
          // Try to find a static valueOf(String) method
          try {
            final Method valueOf = fieldType.getMethod("valueOf", new Class[] { String.class });
            // An instance valueOf is treated like a missing one.
            if (!Modifier.isStatic(valueOf.getModifiers())) {
              throw new NoSuchMethodException();
            }
            value[0] = valueOf.invoke(null, new Object[] { param });
          } catch (NoSuchMethodException e) {
            final StringBuffer buf = new StringBuffer(256);
            buf.append("I don't know how to convert the value \"").append(param);
            buf.append("\" of parameter \"").append(name);
            buf.append("\" to an instance of ").append(fieldType);
            buf.append(". I need the method public static ");
            buf.append(fieldType.getName());
            buf.append(" valueOf(").append(String.class.getName());
            buf.append(") in ").append(fieldType).append(" to make it work.");
            System.err.println(buf);
            // A parameter without a conversion is skipped without calling its setter.
            continue;
          }
        }
        method.invoke(object, value);
      } catch (InvocationTargetException ite) {
        // The exception thrown by the setter is unwrapped, so its own trace is printed.
        ite.getTargetException().printStackTrace();
      } catch (Exception e) {
        // A failure affects only this parameter, and the loop goes on with the rest.
        e.printStackTrace();
      }
    }
  }

}
