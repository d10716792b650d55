/*
 * Static holders with no behaviour; each field stays null until other code assigns it.
 */
package app.scene;

/** Loose statics: launch param 9, the stored cookie value, partner id and an alpha table. */
public final class AccumulatorD {
   // Launch param 9.
   public static String value;
   // The last value given to RunRange.setCookieExpiry.
   public static String storedValue;
   /**
    * The alpha table, null until it is assigned.
    */
   public static int[] alphas;
   // Partner id put in world-list urls as "/p=<id>", or null for none.
   public static String partnerId;
}
