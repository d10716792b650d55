/*
 * One shared slot for the sprite that minimap painting targets.
 */
package app.scene;

/** Holds the sprite the minimap image is being painted into (512 pixels a row). */
public final class ColorBuffers {

	public static Sprite active;

	private ColorBuffers() {
	}
}
