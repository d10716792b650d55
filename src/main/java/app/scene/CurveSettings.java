/*
 * A single shared int mode for curves, zero until something assigns it.
 */
package app.scene;

public final class CurveSettings {
   public static int mode;
}
