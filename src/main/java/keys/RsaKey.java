package keys;

import java.math.BigInteger;

import ciphers.CipherParams;

/**
 * An RSA key: the modulus and the public or private exponent.
 */
public class RsaKey implements CipherParams {

    public final boolean isPrivate;
    public final BigInteger modulus;
    public final BigInteger exponent;

    public RsaKey(boolean isPrivate, BigInteger modulus, BigInteger exponent) {
        if (modulus.signum() <= 0 || !modulus.testBit(0)) {
            throw new IllegalArgumentException("RSA modulus must be positive and odd");
        }
        this.isPrivate = isPrivate;
        this.modulus = modulus;
        this.exponent = exponent;
    }
}
