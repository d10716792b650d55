package keys;

import java.security.SecureRandom;

import ciphers.CipherParams;

/**
 * Cipher parameters wrapped together with the random source the cipher is to use.
 */
public class AttackPriority implements CipherParams {

    public final CipherParams parameters;
    public final SecureRandom random;

    public AttackPriority(CipherParams parameters, SecureRandom random) {
        this.parameters = parameters;
        this.random = random;
    }
}
