/*
 * Holds one shared template that player slots are reset to; it stays null until something assigns
 * it.
 */
package app.scene;

/** The value player slots are reset to. */
public final class TileFlag {

	public static PlayerTemplate DEFAULT;

	private TileFlag() {
	}
}
