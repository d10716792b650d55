/*
 * Tells whether a widget is active by passing it to WidgetLoader.checkVarConditions; the private
 * constructor leaves only the static method.
 */
package app.scene;

/** Whether a widget is in its active state (its script conditions hold), which picks its second text, colour and sprite. */
public final class WidgetState {

	private WidgetState() {
	}

	public static boolean isActive(Widget2 widget) {
		// The var conditions of an old-format widget; a new-format widget has none and is never
		// active.
		return WidgetLoader.checkVarConditions(widget);
	}
}
