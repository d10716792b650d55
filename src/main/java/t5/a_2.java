/*
 * Stores the state a subclass reads when setting up a connection; the constructor fills only a,
 * while b stays null and g stays zero until assigned.
 */
package t5;

/**
 * Base of a secure-connection client: holds the cipher factory (a), the connection context (b)
 * and the cipher suite the server selected (g), and lists the suites it offers.
 */
public abstract class a_2 {

    /** The factory that builds record ciphers for the selected suite. */
    public c3.d_2 a;
    /** The connection context handed to the cipher factory. */
    public Object b;
    /** The cipher suite code the server selected. */
    public int g;

    /** A client that builds its ciphers with the default factory. */
    public a_2() {
        // Each instance gets its own new c3.d_2.
        this.a = new c3.d_2();
    }

    /** The cipher suite codes offered to the server, most preferred first. */
    public abstract int[] b();
}
