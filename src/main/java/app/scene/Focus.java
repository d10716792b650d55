/*
 * Holds one static flag and no behaviour; the private constructor blocks instances.
 */
package app.scene;

/** Whether the game view has the input focus. */
public final class Focus {

	public static boolean hasFocus;

	private Focus() {
	}
}
