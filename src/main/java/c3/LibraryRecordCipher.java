/*
 * Adapts a library-built TlsCipher to t5.w_2 by passing every call, with its arguments and its
 * result unchanged, to the wrapped cipher. It adds no state and makes no checks of its own.
 * Limits, sequence numbers, rekeying and record-type handling therefore all behave exactly as the
 * library cipher defines them.
 */
package c3;

import java.io.IOException;
import org.bouncycastle.tls.ProtocolVersion;
import org.bouncycastle.tls.crypto.TlsCipher;
import org.bouncycastle.tls.crypto.TlsDecodeResult;
import org.bouncycastle.tls.crypto.TlsEncodeResult;

/** A record cipher that the library built (block, AEAD and null ciphers), handed on as a t5.w_2. */
public final class LibraryRecordCipher implements t5.w_2 {

    /**
     * Public and final, and set once by the constructor; callers that reach it get the very object
     * this wrapper forwards to.
     */
    public final TlsCipher cipher;

    public LibraryRecordCipher(TlsCipher cipher) {
        // Nothing checks for null here, so a null cipher fails only at the first forwarded call,
        // with a NullPointerException.
        this.cipher = cipher;
    }

    @Override
    public int getCiphertextDecodeLimit(int plaintextLimit) {
        // All four size limits come straight from the library cipher; this wrapper adds no
        // overhead of its own.
        return this.cipher.getCiphertextDecodeLimit(plaintextLimit);
    }

    @Override
    public int getCiphertextEncodeLimit(int plaintextLimit) {
        return this.cipher.getCiphertextEncodeLimit(plaintextLimit);
    }

    @Override
    public int getPlaintextDecodeLimit(int ciphertextLimit) {
        return this.cipher.getPlaintextDecodeLimit(ciphertextLimit);
    }

    @Override
    public int getPlaintextEncodeLimit(int ciphertextLimit) {
        return this.cipher.getPlaintextEncodeLimit(ciphertextLimit);
    }

    @Override
    public TlsEncodeResult encodePlaintext(long seqNo, short contentType, ProtocolVersion recordVersion,
            int headerAllocation, byte[] plaintext, int offset, int len) throws IOException {
        return this.cipher.encodePlaintext(seqNo, contentType, recordVersion, headerAllocation, plaintext, offset, len);
    }

    @Override
    public TlsDecodeResult decodeCiphertext(long seqNo, short recordType, ProtocolVersion recordVersion,
            byte[] ciphertext, int offset, int len) throws IOException {
        return this.cipher.decodeCiphertext(seqNo, recordType, recordVersion, ciphertext, offset, len);
    }

    @Override
    public void rekeyDecoder() throws IOException {
        this.cipher.rekeyDecoder();
    }

    @Override
    public void rekeyEncoder() throws IOException {
        this.cipher.rekeyEncoder();
    }

    @Override
    public boolean usesOpaqueRecordTypeDecode() {
        return this.cipher.usesOpaqueRecordTypeDecode();
    }

    @Override
    public boolean usesOpaqueRecordTypeEncode() {
        return this.cipher.usesOpaqueRecordTypeEncode();
    }
}
