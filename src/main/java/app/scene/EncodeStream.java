/*
 * A plain mutable holder that records write into. Beyond measure it has no logic, and nothing here
 * keeps cache in step with entries.
 */
package app.scene;

import java.util.ArrayList;

/**
 * The target that Definition records apply to: a list of entries (ModelEntry), a cache that is
 * dropped when the entries change, and the text and offsets ColourTag sets.
 */
@Obfuscation.MemberAlias("gn")
public class EncodeStream {

    public String text;
    public byte offsetX;
    public byte offsetY;
    public ArrayList entries = new ArrayList();
    public int[] cache;

    public EncodeStream() {
    }

    /** The bytes ByteReader.writeString takes for value: one per character plus the terminator. */
    public static int measure(String value) {
        // Example: "abc" measures 4. The count is in characters, so it equals the byte count only
        // for one-byte characters.
        return value.length() + 1;
    }
}
