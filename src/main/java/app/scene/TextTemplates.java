/*
 * Expands "%1" to "%9" in widget text into the decimal results of the widget's formulas, scanning
 * the text once.
 */
package app.scene;

/** Fills the value placeholders of a widget's text from the widget's scripts. */
public final class TextTemplates {

	private TextTemplates() {
	}

	/**
	 * The text with each placeholder "%1" to "%9" replaced by the value, in decimal, of the
	 * widget's formula 0 to 8 (FieldComparator.evaluateFormula: -2 where the widget has no such
	 * formula, -1 where it fails). No file fixes the syntax: a '%' and one digit 1-9, so "%10" is
	 * formula 0 followed by "0"; any other '%' stays as it is.
	 */
	public static String interpolate(String text, Widget2 widget) {
		// Text with no '%' comes back as the same object, with no copy.
		if (text.indexOf('%') < 0) {
			return text;
		}
		// Extra room because a value such as -2 can be as long as, or longer than, the
		// two-character placeholder it replaces.
		StringBuilder result = new StringBuilder(text.length() + 8);
		for (int i = 0; i < text.length(); ++i) {
			char c = text.charAt(i);
			// The bounds check keeps a trailing '%' literal. Example: "%3" maps the digit '3' to
			// formula index 2.
			if (c == '%' && i + 1 < text.length() && text.charAt(i + 1) >= '1' && text.charAt(i + 1) <= '9') {
				result.append(FieldComparator.evaluateFormula(widget, text.charAt(i + 1) - '1'));
				// Skips the digit so it is not appended as well.
				++i;
			} else {
				result.append(c);
			}
		}
		return result.toString();
	}
}
