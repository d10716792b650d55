/*
 * Describes a packed format by its bit count and three channel masks, which the caller gives and
 * nothing checks.
 */
package imaging;

/** A packed pixel format: the bits per pixel and the red, green and blue masks. Pixels are carried in ints. */
public class PixelFormat {
    /** How pixels are carried: always in ints here. */
    public static final int TYPE_INT = 3;

    public final int bits;
    /**
     * Set by the field initializer, so every instance reports TYPE_INT whatever its bits.
     */
    public final int transferType = TYPE_INT;
    /** Red, green and blue masks, in that order. */
    public final int[] masks;

    public PixelFormat(int bits, int redMask, int greenMask, int blueMask) {
        this.bits = bits;
        this.masks = new int[] {redMask, greenMask, blueMask};
    }
}
