/*
 * Extracts the id part of a packed long scene tag.
 */
package app.scene;

/** Reads the parts of the scene tags that Navigator.packFlags builds. */
public final class LongUtil {

    private LongUtil() {
    }

    /** The id in bits 17 and up of a tag. */
    public static int unpackId(long tag) {
        // The unsigned shift fills the top with zeros and the mask keeps 32 bits, so 5L << 17 | 3
        // gives 5.
        return (int) (tag >>> 17 & 0xFFFFFFFFL);
    }
}
