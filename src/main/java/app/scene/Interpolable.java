/*
 * Tracks a step counter from 0 to maxSteps and caches the value that Easing.ease gives for the
 * current step.
 */
package app.scene;

import app.annotation.Descriptor;
import app.annotation.HashAnnotation;
import app.annotation.MemberAlias;

@MemberAlias("so")
public abstract class Interpolable {

   @MemberAlias("az")
   public double eased;
   @MemberAlias("ap")
   @HashAnnotation(intValue = -18135297)
   public int easeType;
   @MemberAlias("ac")
   @HashAnnotation(intValue = -866448335)
   public int maxSteps;
   @MemberAlias("al")
   @HashAnnotation(intValue = 1489920287)
   public int step;

   public Interpolable(int maxSteps, int easeType) {
      super();
      this.eased = 0.0D;
      this.easeType = 0;
      this.maxSteps = maxSteps;
      this.step = 0;
      // Ease types outside 0..27 fall back to 0.
      if(easeType < 0 || easeType > 27) {
         easeType = 0;
      }

      this.easeType = easeType;
      // Computing this here means eased is valid before the first advance.
      this.eased = Easing.ease(0, maxSteps, easeType);
   }

   @MemberAlias("av")
   @Descriptor(descriptor = "(I)V")
   public final void advance() {
      // Stops at maxSteps, so extra calls leave both step and eased unchanged.
      if(this.step < this.maxSteps) {
         ++this.step;
         this.eased = Easing.ease(this.step, this.maxSteps, this.easeType);
      }

   }
}
