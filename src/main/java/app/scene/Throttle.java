/*
 * Abstract base that holds a name and declares an abstract getSize. describe and getLevel return
 * overridable defaults of null and -1, and a static pause helper sleeps the calling thread.
 */
package app.scene;

import app.annotation.Descriptor;
import app.annotation.MemberAlias;

@MemberAlias("ia")
public abstract class Throttle {

   @MemberAlias("ao")
   public String name;

   @Descriptor(descriptor = "(Lic;Ljava/lang/String;)V")
   public Throttle(String name) {
      this.name = name;
   }

   @MemberAlias("at")
   @Descriptor(descriptor = "(I)I")
   public abstract int getSize();

   @MemberAlias("at")
   public static final void pause(long millis) {
      // Zero or negative durations return at once. Interrupts are swallowed, so an interrupted
      // sleep just ends early and the thread's interrupt status stays cleared.
      if(millis > 0L) {
         // a multiple of ten is slept in two parts
         if(0L == millis % 10L) {
            try {
               // For example, 20 ms sleeps 19 and then 1, which adds up to the requested total.
               Thread.sleep(millis - 1L);
            } catch (InterruptedException ignored) {
               ;
            }

            try {
               Thread.sleep(1L);
            } catch (InterruptedException ignored) {
               ;
            }
         } else {
            try {
               Thread.sleep(millis);
            } catch (InterruptedException ignored) {
               ;
            }
         }

      }
   }

   @MemberAlias("ah")
   @Descriptor(descriptor = "(B)Ljava/lang/String;")
   public String describe() {
      return null;
   }

   @MemberAlias("ac")
   @Descriptor(descriptor = "(B)I")
   public int getLevel() {
      return -1;
   }
}
