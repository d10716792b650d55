package keys;

import ciphers.CipherParams;

/**
 * A symmetric key: the raw key bytes.
 */
public class KeyParam implements CipherParams {

    public final byte[] key;

    /** Copies the key bytes. */
    public KeyParam(byte[] key) {
        this.key = key.clone();
    }
}
