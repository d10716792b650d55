package keys;

import java.math.BigInteger;

/**
 * An RSA private key with the factors kept for Chinese-remainder decryption: the primes p and q,
 * d mod (p-1), d mod (q-1) and the inverse of q mod p.
 */
public class RsaCrtKey extends RsaKey {

    public final BigInteger publicExponent;
    public final BigInteger p;
    public final BigInteger q;
    public final BigInteger dP;
    public final BigInteger dQ;
    public final BigInteger qInv;

    public RsaCrtKey(BigInteger modulus, BigInteger publicExponent, BigInteger privateExponent,
            BigInteger p, BigInteger q, BigInteger dP, BigInteger dQ, BigInteger qInv) {
        super(true, modulus, privateExponent);
        this.publicExponent = publicExponent;
        this.p = p;
        this.q = q;
        this.dP = dP;
        this.dQ = dQ;
        this.qInv = qInv;
    }
}
