/*
 * Helpers for BigInteger: encoding a non-negative value as a fixed-length big-endian byte array,
 * drawing a random value in an inclusive range, and building a non-negative value from a byte
 * slice.
 */
package crypto.math;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Big integers
 */
@SuppressWarnings("all")
public final class BigIntegers {
    public static final BigInteger ZERO = BigInteger.valueOf(0l);

    /**
     * The sign byte is dropped and the value is right-aligned with zero padding. For example, 255
     * with i = 4 gives toByteArray [0x00, 0xFF], start 1 and length 1, and the result is [0, 0, 0,
     * 0xFF]. The method throws if the value needs more than i bytes.
     */
    public static byte[] toFixedBytes(int i, BigInteger bi) {
        byte[] bs = bi.toByteArray();
        if (bs.length == i) {
            return bs;
        }
        int start = bs[0] == 0 ? 1 : 0;
        int length = bs.length - start;
        if (length > i) {
            throw new IllegalArgumentException("standard length exceeded for value");
        }
        byte[] br = new byte[i];
        System.arraycopy(bs, start, br, i - length, length);
        return br;
    }

    public static BigInteger randomInRange(BigInteger min, BigInteger max, SecureRandom random) {
        int cmp = min.compareTo(max);
        // If the bounds are equal, min is returned with no random draw.
        if (cmp >= 0) {
            if (cmp > 0) {
                throw new IllegalArgumentException("'min' may not be greater than 'max'");
            }

            return min;
        }

        // When min is large compared with max, the draw is shifted to [0, max - min], so the
        // rejection loop below does not reject most of its draws.
        if (min.bitLength() > max.bitLength() / 2) {
            return randomInRange(ZERO, max.subtract(min), random).add(min);
        }

        // Each try draws max.bitLength() random bits and accepts the value only if it lies within
        // [min, max]; there are at most 1000 tries.
        for (int i = 0; i < 1000; ++i) {
            BigInteger x = new BigInteger(max.bitLength(), random);
            if (x.compareTo(min) >= 0 && x.compareTo(max) <= 0) {
                return x;
            }
        }

        // fall back to a faster (restricted) method
        return new BigInteger(max.subtract(min).bitLength() - 1, random).add(min);
    }

    public static BigInteger fromUnsignedBytes(byte[] buf, int off, int length) {
        byte[] mag = buf;
        // The bytes are copied only when a sub-range is requested. Signum 1 reads them as an
        // unsigned magnitude, so [0xFF] gives 255.
        if (off != 0 || length != buf.length) {
            mag = new byte[length];
            System.arraycopy(buf, off, mag, 0, length);
        }
        return new BigInteger(1, mag);
    }
}
