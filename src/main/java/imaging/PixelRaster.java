/*
 * Joins a layout and a store; both are fixed at construction and shared, not copied.
 */
package imaging;

/** An image's pixels: the store they live in and the layout that places them in rows. */
public class PixelRaster {
    public final PackedLayout layout;
    public final IntPixelStore store;

    public PixelRaster(PackedLayout layout, IntPixelStore store) {
        this.layout = layout;
        this.store = store;
    }
}
