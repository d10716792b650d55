/*
 * Converts between one-element int arrays and ARGB ints; without alpha the top byte is forced to
 * 0xff on both reads and writes, and with alpha the value passes through unchanged.
 */
package raster;

/**
 * Reads and writes pixels as packed ARGB ints (alpha in the top byte). A model without alpha
 * stores opaque pixels; a premultiplied model holds colour channels already scaled by alpha,
 * and getRGB and getDataElements keep that form.
 */
public class ColorModel {

    public final boolean hasAlpha;
    public final boolean isAlphaPremultiplied;

    public ColorModel(boolean hasAlpha, boolean isAlphaPremultiplied) {
        this.hasAlpha = hasAlpha;
        // A model without alpha is never premultiplied, whatever the caller asked for.
        this.isAlphaPremultiplied = hasAlpha && isAlphaPremultiplied;
    }

    /** The ARGB value of a pixel given as a one-element int array. */
    public int getRGB(Object pixel) {
        int value = ((int[]) pixel)[0];
        // Example: 0x00123456 in a model without alpha reads as 0xff123456.
        return hasAlpha ? value : value | 0xff000000;
    }

    /** The pixel for the ARGB value rgb, in pixel when it is given, in a new array otherwise. */
    public Object getDataElements(int rgb, Object pixel) {
        // Reusing pixel saves an allocation per pixel; anything other than an int[] throws
        // ClassCastException.
        int[] out = pixel == null ? new int[1] : (int[]) pixel;
        out[0] = hasAlpha ? rgb : rgb | 0xff000000;
        return out;
    }

    /** Whether this model can read raster: every raster here holds one packed int per pixel. */
    public boolean isCompatibleRaster(Raster raster) {
        return raster != null;
    }
}
