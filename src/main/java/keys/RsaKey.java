/*
 * Both values are public BigInteger fields, null until set and never checked here.
 */
package keys;

import java.math.BigInteger;

import ciphers.CipherParams;

/**
 * An RSA key: the modulus and the public or private exponent.
 */
public class RsaKey implements CipherParams {

    public BigInteger modulus;
    public BigInteger exponent;
}
