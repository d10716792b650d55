package app.scene;

/** Values of a curve outside its key range. */
public final class CurveExtrapolator {
   public static float extrapolate(Curve curve, float x, boolean beforeStart) {
      throw new UnsupportedOperationException("TODO scene");
   }
}
