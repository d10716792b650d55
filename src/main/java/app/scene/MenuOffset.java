/*
 * Holds the open menu's top y coordinate as one shared int, 0 by default.
 */
package app.scene;

/** Top edge of the open menu. */
public final class MenuOffset {

	public static int menuY;

	private MenuOffset() {
	}
}
