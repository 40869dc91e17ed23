package zenbevan.relalg.gui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A document that turns what is typed or inserted into upper case, as the names
 * of relvars and attributes are.
 */
class UpperCaseDocument extends PlainDocument {

    public void insertString(int offset, String s, AttributeSet a) throws BadLocationException {
        super.insertString(offset, s == null ? null : s.toUpperCase(), a);
    }
}
