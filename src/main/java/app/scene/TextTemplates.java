package app.scene;

/** Fills the value placeholders of a widget's text from the widget's scripts. */
public final class TextTemplates {

	private TextTemplates() {
	}

	public static String interpolate(String text, Widget2 widget) {
		throw new UnsupportedOperationException("TODO ui");
	}
}
