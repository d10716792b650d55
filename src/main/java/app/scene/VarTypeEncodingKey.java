/*
 * Four fixed constants, each pairing an opcode id with a read code; in all four the two numbers
 * are equal.
 */
package app.scene;

/** The opcodes of a var type definition; code picks how the value is read. */
public final class VarTypeEncodingKey implements Prioritized {
   public static final VarTypeEncodingKey KEY_0 = new VarTypeEncodingKey(0, 0);
   public static final VarTypeEncodingKey KEY_1 = new VarTypeEncodingKey(1, 1);
   public static final VarTypeEncodingKey KEY_2 = new VarTypeEncodingKey(2, 2);
   public static final VarTypeEncodingKey KEY_3 = new VarTypeEncodingKey(3, 3);

   // The opcode as read.
   public final int id;
   /**
    * Selects how the value is read; getId returns id, not this field.
    */
   public final int code;

   /**
    * The constructor is package-private, so outside the package only KEY_0 to KEY_3 exist.
    */
   VarTypeEncodingKey(int id, int code) {
      this.id = id;
      this.code = code;
   }

   @Override
   public final int getId() {
      return this.id;
   }
}
