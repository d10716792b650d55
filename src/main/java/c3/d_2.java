package c3;

import t5.w_2;

/**
 * The default factory of record ciphers for a secure connection: builds the cipher for an
 * encryption algorithm code and a MAC algorithm code in the given context.
 */
public class d_2 {

    public d_2() {
    }

    public w_2 d(Object context, int encryptionAlgorithm, int macAlgorithm) {
        throw new UnsupportedOperationException("TODO lib");
    }
}
