/*
 * Holds one static camera setting with no bounds applied.
 */
package app.scene;

/** Camera settings. */
public final class CameraConfig {

	/** Smoothing speed per 1000 of the camera's moves. */
	public static int speed;

	private CameraConfig() {
	}
}
