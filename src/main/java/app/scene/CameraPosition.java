/*
 * Holds one static coordinate, which nothing here bounds or resets.
 */
package app.scene;

/** The height (y) of the scene camera, in fine units; its x and z are NetConfig.sequence and MinimapRenderer.flags. */
public final class CameraPosition {

    public static int y;

    private CameraPosition() {
    }
}
