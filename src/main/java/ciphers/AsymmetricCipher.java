/*
 * Input and output block sizes are separate, so callers size input chunks by one and result
 * buffers by the other.
 */
package ciphers;

/**
 * A block cipher with a key pair, processing one block at a time.
 */
public interface AsymmetricCipher {

    int getInputBlockSize();

    int getOutputBlockSize();

    void init(boolean forEncryption, CipherParams params);

    /** Processes the first length bytes of input as one block. */
    byte[] processBlock(byte[] input, int length);
}
