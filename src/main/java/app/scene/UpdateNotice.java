/*
 * Puts the update message in the login box and starts a new connection attempt straight away.
 */
package app.scene;

/** The notice shown the first time the login server answers code 68 (client update). */
public final class UpdateNotice {

    /**
     * The first code 68 (showLoginError returns after it, leaving the stage at 20 with no box to
     * leave it by): the login box tells of the update and the login is tried once more, through the
     * host as validateCredentials starts it; a second 68 shows the reload message instead.
     */
    public static void trigger() {
        // Three lines of login-box text: the update notice, a connecting line, and an empty third
        // line.
        AsyncLoader.setBuildInfo("The game has been updated.", "Connecting to server...", "");
        // The retry goes through the client's activity object.
        Client.instance.activity.connect();
    }
}
