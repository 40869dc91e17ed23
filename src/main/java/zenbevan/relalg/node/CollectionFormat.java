/*
 * The two format methods that return a string reset one static builder and return its contents.
 * The overload that takes a caller's builder appends to it without clearing, so FunctionNode can
 * join several lists into one text.
 */
package zenbevan.relalg.node;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Utility class for formatting collections as newline-separated text.
 * WARNING: This class is not thread-safe nor reentrant!
 */
class CollectionFormat {
	private static final StringBuilder buf = new StringBuilder();

	public static String format(Collection coll) {
		buf.setLength(0);
		format(buf, coll);
		return buf.toString();
	}

	public static String format(Map<String, String> renaming) {
		buf.setLength(0);
		for (Iterator<String> i = renaming.keySet().iterator(); i.hasNext();) {
			String attribute = i.next();
			// Each entry prints as key AS value, e.g. A AS B, with entries separated by newlines.
			buf.append(attribute).append(" AS ").append(renaming.get(attribute));
			if (i.hasNext())
				buf.append('\n');
		}
		return buf.toString();
	}

	public static void format(StringBuilder buf, Collection coll) {
		for (Iterator i = coll.iterator(); i.hasNext();) {
			buf.append(i.next());
			if (i.hasNext())
				buf.append('\n');
		}
	}
}
