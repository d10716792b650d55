package app.scene;

/** The widget whose tooltip is showing. */
public final class Widget2Holder {

	public static Widget2 tooltipWidget;

	private Widget2Holder() {
	}
}
