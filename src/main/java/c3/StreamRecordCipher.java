/*
 * Keys each direction once from the handshake key block. Each record gets the suite HMAC over its
 * plaintext, the MAC is appended, and both are enciphered in place. The isServer flag decides
 * which half of the block each direction uses, so the two ends pair up. The sequence number feeds
 * the MAC and, for Salsa20, the nonce. RC4's engines keep their state from one call to the next,
 * so RC4 records must be encoded and decoded in order, each exactly once.
 */
package c3;

import ciphers.Goal;
import crypto.engine.RC4Engine;
import java.io.IOException;
import java.util.Arrays;
import keys.KeyParam;
import org.bouncycastle.crypto.engines.Salsa20Engine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.tls.AlertDescription;
import org.bouncycastle.tls.ProtocolVersion;
import org.bouncycastle.tls.TlsFatalAlert;
import org.bouncycastle.tls.crypto.TlsCryptoParameters;
import org.bouncycastle.tls.crypto.TlsDecodeResult;
import org.bouncycastle.tls.crypto.TlsEncodeResult;
import org.bouncycastle.tls.crypto.TlsHMAC;
import org.bouncycastle.tls.crypto.impl.TlsImplUtils;
import org.bouncycastle.tls.crypto.impl.TlsSuiteHMac;
import org.bouncycastle.util.Pack;

/**
 * A stream record cipher (the generic stream cipher of TLS): a record is its plaintext followed by
 * the HMAC of the suite over it, both run through the key stream. The key block holds the client
 * and server MAC keys, then the client and server cipher keys. RC4 (the tree's
 * crypto.engine.RC4Engine) runs one key stream a direction across all records; Salsa20 (12 or 20
 * rounds) starts a new key stream each record, with the 64-bit record sequence number
 * (big-endian) as its nonce.
 */
public final class StreamRecordCipher implements t5.w_2 {

    /** 0 for RC4, otherwise the Salsa20 round count. */
    public final int rounds;
    public final TlsSuiteHMac writeMac;
    public final TlsSuiteHMac readMac;
    /**
     * Both keys stay set for RC4 as well; Salsa20 rebuilds its engine from them for every record.
     */
    public final byte[] writeKey;
    public final byte[] readKey;
    /** The RC4 key streams (null for Salsa20). */
    public final Goal writeStream;
    public final Goal readStream;

    public StreamRecordCipher(TlsCryptoParameters params, TlsHMAC clientMac, TlsHMAC serverMac, int keySize, int rounds) {
        this.rounds = rounds;
        int macSize = clientMac.getMacLength();
        // With a 20-byte MAC and a 16-byte key the block is 2 * 36 = 72 bytes: client MAC 0..19,
        // server MAC 20..39, client key 40..55, server key 56..71.
        byte[] block = TlsImplUtils.calculateKeyBlock(params, 2 * (macSize + keySize));
        // setKey keys the HMAC objects passed in, in place, so the two must be distinct objects or
        // the second key would overwrite the first; d_2 creates a fresh one for each.
        clientMac.setKey(block, 0, macSize);
        serverMac.setKey(block, macSize, macSize);
        byte[] clientKey = Arrays.copyOfRange(block, 2 * macSize, 2 * macSize + keySize);
        byte[] serverKey = Arrays.copyOfRange(block, 2 * macSize + keySize, block.length);
        boolean server = params.isServer();
        // A server writes with the server half and reads with the client half, and a client does
        // the reverse, so one end's writeMac matches the other end's readMac.
        this.writeMac = new TlsSuiteHMac(params, server ? serverMac : clientMac);
        this.readMac = new TlsSuiteHMac(params, server ? clientMac : serverMac);
        this.writeKey = server ? serverKey : clientKey;
        this.readKey = server ? clientKey : serverKey;
        // With rounds 0, one RC4 engine is made per direction now, and it then advances with every
        // record it processes.
        this.writeStream = rounds == 0 ? rc4(this.writeKey, true) : null;
        this.readStream = rounds == 0 ? rc4(this.readKey, false) : null;
    }

    private static Goal rc4(byte[] key, boolean encrypt) {
        KeyParam param = new KeyParam();
        param.key = key;
        RC4Engine engine = new RC4Engine();
        engine.init(encrypt, param);
        return engine;
    }

