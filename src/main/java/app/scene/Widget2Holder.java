/*
 * Holds the one tooltip component under the pointer as shared static state, null until set.
 */
package app.scene;

/** The tooltip component (type 8) the pointer rests on, whose ticks Client.tooltipTicks counts. */
public final class Widget2Holder {

	public static Widget2 tooltipWidget;

	private Widget2Holder() {
	}
}
