/*
 * Reads and writes 32-bit ints as four little-endian bytes in a caller's array. T and f0 undo each
 * other: T(n, bs, 0) followed by f0(bs, 0) gives back n. Both need off through off + 3 to lie
 * inside the array, or an ArrayIndexOutOfBoundsException is thrown.
 */
package androidx.fragment.app;

/**
 * Shrinker-made byte packing helpers in little-endian order, as the stream engines use them.
 */
public final class u {

    private u() {
    }

    /** The int stored little-endian in bs[off..off+3]: bs[off] is the lowest byte. */
    public static int f0(byte[] bs, int off) {
        int n = bs[off] & 0xff;
        n |= (bs[off + 1] & 0xff) << 8;
        n |= (bs[off + 2] & 0xff) << 16;
        // The top byte needs no mask: its sign extension is shifted out past bit 31, so the result
        // matches a masked read.
        n |= bs[off + 3] << 24;
        return n;
    }

    /** Writes n little-endian into bs[off..off+3], lowest byte first. */
    public static void T(int n, byte[] bs, int off) {
        bs[off] = (byte) n;
        bs[off + 1] = (byte) (n >>> 8);
        bs[off + 2] = (byte) (n >>> 16);
        bs[off + 3] = (byte) (n >>> 24);
    }
}
