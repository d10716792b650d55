/*
 * Holds one shared yaw value as a static field that any code reads and writes.
 */
package app.scene;

/** The yaw of the alternate camera set (ModelData.renderScene). */
public final class SceneCamera {

    public static int yaw;

    private SceneCamera() {
    }
}
