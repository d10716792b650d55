/*
 * A single static entry point that passes the list and parent id to HitMarkerSprites.redrawLayer,
 * along with the current frame size and false.
 */
package app.scene;

/** Lays out a component tree (positions and sizes from the parent's size). */
public final class EntryLayout {

    private EntryLayout() {
    }

    /** Lays out the components of the list whose parent is parentId (-1 for the roots). */
    public static void apply(Widget2[] components, int parentId) {
        // The roots take the size of the frame being drawn.
        HitMarkerSprites.redrawLayer(components, parentId, RegionType.width, Viewport.height, false);
    }
}
