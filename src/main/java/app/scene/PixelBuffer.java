/*
 * Holds an int pixel array: a fresh 4096 entries, or the caller's array itself.
 */
package app.scene;

@mapping.MemberAlias("ju")
public final class PixelBuffer {
    @mapping.MemberAlias("ah")
    public final int[] pixels;

    public PixelBuffer() {
        this.pixels = new int[4096];
    }

    public PixelBuffer(int[] pixels) {
        this.pixels = pixels;
    }
}
