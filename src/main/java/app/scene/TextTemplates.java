package app.scene;

/** Fills the value placeholders of a widget's text from the widget's scripts. */
public final class TextTemplates {

	private TextTemplates() {
	}

	public static String interpolate(String text, Widget2 widget) {
		// No file shows the placeholder syntax (FieldComparator.evaluateFormula gives the values).
		throw new UnsupportedOperationException("TODO ui");
	}
}
