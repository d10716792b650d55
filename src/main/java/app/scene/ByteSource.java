/*
 * Decodes the given bytes as UTF-8 once, when built, and keeps the same array uncopied beside the
 * resulting string.
 */
package app.scene;

import java.io.UnsupportedEncodingException;

/** Fetched text content (bytes decoded as UTF-8) for TextSource.parse. */
public final class ByteSource {

    public final byte[] data;
    public final String text;

    public ByteSource(byte[] data) throws UnsupportedEncodingException {
        this.data = data;
        this.text = new String(data, "UTF-8");
    }
}
