/*
 * An empty class with only a public no-argument constructor; instances carry no state.
 */
package app.scene;

/**
 * One of the eight player menu option slots (Client.options); a world reset puts a fresh one in
 * each. The commit reads no member of it.
 */
public final class MenuOption {

	public MenuOption() {
	}
}
