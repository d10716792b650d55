/*
 * One static int shared across the client, zero until it is set.
 */
package app.scene;

/** A shared counter GameLoop sets at start. */
public final class Counters {

    public static int sharedCounter;

    private Counters() {
    }
}