    /** Runs len bytes of buf in place through the write or read key stream of record seqNo. */
    private void crypt(boolean write, long seqNo, byte[] buf, int off, int len) {
        if (this.rounds == 0) {
            (write ? this.writeStream : this.readStream).processBytes(buf, off, len, buf, off);
        } else {
            // A fresh engine for each record means its key stream depends only on the key and
            // seqNo, so Salsa20 records can be handled in any order.
            Salsa20Engine engine = new Salsa20Engine(this.rounds);
            // Pack.longToBigEndian gives the 8-byte nonce; record 1, for example, uses 00 00 00 00
            // 00 00 00 01.
            engine.init(write, new ParametersWithIV(new KeyParameter(write ? this.writeKey : this.readKey), Pack.longToBigEndian(seqNo)));
            engine.processBytes(buf, off, len, buf, off);
        }
    }

    @Override
    public int getCiphertextDecodeLimit(int plaintextLimit) {
        // A stream cipher adds only the MAC. With a 20-byte SHA-1 MAC, a 16384-byte plaintext
        // limit allows 16404 bytes of ciphertext.
        return plaintextLimit + this.readMac.getSize();
    }

    @Override
    public int getCiphertextEncodeLimit(int plaintextLimit) {
        return plaintextLimit + this.writeMac.getSize();
    }

    @Override
    public int getPlaintextDecodeLimit(int ciphertextLimit) {
        // This is the reverse of the sum above: 16404 bytes of ciphertext carry at most 16384
        // bytes of plaintext.
        return ciphertextLimit - this.readMac.getSize();
    }

    @Override
    public int getPlaintextEncodeLimit(int ciphertextLimit) {
        return ciphertextLimit - this.writeMac.getSize();
    }

    @Override
    public TlsEncodeResult encodePlaintext(long seqNo, short contentType, ProtocolVersion recordVersion,
            int headerAllocation, byte[] plaintext, int offset, int len) throws IOException {
        // The MAC covers the plaintext before any enciphering, and no connection ID is given
        // (null); plaintext and MAC are then enciphered together.
        byte[] mac = this.writeMac.calculateMac(seqNo, contentType, null, plaintext, offset, len);
        // The first headerAllocation bytes stay zero and are never enciphered, left for the
        // header. The result spans the whole array from index 0.
        byte[] out = new byte[headerAllocation + len + mac.length];
        System.arraycopy(plaintext, offset, out, headerAllocation, len);
        System.arraycopy(mac, 0, out, headerAllocation + len, mac.length);
        this.crypt(true, seqNo, out, headerAllocation, len + mac.length);
        return new TlsEncodeResult(out, 0, out.length, contentType);
    }

    /** Deciphers in place; a record shorter than its MAC or whose MAC differs fails with an alert. */
    @Override
    public TlsDecodeResult decodeCiphertext(long seqNo, short recordType, ProtocolVersion recordVersion,
            byte[] ciphertext, int offset, int len) throws IOException {
        int macSize = this.readMac.getSize();
        // A record shorter than the MAC cannot hold one, so it fails before the key stream is
        // touched; for example, 10 bytes with a 20-byte MAC.
        if (len < macSize) {
            throw new TlsFatalAlert(AlertDescription.decode_error);
        }
        // Deciphers the whole record, MAC included, inside the caller's buffer.
        this.crypt(false, seqNo, ciphertext, offset, len);
        // For example, 30 bytes with a 20-byte MAC leave 10 bytes of plaintext, and the received
        // MAC starts at offset + 10.
        int plainLen = len - macSize;
        byte[] expected = this.readMac.calculateMac(seqNo, recordType, null, ciphertext, offset, plainLen);
        // The constant-time comparison takes the same time wherever the two MACs first differ.
        if (!org.bouncycastle.util.Arrays.constantTimeAreEqual(macSize, expected, 0, ciphertext, offset + plainLen)) {
            throw new TlsFatalAlert(AlertDescription.bad_record_mac);
        }
        // The result is a view into the caller's buffer, not a copy.
        return new TlsDecodeResult(ciphertext, offset, plainLen, recordType);
    }

    /** Key updates belong to TLS 1.3, which has no stream ciphers. */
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
        // Record types travel in clear here, so neither direction is opaque.
        return false;
    }

    @Override
    public boolean usesOpaqueRecordTypeEncode() {
        return false;
    }
}
