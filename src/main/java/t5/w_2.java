package t5;

/**
 * A record cipher of a secure connection, as the cipher factory c3.d_2 builds it for the
 * negotiated suite: the library's record cipher (encode and decode of one record, size limits).
 */
public interface w_2 extends org.bouncycastle.tls.crypto.TlsCipher {
}
