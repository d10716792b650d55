/*
 * Builds a SecureRandom on a single background thread as soon as an instance is made, so callers
 * can check readiness without blocking and collect the result later.
 */
package app.scene;

import java.security.SecureRandom;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import obfuscation.Descriptor;
import obfuscation.HashAnnotation;
import obfuscation.MemberAlias;

@MemberAlias("cd")
public final class SecureRandomHolder {

   @HashAnnotation(
      intValue = -705746665
   )
   @MemberAlias("kh")
   public static int counter;
   /**
    * This initializer also assigns executor; executor's own declaration has no initializer, so it
    * keeps that value.
    */
   @MemberAlias("ah")
   public Future randomFuture = (this.executor = Executors.newSingleThreadExecutor()).submit(new ScriptOpcodes());
   @MemberAlias("at")
   public ExecutorService executor;

   /**
    * Blocks until the task finishes. If the task fails or the wait is interrupted, a fresh
    * SecureRandom is built and one int drawn from it before returning.
    */
   @MemberAlias("ar")
   @Descriptor(
      descriptor = "(I)Ljava/security/SecureRandom;"
   )
   public final SecureRandom getRandom() {
      try {
         return (SecureRandom)this.randomFuture.get();
      } catch (Exception e) {
         SecureRandom random = new SecureRandom();
         random.nextInt();
         return random;
      }
   }

   @MemberAlias("ah")
   @Descriptor(
      descriptor = "(B)Z"
   )
   public final boolean isRandomReady() {
      return this.randomFuture.isDone();
   }

   /**
    * shutdown lets the task already submitted finish; executor is null afterwards, so this can run
    * only once.
    */
   @MemberAlias("at")
   @Descriptor(
      descriptor = "(I)V"
   )
   public final void shutdownExecutor() {
      this.executor.shutdown();
      this.executor = null;
   }
}
