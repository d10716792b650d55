/*
 * Implements the RC4 stream cipher. init rebuilds a 256-byte permutation from the key, and
 * processBytes advances two indices over it to produce one keystream byte per input byte, XORed
 * into the output. The same XOR serves both directions. processBytes needs a prior init, since the
 * table starts null.
 */
package crypto.engine;

import ciphers.ActiveSeq;
import ciphers.CipherParams;
import ciphers.DataSizeException;
import ciphers.Goal;
import keys.KeyParam;

public final class RC4Engine implements Goal {
    public byte[] state = null;
    public int iIndex = 0;
    public int jIndex = 0;

    @Override
    public final void init(boolean forEncryption, CipherParams params) {
        if (!(params instanceof KeyParam)) {
            throw new IllegalArgumentException(androidx.activity.result.a_2.b("invalid parameter passed to RC4 init - ").append(params.getClass().getName()).toString());
        }
        byte[] key = ((KeyParam) params).key;
        this.iIndex = 0;
        this.jIndex = 0;
        // The table is allocated once and reused by later init calls.
        if (this.state == null) {
            this.state = new byte[256];
        }
        int i = 0;
        while (true) {
            byte[] table = this.state;
            if (i >= 256) {
                break;
            }
            table[i] = (byte) i;
            i++;
        }
        // key scheduling: permute the table with the key bytes
        int keyIndex = 0;
        int j = 0;
        for (int index = 0; index < 256; index++) {
            // Table bytes are signed, but the mask keeps j in 0 to 255: a byte of -1 adds -1,
            // which is congruent to 255 modulo 256. An empty key fails at key[0].
            j = (j + (key[keyIndex] & 255) + this.state[index]) & 255;
            byte[] table = this.state;
            byte swap = table[index];
            table[index] = table[j];
            table[j] = swap;
            keyIndex = (keyIndex + 1) % key.length;
        }
    }

    @Override
    public final int processBytes(byte[] in, int inOff, int len, byte[] out, int outOff) {
        // Both bounds are checked before any byte is written, so a short buffer leaves the output
        // and the cipher state untouched.
        if (inOff + len > in.length) {
            throw new DataSizeException("input buffer too short");
        }
        if (outOff + len > out.length) {
            throw new ActiveSeq("output buffer too short");
        }
        for (int n = 0; n < len; n++) {
            int i = (this.iIndex + 1) & 255;
            this.iIndex = i;
            byte[] table = this.state;
            int j = (this.jIndex + table[i]) & 255;
            this.jIndex = j;
            byte swap = table[i];
            table[i] = table[j];
            table[j] = swap;
            byte first = table[i];
            byte second = table[j];
            byte streamByte = table[(first + second) & 255];
            out[n + outOff] = (byte) ((streamByte ^ in[n + inOff]) & 255);
        }
        return len;
    }
}
