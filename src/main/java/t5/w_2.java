package t5;

/**
 * A record cipher of a secure connection, as the cipher factory c3.d_2 builds it for the
 * negotiated suite.
 */
public interface w_2 {
}
