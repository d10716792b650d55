package app.scene;

/** Pointer input over the 3D viewport component (content type 1337). */
public final class ViewportInput {

    /** Handles the pointer at (x, y) over the viewport drawn at (left, top). */
    public static void handlePointer(int x, int y, int left, int top) {
        // The viewport's menu entries: walk here (relative to the viewport) and the options of
        // what the scene picked under the pointer.
        TileInteraction.addTileMenuOptions(x, y, left, top);
        // The pointer is over the 3D view this tick: a drag here turns the camera.
        ClientState2.interactive = true;
    }
}
