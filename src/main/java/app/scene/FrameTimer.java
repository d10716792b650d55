/*
 * Paces a loop in 20 ms ticks using System.nanoTime. readSample waits until the next tick is due,
 * or for at least the requested time, then reports how many ticks have passed. reset restarts the
 * schedule from the current time.
 */
package app.scene;

import mapping.Descriptor;
import mapping.HashAnnotation;
import mapping.MemberAlias;

@MemberAlias("he")
public final class FrameTimer extends BaseChannel {
   @HashAnnotation
   @MemberAlias("at")
   public long lastNanoTime = System.nanoTime();

   @Override
   @MemberAlias("at")
   @Descriptor(descriptor = "(I)V")
   public final void reset() {
      this.lastNanoTime = System.nanoTime();
   }

   @Override
   @MemberAlias("ah")
   @Descriptor(descriptor = "(III)I")
   public final int readSample(int maxWaitMillis) {
      long waitNanos = (long)maxWaitMillis * 1000000L;
      long aheadNanos = this.lastNanoTime - System.nanoTime();
      if(aheadNanos > waitNanos) {
         waitNanos = aheadNanos;
      }

      Throttle.pause(waitNanos / 1000000L);
      long now = System.nanoTime();

      // advance in 20 ms steps, at most 10 ticks
      int ticks;
      for(ticks = 0; ticks < 10 && (ticks < 1 || this.lastNanoTime < now); ++ticks) {
         this.lastNanoTime += 20000000L;
      }

      // When more than 10 ticks behind, the schedule jumps to now and the surplus ticks are
      // dropped.
      if(this.lastNanoTime < now) {
         this.lastNanoTime = now;
      }

      return ticks;
   }
}
