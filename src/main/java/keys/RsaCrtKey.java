/*
 * Extends RsaKey, so modulus and exponent sit beside the five CRT values; all are public and start
 * null.
 */
package keys;

import java.math.BigInteger;

/**
 * An RSA private key with the factors kept for Chinese-remainder decryption: the primes p and q,
 * d mod (p-1), d mod (q-1) and the inverse of q mod p.
 */
public class RsaCrtKey extends RsaKey {

    public BigInteger p;
    public BigInteger q;
    public BigInteger dP;
    public BigInteger dQ;
    public BigInteger qInv;
}
