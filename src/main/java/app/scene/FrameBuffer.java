/*
 * Holds the one shared frame raster in a static field; the class cannot be instantiated.
 */
package app.scene;

/**
 * The frame raster: GameLoop creates it and draws each frame into it, BoxStyle draws the status
 * box into it, and LunaActivity copies its pixels to the screen.
 */
public final class FrameBuffer {

    public static RasterBuffer current;

    private FrameBuffer() {
    }
}
