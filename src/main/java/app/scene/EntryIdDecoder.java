/*
 * Forwards the tag to PackedKeys.unpackFileId, so any change to how the id is extracted belongs
 * there.
 */
package app.scene;

/**
 * Reads the id part of a scene entry tag (bits 0-6 tile x, 7-13 tile y, 14-15 kind; the id sits
 * above those).
 */
public final class EntryIdDecoder {

    public static int decode(long tag) {
        return PackedKeys.unpackFileId(tag);
    }
}
