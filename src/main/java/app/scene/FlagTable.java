/*
 * A one-line setter for the shared stage value; it does no checking, so any int is stored.
 */
package app.scene;

/**
 * Switches the client's game state (for example 10 = login screen, 11 = code entry,
 * 25 = loading a region, 40 = connection lost).
 */
public final class FlagTable {

    /** Sets the client's state (ClientState2.stage, which GameLoop switches on). */
    public static void setState(int state) {
        ClientState2.stage = state;
    }
}
