/*
 * A fixed set of nine easing kinds. Each is a singleton carrying the numeric id it is read as, and
 * getId exposes that id through Prioritized.
 */
package app.scene;

/** A curve's easing (ids as read from the channel). */
public final class EasingType implements Prioritized {
   public static final EasingType LINEAR = new EasingType(0);
   public static final EasingType STEP = new EasingType(1);
   public static final EasingType EASE_IN = new EasingType(2);
   public static final EasingType EASE_OUT = new EasingType(3);
   public static final EasingType EASE_IN_OUT = new EasingType(4);
   public static final EasingType CUBIC = new EasingType(5);
   public static final EasingType BEZIER = new EasingType(6);
   public static final EasingType HERMITE = new EasingType(7);
   public static final EasingType SMOOTH = new EasingType(8);

   public final int id;

   /**
    * The constructor is package-private, so only this package can create kinds. Ids are not
    * checked for duplicates.
    */
   EasingType(int id) {
      this.id = id;
   }

   @Override
   public final int getId() {
      return this.id;
   }
}
