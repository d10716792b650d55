/*
 * Reads single bits back out of a packed long scene tag.
 */
package app.scene;

/** Tests on the scene tags that Navigator.packFlags builds. */
public final class ObjectFlags {

    private ObjectFlags() {
    }

    /** Bit 16 of the tag, the flag argument of packFlags. */
    public static boolean isFlagged(long tag) {
        // The unsigned shift comes before the mask, so a tag of 0x10000 gives true and 0xFFFF
        // gives false.
        return (tag >>> 16 & 1L) == 1L;
    }
}
