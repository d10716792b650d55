/*
 * Defines three border line styles, each carrying an integer value and a code. getCode exposes the
 * code through LineStyleCode. In every constant the two numbers are equal, running from 0 for
 * SOLID to 2 for DOTTED.
 */
package app.scene;

import app.annotations.Descriptor;
import app.annotations.HashAnnotation;
import app.annotations.MemberAlias;

@MemberAlias("uk")
public enum BorderStyle implements LineStyleCode {

	@MemberAlias("at")
	@Descriptor(descriptor = "Luk;")
	SOLID(0, 0),
	
	@MemberAlias("ah")
	@Descriptor(descriptor = "Luk;")
	DASHED(1, 1),
	
	@MemberAlias("ar")
	@Descriptor(descriptor = "Luk;")
	DOTTED(2, 2);
	
	@HashAnnotation(intValue = -1892074699)
	@MemberAlias("ao")
   public final int value;
   @HashAnnotation(intValue = 1671352301)
   @MemberAlias("ab")
   public final int code;

   BorderStyle(int value, int code) {
      this.value = value;
      this.code = code;
   }

   @MemberAlias("ah")
   @Descriptor(descriptor="(B)I")
   @Override
   public final int getCode() {
      return this.code;
   }

}
