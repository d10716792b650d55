/*
 * Nine constants whose codes run from 0 to 8 and match their ordinal positions, exposed through
 * the LineStyleCode getCode method.
 */
package app.scene;

import app.annotation.Descriptor;
import app.annotation.HashAnnotation;
import app.annotation.MemberAlias;

@MemberAlias("fw")
public enum Kind implements LineStyleCode {

   @MemberAlias("at")
   @Descriptor(descriptor = "Lfw;")
   VALUE0(0),
   @MemberAlias("ah")
   @Descriptor(descriptor = "Lfw;")
   VALUE1(1),
   @MemberAlias("ar")
   @Descriptor(descriptor = "Lfw;")
   VALUE2(2),
   @MemberAlias("ao")
   @Descriptor(descriptor = "Lfw;")
   VALUE3(3),
   @MemberAlias("ab")
   @Descriptor(descriptor = "Lfw;")
   VALUE4(4),
   @MemberAlias("au")
   @Descriptor(descriptor = "Lfw;")
   VALUE5(5),
   @MemberAlias("aa")
   @Descriptor(descriptor = "Lfw;")
   VALUE6(6),
   @MemberAlias("ac")
   @Descriptor(descriptor = "Lfw;")
   VALUE7(7),
   @MemberAlias("al")
   @Descriptor(descriptor = "Lfw;")
   VALUE8(8);
   @MemberAlias("ap")
   @HashAnnotation(intValue = 429257913)
   public final int code;
   /**
    * A static registry slot that nothing in this enum assigns.
    */
   @MemberAlias("jp")
   @Descriptor(descriptor = "Ltk;")
   public static EnumRegistry codeLookup;

   Kind(int code) {
      this.code = code;
   }

   @Override
   @MemberAlias("ah")
   @Descriptor(descriptor = "(B)I")
   public final int getCode() {
      return this.code;
   }
}
