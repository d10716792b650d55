package crypto.engine;

/**
 * Base of the 64-byte-block stream engines: holds the 16-word state, the 16-word key-stream block
 * and the round count, and runs the key stream over data. Subclasses fill the state from key and
 * nonce, step the block counter and compute each key-stream block.
 */
public abstract class StreamEngineBase {

    /** The constant words for a 256-bit key, as bytes. */
    public static final byte[] KEY32_CONSTANTS = {
            'e', 'x', 'p', 'a', 'n', 'd', ' ', '3', '2', '-', 'b', 'y', 't', 'e', ' ', 'k'};
    /** The constant words for a 128-bit key, as bytes. */
    public static final byte[] KEY16_CONSTANTS = {
            'e', 'x', 'p', 'a', 'n', 'd', ' ', '1', '6', '-', 'b', 'y', 't', 'e', ' ', 'k'};

    public final int rounds;
    public final int[] engineState = new int[16];
    public final int[] keyStream = new int[16];

    /** The current key-stream block as bytes, and the next unused byte in it. */
    private final byte[] keyStreamBytes = new byte[64];
    private int index = 0;
    private boolean initialised = false;

    public StreamEngineBase(int rounds) {
        if (rounds <= 0 || (rounds & 1) != 0) {
            throw new IllegalArgumentException("'rounds' must be a positive, even number");
        }
        this.rounds = rounds;
    }

    public abstract String getAlgorithmName();

    public abstract void advanceCounter();

    public abstract void resetCounter();

    /** Loads key (or keeps the current one when null) and the nonce iv into the state. */
    public abstract void setKey(byte[] key, byte[] iv);

    /** Computes the key-stream block for the current state into output (64 bytes). */
    public abstract void generateKeyStream(byte[] output);

    /**
     * Keys the engine with key and the 8-byte nonce iv and starts the key stream at block 0.
     */
    public void init(byte[] key, byte[] iv) {
        if (iv == null || iv.length != 8) {
            throw new IllegalArgumentException(getAlgorithmName() + " requires exactly 8 bytes of IV");
        }
        if (key == null && !initialised) {
            throw new IllegalStateException(getAlgorithmName() + " KeyParameter can not be null for first initialisation");
        }
        setKey(key, iv);
        initialised = true;
        reset();
    }

    /** Restarts the key stream at block 0 with the same key and nonce. */
    public void reset() {
        index = 0;
        resetCounter();
        generateKeyStream(keyStreamBytes);
    }

    /** XORs len bytes of in from inOff with the key stream into out at outOff. */
    public int processBytes(byte[] in, int inOff, int len, byte[] out, int outOff) {
        if (!initialised) {
            throw new IllegalStateException(getAlgorithmName() + " not initialised");
        }
        if (inOff + len > in.length) {
            throw new ciphers.DataSizeException("input buffer too short");
        }
        if (outOff + len > out.length) {
            throw new ciphers.ActiveSeq("output buffer too short");
        }
        for (int i = 0; i < len; i++) {
            out[outOff + i] = (byte) (keyStreamBytes[index] ^ in[inOff + i]);
            index = (index + 1) & 63;
            if (index == 0) {
                advanceCounter();
                generateKeyStream(keyStreamBytes);
            }
        }
        return len;
    }

    /** One byte through the key stream. */
    public byte returnByte(byte in) {
        byte[] one = {in};
        processBytes(one, 0, 1, one, 0);
        return one[0];
    }
}
