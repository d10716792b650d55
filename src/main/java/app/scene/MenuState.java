/*
 * Resets the open menu by zeroing the shared option count held in ClientState2.
 */
package app.scene;

/** The state of the open menu. */
public final class MenuState {

	/** Clears the menu state before the menu is rebuilt with a single Cancel entry. */
	public static void clear() {
		ClientState2.menuOptionsCount = 0;
	}
}
