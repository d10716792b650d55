/*
 * One static flag shared across the client, false until something sets it.
 */
package app.scene;

/** Set by a minimap click (OpcodeHandler) until the click has been handled. */
public final class MinimapSprite {

    public static boolean clickPending;
}
