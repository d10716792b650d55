/*
 * Four fixed encoding constants, ids 0 to 3, each reporting its id through Prioritized.getId.
 */
package app.scene;

/** How a var type's value is encoded (ids as read). */
public final class ValueEncoding implements Prioritized {
   public static final ValueEncoding ENCODING_0 = new ValueEncoding(0);
   public static final ValueEncoding ENCODING_1 = new ValueEncoding(1);
   public static final ValueEncoding ENCODING_2 = new ValueEncoding(2);
   public static final ValueEncoding ENCODING_3 = new ValueEncoding(3);

   public final int id;

   /**
    * The constructor is package-private, so code outside this package can only use the four
    * constants.
    */
   ValueEncoding(int id) {
      this.id = id;
   }

   @Override
   public final int getId() {
      return this.id;
   }
}
