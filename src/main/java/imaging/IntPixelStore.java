/*
 * Keeps the array itself, so every holder of this store sees the same pixels.
 */
package imaging;

/** The int array an image's pixels live in, with the number of elements in use. */
public class IntPixelStore {
    public final int[] data;
    public final int size;

    public IntPixelStore(int[] data, int size) {
        this.data = data;
        this.size = size;
    }
}
