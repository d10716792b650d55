/*
 * Holds one shared ClippedBlitter in a static field, null until assigned.
 */
package app.scene;

/** Holds the font the names over actors' heads are measured with. */
public final class OverlayFonts {

	public static ClippedBlitter nameFont;

	private OverlayFonts() {
	}
}
