/*
 * Holds the camera yaw as a bare static int, unchecked.
 */
package app.scene;

/** The camera's current state. */
public final class CameraState {

	public static int yaw;

	private CameraState() {
	}
}
