package app.scene;

/** Overlay ids of the scene being built, per level, x and y (the low 15 bits hold the id; 0 is none). */
public final class OverlayGrid {

	public static short[][][] tileHeights;

	private OverlayGrid() {
	}
}
