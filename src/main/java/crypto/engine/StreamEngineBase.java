/*
 * Subclasses share these fields. setKey fills engineState from the key and nonce,
 * generateKeyStream computes one 64-byte block from it, and resetCounter and advanceCounter set
 * which block of the stream comes next.
 */
package crypto.engine;

/**
 * Base of the 64-byte-block stream engines: holds the 16-word state, the 16-word key-stream block
 * and the round count. Subclasses fill the state from key and nonce, step the block counter and
 * compute each key-stream block.
 */
public abstract class StreamEngineBase {

    /** The constant words for a 256-bit key, as bytes. */
    public static final byte[] KEY32_CONSTANTS = {
            'e', 'x', 'p', 'a', 'n', 'd', ' ', '3', '2', '-', 'b', 'y', 't', 'e', ' ', 'k'};
    /** The constant words for a 128-bit key, as bytes. */
    public static final byte[] KEY16_CONSTANTS = {
            'e', 'x', 'p', 'a', 'n', 'd', ' ', '1', '6', '-', 'b', 'y', 't', 'e', ' ', 'k'};

    /**
     * Fixed at construction and read by subclasses when they compute each block.
     */
    public final int rounds;
    /**
     * Both arrays hold 16 words, which is 64 bytes, the size of one key-stream block; the
     * references are final, but their contents change.
     */
    public final int[] engineState = new int[16];
    public final int[] keyStream = new int[16];

    public StreamEngineBase(int rounds) {
        this.rounds = rounds;
    }

    public abstract String getAlgorithmName();

    public abstract void advanceCounter();

    public abstract void resetCounter();

    /** Loads key (or keeps the current one when null) and the nonce iv into the state. */
    public abstract void setKey(byte[] key, byte[] iv);

    /** Computes the key-stream block for the current state into output (64 bytes). */
    public abstract void generateKeyStream(byte[] output);
}
