/*
 * Derives a 64-byte key block once and keeps one key for writing and one for reading. Each record
 * builds a fresh engine from its key and sequence number: block 0 gives the Poly1305 key, and the
 * blocks that follow are XORed over the data. Encoding enciphers first and then computes the tag
 * over the ciphertext. Decoding checks the tag over the ciphertext before deciphering in place, so
 * a record with a bad tag is never deciphered. The only overhead is the 16-byte tag.
 */
package c3;

import crypto.engine.ChaChaEngine;
import java.io.IOException;
import java.util.Arrays;
import org.bouncycastle.crypto.macs.Poly1305;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.tls.AlertDescription;
import org.bouncycastle.tls.ProtocolVersion;
import org.bouncycastle.tls.TlsFatalAlert;
import org.bouncycastle.tls.crypto.TlsCryptoParameters;
import org.bouncycastle.tls.crypto.TlsDecodeResult;
import org.bouncycastle.tls.crypto.TlsEncodeResult;
import org.bouncycastle.tls.crypto.impl.TlsImplUtils;
import org.bouncycastle.util.Pack;

/**
 * The ChaCha20-Poly1305 record cipher of the early suites (52243-52245): the key block holds a
 * 32-byte client key and a 32-byte server key and nothing else. Each record runs the tree's
 * ChaCha20 (crypto.engine.ChaChaEngine, 64-bit counter, 64-bit nonce) with the record sequence
 * number (big-endian) as its nonce: the first 32 bytes of key-stream block 0 are the one-time
 * Poly1305 key, blocks 1 on encipher the record. The 16-byte tag follows the ciphertext: Poly1305
 * over the additional data (sequence number, type, version and plaintext length, 13 bytes) and its
 * length, then the ciphertext and its length, each length as 8 bytes little-endian.
 */
public final class ChaChaRecordCipher implements t5.w_2 {

    public static final int TAG_SIZE = 16;

    public final byte[] writeKey;
    public final byte[] readKey;

    public ChaChaRecordCipher(TlsCryptoParameters params) {
        // Only 64 bytes are taken, the two keys, because the nonce comes from the sequence number
        // and no fixed IV is needed.
        byte[] block = TlsImplUtils.calculateKeyBlock(params, 64);
        byte[] clientKey = Arrays.copyOfRange(block, 0, 32);
        byte[] serverKey = Arrays.copyOfRange(block, 32, 64);
        // The server writes with the server key and reads with the client key, and the client does
        // the reverse, so each direction uses one key on both ends.
        this.writeKey = params.isServer() ? serverKey : clientKey;
        this.readKey = params.isServer() ? clientKey : serverKey;
    }

    /** The engine keyed for record seqNo, at block 1; macKey receives the Poly1305 key of block 0. */
    private static ChaChaEngine start(byte[] key, long seqNo, byte[] macKey) {
        ChaChaEngine engine = new ChaChaEngine();
        // The 8-byte big-endian sequence number is the nonce, so each record of one direction gets
        // its own key stream.
        engine.setKey(key, Pack.longToBigEndian(seqNo));
        engine.resetCounter();
        // Only the first 32 bytes of block 0 become the MAC key; the other 32 are discarded.
        byte[] first = new byte[64];
        engine.generateKeyStream(first);
        // Advancing after block 0 makes data encipherment start at block 1, so no data byte reuses
        // the MAC key bytes.
        engine.advanceCounter();
        System.arraycopy(first, 0, macKey, 0, 32);
        return engine;
    }

    private static void xor(ChaChaEngine engine, byte[] buf, int off, int len) {
        byte[] block = new byte[64];
        // Each step generates a full 64-byte block and advances the counter. Example: len 100 uses
        // one full block and then 36 bytes of the next, discarding the other 28. With len 0 no
        // block is generated.
        for (int done = 0; done < len; done += 64) {
            engine.generateKeyStream(block);
            engine.advanceCounter();
            for (int i = 0; i < 64 && done + i < len; i++) {
                buf[off + done + i] ^= block[i];
            }
        }
    }

