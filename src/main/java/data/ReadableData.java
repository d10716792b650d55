/*
 * Wraps the given array without copying it, so writes through a WritableData or through the
 * caller's own reference show everywhere.
 */
package data;

/**
 * The bytes of a font table, read by index.
 */
public class ReadableData {

    protected final byte[] array;

    public ReadableData(byte[] array) {
        this.array = array;
    }

    /** The number of bytes held. */
    public int length() {
        return array.length;
    }

    /** Copies every byte into target from index 0; returns the number copied. */
    public int copyTo(WritableData target) {
        // The target must hold at least length() bytes, or System.arraycopy throws; bytes past
        // that stay as they were.
        System.arraycopy(array, 0, target.array, 0, array.length);
        return array.length;
    }
}
