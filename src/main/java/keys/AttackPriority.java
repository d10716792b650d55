/*
 * Itself a CipherParams, so instances can nest; parameters starts null.
 */
package keys;

import ciphers.CipherParams;

/**
 * Cipher parameters wrapped together with the random source the cipher is to use.
 */
public class AttackPriority implements CipherParams {

    public CipherParams parameters;
}
