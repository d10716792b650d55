/*
 * Shared pointer coordinates, -1 on both axes until a position is stored.
 */
package app.scene;

/** The pointer position the menu is drawn against. */
public final class MouseState {
   public static int x = -1;
   public static int y = -1;
}
