/*
 * Holds one laid-out character. TextEditor reads its advance as the cell's right edge within its
 * line and compares lineId to detect a change of line.
 */
package app.scene;

import app.annotations.HashAnnotation;
import app.annotations.MemberAlias;

@MemberAlias("pn")
public final class CharCell {

   @MemberAlias("at")
   public char character;
   @HashAnnotation(
      intValue = -1715000515
   )
   @MemberAlias("ah")
   public int advance = 0;
   @HashAnnotation(
      intValue = -969780909
   )
   @MemberAlias("ar")
   public int lineId = 0;

}
