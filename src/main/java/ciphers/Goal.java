/*
 * Bytes must pass through one instance in stream order. Splitting data over several calls gives
 * the same output as a single call.
 */
package ciphers;

/**
 * A stream cipher: keyed by init, then processes any number of bytes, each call continuing the
 * key stream of the one before.
 */
public interface Goal {

    void init(boolean forEncryption, CipherParams params);

    /** Processes len bytes of in from inOff into out at outOff; returns the number written. */
    int processBytes(byte[] in, int inOff, int len, byte[] out, int outOff);
}
