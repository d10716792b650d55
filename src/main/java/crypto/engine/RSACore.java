/*
 * Holds the RSA key and direction and performs the modular exponentiation, using the CRT form when
 * the key carries CRT values.
 */
package crypto.engine;

import java.math.BigInteger;
import java.util.Objects;

import keys.RsaCrtKey;
import keys.RsaKey;

public final class RSACore {
    public boolean forEncryption;
    public RsaKey key;

    public final int getInputBlockSize() {
        // Modulus length in bytes, rounded up. For a 2048-bit modulus it is 256, so encryption
        // takes 255 bytes and emits 256, and decryption the reverse.
        int bitLength = (this.key.modulus.bitLength() + 7) / 8;
        return this.forEncryption ? bitLength - 1 : bitLength;
    }

    public final int getOutputBlockSize() {
        int bitLength = (this.key.modulus.bitLength() + 7) / 8;
        return this.forEncryption ? bitLength : bitLength - 1;
    }

    public final BigInteger processBigInteger(BigInteger bigInteger) {
        RsaKey rsaKey = this.key;
        if (rsaKey instanceof RsaCrtKey) {
            RsaCrtKey k = Objects.requireNonNull((RsaCrtKey) rsaKey);
            // CRT path: m1 and m2 are the results modulo p and q, recombined as ((m1 - m2) * qInv
            // mod p) * q + m2.
            BigInteger modPow = bigInteger.remainder(k.p).modPow(k.dP, k.p);
            BigInteger modPow2 = bigInteger.remainder(k.q).modPow(k.dQ, k.q);
            return modPow.subtract(modPow2).multiply(k.qInv).mod(k.p).multiply(k.q).add(modPow2);
        }
        return bigInteger.modPow(rsaKey.exponent, rsaKey.modulus);
    }
}
