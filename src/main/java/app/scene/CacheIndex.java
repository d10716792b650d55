/*
 * Sets LoginFields.loginState to the given value, with no check.
 */
package app.scene;

/** Switches the login screen to one of its steps (LoginFields.loginState). */
public final class CacheIndex {

    private CacheIndex() {
    }

    public static void setLoginState(int state) {
        LoginFields.loginState = state;
    }
}
