/*
 * Adds big-endian writes to a fresh zeroed array. Each write returns its byte count, so callers
 * can advance an index by it.
 */
package data;

/**
 * Font table bytes that can be written; values are stored big-endian, as font files hold them.
 */
public class WritableData extends ReadableData {

    /** size zeroed bytes. */
    public WritableData(int size) {
        super(new byte[size]);
    }

    /** Writes value as 4 bytes big-endian at index; returns 4. */
    public int writeInt(int index, int value) {
        // No bounds check of its own, so a write reaching past the end throws; 0x12345678 written
        // at 0 gives 12 34 56 78.
        array[index] = (byte) (value >> 24);
        array[index + 1] = (byte) (value >> 16);
        array[index + 2] = (byte) (value >> 8);
        array[index + 3] = (byte) value;
        return 4;
    }

    /** Writes the low 16 bits of value big-endian at index; returns 2. */
    public int writeShort(int index, int value) {
        // Bits above the low 16 are dropped, so 0x12345 writes 23 45.
        array[index] = (byte) (value >> 8);
        array[index + 1] = (byte) value;
        return 2;
    }
}
