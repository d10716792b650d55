/*
 * Holds the open menu's width as one shared int, 0 by default.
 */
package app.scene;

/** Width of the open menu. */
public final class MenuSize {

	public static int menuWidth;

	private MenuSize() {
	}
}
