/*
 * Four constants with codes -1, 0, 1 and 2, so each code equals the ordinal minus one; getCode
 * exposes it through LineStyleCode.
 */
package app.scene;

import app.annotation.Descriptor;
import app.annotation.HashAnnotation;
import app.annotation.MemberAlias;

@MemberAlias("oi")
public enum Level implements LineStyleCode {

   @MemberAlias("at")
   @Descriptor(descriptor = "Loi;")
   MINUS_ONE(-1),
   @MemberAlias("ah")
   @Descriptor(descriptor = "Loi;")
   ZERO(0),
   @MemberAlias("ar")
   @Descriptor(descriptor = "Loi;")
   ONE(1),
   @MemberAlias("ao")
   @Descriptor(descriptor = "Loi;")
   TWO(2);
   /**
    * Can be negative, unlike an ordinal: MINUS_ONE returns -1.
    */
   @MemberAlias("ab")
   @HashAnnotation(intValue = -1121525677)
   public final int code;

   Level(int code) {
      this.code = code;
   }

   @Override
   @MemberAlias("ah")
   @Descriptor(descriptor = "(B)I")
   public final int getCode() {
      return this.code;
   }
}
