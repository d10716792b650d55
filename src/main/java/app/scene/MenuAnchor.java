/*
 * Holds the open menu's left x coordinate as one shared int, 0 by default.
 */
package app.scene;

/** Left edge of the open menu. */
public final class MenuAnchor {

	public static int menuX;

	private MenuAnchor() {
	}
}
