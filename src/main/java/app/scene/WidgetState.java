package app.scene;

/** Whether a widget is in its active state (its script conditions hold), which picks its second text, colour and sprite. */
public final class WidgetState {

	private WidgetState() {
	}

	public static boolean isActive(Widget2 widget) {
		throw new UnsupportedOperationException("TODO ui");
	}
}
