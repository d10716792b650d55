/*
 * Stores the scene's base tile offset as two static coordinates; set writes both together.
 */
package app.scene;

/** The scene's base tile offset. */
public final class SceneOffset {

	public static int x;

	public static int y;

	private SceneOffset() {
	}

	public static void set(int x, int y) {
		SceneOffset.x = x;
		SceneOffset.y = y;
	}
}
