/*
 * Base for world-map icons. Both positions are fixed at construction, and subclasses supply the
 * element id, icon size and label through the abstract getters.
 */
package app.scene;

/**
 * An icon placed on the world map: the map position it is drawn at (location) and the game
 * position it stands for (verticalSpec). The subclass supplies the element id, the icon's size
 * and the element's label.
 */
public abstract class WidgetBounds {

	public final PackedLocation location;

	public final PackedLocation verticalSpec;

	public WidgetBounds(PackedLocation location, PackedLocation verticalSpec) {
		this.location = location;
		this.verticalSpec = verticalSpec;
	}

	/** The map element id. */
	public abstract int getOffsetX();

	public abstract int getWidth();

	public abstract int getHeight();

	public abstract ServerEntry getOverlay();
}
