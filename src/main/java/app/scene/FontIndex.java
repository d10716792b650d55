/*
 * A static-only holder for one shared key; it cannot be instantiated.
 */
package app.scene;

/** Holds the key under which the font for the names over actors' heads sits in ClientState2.fontMap. */
public final class FontIndex {

	public static Object fontKey;

	private FontIndex() {
	}
}