    private static byte[] tag(byte[] macKey, long seqNo, short type, ProtocolVersion version, byte[] buf, int off, int len) {
        byte[] ad = new byte[13];
        Pack.longToBigEndian(seqNo, ad, 0);
        ad[8] = (byte) type;
        ad[9] = (byte) version.getMajorVersion();
        ad[10] = (byte) version.getMinorVersion();
        // The length is written as two big-endian bytes; it is the plaintext length, which equals
        // the ciphertext length for a stream cipher.
        ad[11] = (byte) (len >>> 8);
        ad[12] = (byte) len;
        Poly1305 mac = new Poly1305();
        mac.init(new KeyParameter(macKey));
        mac.update(ad, 0, ad.length);
        mac.update(Pack.longToLittleEndian(ad.length), 0, 8);
        mac.update(buf, off, len);
        // The mask widens len as an unsigned 32-bit value before it is packed into 8 bytes.
        mac.update(Pack.longToLittleEndian(len & 0xFFFFFFFFL), 0, 8);
        byte[] out = new byte[TAG_SIZE];
        mac.doFinal(out, 0);
        return out;
    }

    @Override
    public int getCiphertextDecodeLimit(int plaintextLimit) {
        // The tag is the only overhead, with no padding or explicit nonce, so each limit differs
        // by exactly 16.
        return plaintextLimit + TAG_SIZE;
    }

    @Override
    public int getCiphertextEncodeLimit(int plaintextLimit) {
        return plaintextLimit + TAG_SIZE;
    }

    @Override
    public int getPlaintextDecodeLimit(int ciphertextLimit) {
        return ciphertextLimit - TAG_SIZE;
    }

    @Override
    public int getPlaintextEncodeLimit(int ciphertextLimit) {
        return ciphertextLimit - TAG_SIZE;
    }

    @Override
    public TlsEncodeResult encodePlaintext(long seqNo, short contentType, ProtocolVersion recordVersion,
            int headerAllocation, byte[] plaintext, int offset, int len) throws IOException {
        byte[] macKey = new byte[32];
        ChaChaEngine engine = start(this.writeKey, seqNo, macKey);
        // The buffer holds the caller's header allocation, then the ciphertext, then the tag. The
        // result spans all of it from index 0, header space included.
        byte[] out = new byte[headerAllocation + len + TAG_SIZE];
        System.arraycopy(plaintext, offset, out, headerAllocation, len);
        // Enciphering happens before tag, because the tag covers the ciphertext bytes.
        xor(engine, out, headerAllocation, len);
        byte[] tag = tag(macKey, seqNo, contentType, recordVersion, out, headerAllocation, len);
        System.arraycopy(tag, 0, out, headerAllocation + len, TAG_SIZE);
        return new TlsEncodeResult(out, 0, out.length, contentType);
    }

    /** Checks the tag, then deciphers in place; a short record or a wrong tag fails with an alert. */
    @Override
    public TlsDecodeResult decodeCiphertext(long seqNo, short recordType, ProtocolVersion recordVersion,
            byte[] ciphertext, int offset, int len) throws IOException {
        // Checked before plainLen is computed, so the length never goes negative.
        if (len < TAG_SIZE) {
            throw new TlsFatalAlert(AlertDescription.decode_error);
        }
        int plainLen = len - TAG_SIZE;
        byte[] macKey = new byte[32];
        // The engine is created before the check because block 0 supplies the MAC key that the
        // check needs.
        ChaChaEngine engine = start(this.readKey, seqNo, macKey);
        byte[] expected = tag(macKey, seqNo, recordType, recordVersion, ciphertext, offset, plainLen);
        // The comparison time does not depend on where the tags differ, and the check reads the 16
        // bytes right after the ciphertext.
        if (!org.bouncycastle.util.Arrays.constantTimeAreEqual(TAG_SIZE, expected, 0, ciphertext, offset + plainLen)) {
            throw new TlsFatalAlert(AlertDescription.bad_record_mac);
        }
        // Deciphers in place, so the caller's ciphertext bytes are overwritten, and the result
        // points into that same array.
        xor(engine, ciphertext, offset, plainLen);
        return new TlsDecodeResult(ciphertext, offset, plainLen, recordType);
    }

    /** Key updates belong to TLS 1.3, which does not use this cipher. */
    @Override
    public void rekeyDecoder() throws IOException {
        throw new TlsFatalAlert(AlertDescription.internal_error);
    }

    @Override
    public void rekeyEncoder() throws IOException {
        throw new TlsFatalAlert(AlertDescription.internal_error);
    }

    @Override
    public boolean usesOpaqueRecordTypeDecode() {
        // The record type travels in the clear and is passed through unchanged in both directions.
        return false;
    }

    @Override
    public boolean usesOpaqueRecordTypeEncode() {
        return false;
    }
}
