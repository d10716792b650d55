/*
 * Creates daemon threads for a RequestExecutor. It names them with a shared counter and places
 * them in a thread group chosen once, at construction.
 */
package app.scene;

import app.annotation.Descriptor;
import app.annotation.MemberAlias;
import java.util.Objects;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

@MemberAlias("aj")
public final class RequestThreadFactory implements ThreadFactory {
   @Descriptor(
      descriptor = "Lay;"
   )
   public final RequestExecutor client;
   @MemberAlias("ah")
   public final AtomicInteger threadCounter;
   @MemberAlias("at")
   public final ThreadGroup threadGroup;

   @Descriptor(
      descriptor = "(Lay;)V"
   )
   public RequestThreadFactory(final RequestExecutor client) {
      this.client = client;
      this.threadCounter = new AtomicInteger(1);
      SecurityManager securityManager = System.getSecurityManager();
      // Uses the security manager's group when one is installed, and otherwise the constructing
      // thread's group.
      this.threadGroup = null != securityManager ? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup();
   }

   @Override
   public final Thread newThread(final Runnable runnable) {
      ThreadGroup group = this.threadGroup;
      // Fails with NullPointerException at thread creation if the factory was built with a null
      // client.
      Objects.requireNonNull(this.client);
      // getAndIncrement gives concurrent calls distinct numbers, starting at 1.
      String threadName = "tokenRequest-rest-request-" + this.threadCounter.getAndIncrement();
      Thread thread = new Thread(group, runnable, threadName, 0L);
      // Daemon threads do not keep the JVM running.
      thread.setDaemon(true);
      thread.setPriority(5);
      return thread;
   }
}
