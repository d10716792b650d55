/*
 * A bare holder: key is public, starts null and is never checked.
 */
package keys;

import ciphers.CipherParams;

/**
 * A symmetric key: the raw key bytes.
 */
public class KeyParam implements CipherParams {

    public byte[] key;
}
