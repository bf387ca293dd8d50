package telsaro.improcessing.gui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
<code>Document</code> used for the text fields corresponding
to double numbers.<br>
Checks if the content of the text field can be parsed
to a double value.
 */

class DoubleTextDocument extends PlainDocument {

  public void insertString(int offs, String str, AttributeSet a)
    throws BadLocationException {

    if (str == null) {
      return;
    }
    String oldString = getText(0, getLength());
    // Builds the text as it would look after insertion, so the check covers the whole field, not
    // just the inserted piece.
    String newString = oldString.substring(0, offs) + str
      + oldString.substring(offs);

    //Check if newString contains a valid double
    try {

      // A trailing 0 is appended so partial input such as "-", "1." or "1e" still parses and can
      // be typed; anything rejected is silently dropped.
      Double.parseDouble(newString+"0");
      super.insertString(offs, str, a);

    } catch (NumberFormatException e) {}

  }
}
