/*
 * Abstract base whose subclasses return bytes from getBytes; it also holds a static Sprite array.
 */
package app.scene;

@Obfuscation(alias = "np")
public abstract class Tile {

	@Obfuscation(alias = "kn", descriptor = "[Luz;")
	public static Sprite[] sceneTiles;

	public Tile() {
	}

	@Obfuscation(alias = "ar", descriptor = "(B)[B")
	public abstract byte[] getBytes();
}
