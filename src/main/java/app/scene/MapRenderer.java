/*
 * Holds one shared Sprite in a static field, null until something assigns it.
 */
package app.scene;

/** The minimap image of the loaded region (512 x 512), drawn rotated and masked by MinimapRenderer. */
public final class MapRenderer {

    public static Sprite instance;

    private MapRenderer() {
    }
}
