/*
 * A single static slot for the cursor sprite, null until one is assigned.
 */
package app.scene;

/** The custom mouse cursor sprite, dropped when the world is reset. */
public final class CursorState {

	public static Sprite sprite;

	private CursorState() {
	}
}
