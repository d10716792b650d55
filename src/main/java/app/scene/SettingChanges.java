/*
 * Records a varp in a 32-slot ring. The counter keeps growing and the & 31 mask wraps the slot, so
 * counter 33 writes slot 1, and the slot stays in 0..31 even after the int counter overflows.
 */
package app.scene;

/** Notes a change of a client var (varp) made on the client side, e.g. a toggled button. */
public final class SettingChanges {

    public static void notifyChanged(int varp) {
        // The var-transmit ring: components whose trigger list (intsA) names this var queue their
        // var listener (dataM) on the next hit test (MapRegion3 reads ringA up to counterA).
        Client.ringA[Client.counterA++ & 31] = varp;
    }
}
