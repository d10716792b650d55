/*
 * Holds one static sprite used for the minimap marker; nothing here loads or draws it.
 */
package app.scene;

/** Session sprites: the minimap marker drawn at the camera angle. */
public final class Session {

	public static Sprite defaultPalette;

	private Session() {
	}
}
