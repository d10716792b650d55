/*
 * Applies raw RSA to a byte block. init stores the key and direction in an RSACore. processBlock
 * checks the input size, reads the bytes as an unsigned BigInteger, runs the core's exponentiation
 * and resizes the result's bytes.
 */
package crypto.engine;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Objects;

import ciphers.AsymmetricCipher;
import ciphers.CipherParams;
import ciphers.DataSizeException;
import keys.AttackPriority;
import keys.RsaCrtKey;
import keys.RsaKey;

public final class RSAEngine implements AsymmetricCipher {
    public RsaKey key;
    public RSACore core = new RSACore();

    static {
        BigInteger.valueOf(1L);
    }

    @Override
    public final int getInputBlockSize() {
        return this.core.getInputBlockSize();
    }

    @Override
    public final int getOutputBlockSize() {
        return this.core.getOutputBlockSize();
    }

    @Override
    public final void init(boolean forEncryption, CipherParams params) {
        RSACore rsaCore = this.core;
        Objects.requireNonNull(rsaCore);
        boolean wrapped = params instanceof AttackPriority;
        // Parameters wrapped in AttackPriority are unwrapped to their parameters field. Either way
        // the result is cast to RsaKey, and both this engine and the core keep that key.
        rsaCore.key = (RsaKey) (wrapped ? ((AttackPriority) params).parameters : params);
        rsaCore.forEncryption = forEncryption;
        if (wrapped) {
            this.key = (RsaKey) ((AttackPriority) params).parameters;
        } else {
            this.key = (RsaKey) params;
            new SecureRandom();
        }
    }

    @Override
    public final byte[] processBlock(byte[] input, int length) {
        if (this.key == null) {
            throw new IllegalStateException("RSA engine not initialised");
        }
        RSACore rsaCore = this.core;
        // With a 2048-bit modulus the input block size is 255 when encrypting and 256 when
        // decrypting, so both modes accept at most 256 bytes. The modulus check below then bounds
        // the value.
        if (length > rsaCore.getInputBlockSize() + 1) {
            throw new DataSizeException("input too large for RSA cipher.");
        }
        if (length == rsaCore.getInputBlockSize() + 1 && !rsaCore.forEncryption) {
            throw new DataSizeException("input too large for RSA cipher.");
        }
        // Only the first length bytes are used; a length beyond input.length makes the copy throw.
        if (length != input.length) {
            byte[] trimmed = new byte[length];
            System.arraycopy(input, 0, trimmed, 0, length);
            input = trimmed;
        }
        BigInteger bigInteger = new BigInteger(1, input);
        if (bigInteger.compareTo(this.core.key.modulus) >= 0) {
            throw new DataSizeException("input too large for RSA cipher.");
        }
        RsaKey rsaKey = this.key;
        if (rsaKey instanceof RsaCrtKey) {
            Objects.requireNonNull((RsaCrtKey) rsaKey);
        }
        BigInteger processBigInteger = this.core.processBigInteger(bigInteger);
        RSACore rsaCore2 = this.core;
        Objects.requireNonNull(rsaCore2);
        // toByteArray is two's complement and may add a leading zero sign byte.
        byte[] byteArray = processBigInteger.toByteArray();
        if (!rsaCore2.forEncryption) {
            // When decrypting, a leading zero byte is dropped, so a zero result comes back as an
            // empty array.
            if (byteArray[0] != 0) {
                return byteArray;
            }
            byte[] stripped = new byte[byteArray.length - 1];
            System.arraycopy(byteArray, 1, stripped, 0, stripped.length);
            return stripped;
        }
        // When encrypting with a 256-byte output block, a 257-byte result led by a sign byte is
        // cut to 256 bytes. A shorter result, such as 254 bytes, is left-padded with two zeros.
        if (byteArray[0] != 0 || byteArray.length <= rsaCore2.getOutputBlockSize()) {
            if (byteArray.length >= rsaCore2.getOutputBlockSize()) {
                return byteArray;
            }
            // left-pad with zeros to the output block size
            byte[] padded = new byte[rsaCore2.getOutputBlockSize()];
            System.arraycopy(byteArray, 0, padded, rsaCore2.getOutputBlockSize() - byteArray.length, byteArray.length);
            return padded;
        }
        byte[] stripped = new byte[byteArray.length - 1];
        System.arraycopy(byteArray, 1, stripped, 0, stripped.length);
        return stripped;
    }
}
