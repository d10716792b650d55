/*
 * Picks a record cipher by encryption code. RC4 and the two Salsa20 codes are built here as
 * StreamRecordCipher, each with two fresh HMACs from the shared BcTlsCrypto. Code 102 becomes a
 * ChaChaRecordCipher. Every other code is handed to the library and wrapped in
 * LibraryRecordCipher.
 */
package c3;

import java.io.IOException;
import org.bouncycastle.tls.TlsContext;
import org.bouncycastle.tls.crypto.TlsCryptoParameters;
import org.bouncycastle.tls.crypto.impl.bc.BcTlsCrypto;
import t5.w_2;

/**
 * The default factory of record ciphers for a secure connection: builds the cipher for an
 * encryption algorithm code and a MAC algorithm code in the given context.
 */
public class d_2 {

    /** The library's lightweight-engine crypto: builds its ciphers and the HMACs. */
    public final BcTlsCrypto crypto;

    public d_2() {
        // One BcTlsCrypto per factory, shared by every cipher and HMAC this factory builds.
        this.crypto = new BcTlsCrypto();
    }

    /**
     * Builds the record cipher for the suite's algorithms. The context is the connection's
     * TlsContext (or the TlsCryptoParameters made from it) during the handshake, whose master
     * secret and randoms give the key block. The codes are those of InstructionDecoder: 0 and 7-20
     * (null, 3DES, AES, Camellia, SEED CBC; AES and Camellia GCM; AES CCM) have the library's
     * numbers and are built by it; 2 is RC4-128, 100 and 101 Salsa20 with 12 and 20 rounds, and
     * 102 the early ChaCha20-Poly1305, which the library no longer builds. The MAC codes are the
     * library's (0 none, 1 MD5, 2 SHA-1, 3 SHA-256, 4 SHA-384). Any other pair fails with the
     * library's internal_error alert.
     */
    public w_2 d(Object context, int encryptionAlgorithm, int macAlgorithm) throws IOException {
        // Either form of context is accepted. Any other non-null object fails here with a
        // ClassCastException.
        TlsCryptoParameters params = context instanceof TlsCryptoParameters
                ? (TlsCryptoParameters) context : new TlsCryptoParameters((TlsContext) context);
        switch (encryptionAlgorithm) {
            case 2:
                // Two separate HMACs are needed because StreamRecordCipher keys one for each
                // direction; 16-byte keys with rounds 0 select RC4.
                return new StreamRecordCipher(params, this.crypto.createHMAC(macAlgorithm), this.crypto.createHMAC(macAlgorithm), 16, 0);
            case 100:
            case 101:
                // Both Salsa20 codes take 32-byte keys; only the round count differs.
                return new StreamRecordCipher(params, this.crypto.createHMAC(macAlgorithm), this.crypto.createHMAC(macAlgorithm), 32,
                        encryptionAlgorithm == 100 ? 12 : 20);
            case 102:
                return new ChaChaRecordCipher(params);
            default:
                // Every other code, valid or not, goes to the library unchanged.
                return new LibraryRecordCipher(this.crypto.createCipher(params, encryptionAlgorithm, macAlgorithm));
        }
    }
}
