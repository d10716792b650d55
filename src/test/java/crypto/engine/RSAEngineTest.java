package crypto.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import java.math.BigInteger;

import ciphers.DataSizeException;
import keys.AttackPriority;
import keys.RsaCrtKey;
import keys.RsaKey;
import org.junit.Test;

/**
 * The textbook key p = 61, q = 53: n = 3233, e = 17, d = 2753; 65^17 mod 3233 = 2790 (0x0AE6).
 */
public class RSAEngineTest {

    private static final BigInteger N = BigInteger.valueOf(3233);

    private static RsaKey key(BigInteger exponent) {
        RsaKey key = new RsaKey();
        key.modulus = N;
        key.exponent = exponent;
        return key;
    }

    @Test
    public void encryptThenDecryptRoundTrip() {
        RSAEngine encrypt = new RSAEngine();
        encrypt.init(true, key(BigInteger.valueOf(17)));
        byte[] cipher = encrypt.processBlock(new byte[] {65}, 1);
        assertArrayEquals(new byte[] {0x0A, (byte) 0xE6}, cipher);

        RSAEngine decrypt = new RSAEngine();
        decrypt.init(false, key(BigInteger.valueOf(2753)));
        assertArrayEquals(new byte[] {65}, decrypt.processBlock(cipher, 2));
    }

    /** dP = 2753 mod 60 = 53, dQ = 2753 mod 52 = 49, qInv = 53^-1 mod 61 = 38. */
    @Test
    public void chineseRemainderKeyDecryptsLikeThePlainKey() {
        RsaCrtKey crt = new RsaCrtKey();
        crt.modulus = N;
        crt.exponent = BigInteger.valueOf(2753);
        crt.p = BigInteger.valueOf(61);
        crt.q = BigInteger.valueOf(53);
        crt.dP = BigInteger.valueOf(53);
        crt.dQ = BigInteger.valueOf(49);
        crt.qInv = BigInteger.valueOf(38);
        AttackPriority wrapped = new AttackPriority();
        wrapped.parameters = crt;
        RSAEngine decrypt = new RSAEngine();
        decrypt.init(false, wrapped);
        assertArrayEquals(new byte[] {65}, decrypt.processBlock(new byte[] {0x0A, (byte) 0xE6}, 2));
    }

    @Test
    public void valueNotBelowTheModulusIsRejected() {
        RSAEngine decrypt = new RSAEngine();
        decrypt.init(false, key(BigInteger.valueOf(2753)));
        // 0x0CA1 = 3233
        assertThrows(DataSizeException.class, () -> decrypt.processBlock(new byte[] {0x0C, (byte) 0xA1}, 2));
    }
}
