/*
 * An enum of three horizontal alignments, each with a numeric id returned through
 * Prioritized.getId. It also holds the static minimap dot sprites and a press handler for
 * components. drawOverlay acts only on text-field components and hands them to the script key
 * handler as its target.
 */
package app.scene;

/**
 * The horizontal alignment of a map element's label (read by id from its definition), with the
 * statics kept here: the minimap dot sprites and the item-container click hook.
 */
public enum Overlays implements Prioritized {

	HorizontalAlignment_left(0),
	HorizontalAlignment_right(1),
	HorizontalAlignment_centered(2);

	/** The minimap dot sprites, one per kind of dot (MinimapRenderer picks them). */
	public static Sprite[] mapDots;

	public final int id;

	Overlays(int id) {
		this.id = id;
	}

	@Override
	public int getId() {
		return this.id;
	}

	/**
	 * Called when a press starts at (x, y) inside a new-format component (MapRegion3): a text field
	 * (type 12) takes the keyboard focus; the press point goes to its editor through the pointer
	 * effect queue (ScriptEvents.tick).
	 */
	public static void drawOverlay(Widget2 widget, int x, int y) {
		// Any other component type, or a text field without a stateHolder, leaves the focus
		// unchanged.
		if (widget.type == 12 && widget.stateHolder != null) {
			ScriptEvents.keyHandler.setTarget(widget);
		}
	}
}
