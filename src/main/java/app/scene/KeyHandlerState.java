/*
 * Static mouse fields written once per tick by the input poll; the position reads -1 until the
 * first poll.
 */
package app.scene;

/** The mouse state the interfaces read each tick: position, button and where the press started. */
public final class KeyHandlerState {
   public static int mouseX = -1;
   public static int mouseY = -1;
   public static int mouseState;
   public static int pressState;
   public static int startX;
   public static int startY;
}
