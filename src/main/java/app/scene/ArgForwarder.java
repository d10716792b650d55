/*
 * Draws a string at an x made by adding two values, then returns the sum of two other integers.
 */
package app.scene;

public final class ArgForwarder {

   /**
    * The returned base + extra does not depend on the drawing and wraps on int overflow.
    */
   public static int forwardAndSum(int x1,
                                 int x2,
                                 ClippedBlitter target,
                                 String str,
                                 int y,
                                 int color,
                                 int shadow,
                                 int base,
                                 int extra) {
      target.drawText(str, x1 + x2, y, color, shadow);
      return extra + base;
   }
}
