/*
 * Holds a source and a target point as two integer triples in public mutable fields, all set
 * together by the constructor with no checks on their values.
 */
package app.scene;

import mapping.HashAnnotation;
import mapping.MemberAlias;

@MemberAlias("ku")
public final class FrameData {

   @HashAnnotation(
      intValue = 517586271
   )
   @MemberAlias("at")
   public int sourceX;
   @HashAnnotation(
      intValue = 1569437235
   )
   @MemberAlias("ah")
   public int sourceY;
   @HashAnnotation(
      intValue = -1260146143
   )
   @MemberAlias("ar")
   public int sourceZ;
   @HashAnnotation(
      intValue = 1759108515
   )
   @MemberAlias("ao")
   public int targetX;
   @HashAnnotation(
      intValue = 1093118037
   )
   @MemberAlias("ab")
   public int targetY;
   @HashAnnotation(
      intValue = -1310847177
   )
   @MemberAlias("au")
   public int targetZ;

   /**
    * Assigns each argument to the field in the same position; callers may still change any field
    * later.
    */
   public FrameData(int sourceX1, int sourceY1, int sourceZ1, int targetX1, int targetY1, int targetZ1) {
      this.sourceX = sourceX1;
      this.sourceY = sourceY1;
      this.sourceZ = sourceZ1;
      this.targetX = targetX1;
      this.targetY = targetY1;
      this.targetZ = targetZ1;
   }
}
