/*
 * Holds the open menu's height as one shared int, 0 by default.
 */
package app.scene;

/** Height of the open menu. */
public final class MenuExtent {

	public static int menuHeight;

	private MenuExtent() {
	}
}
