/*
 * Runs one background thread that takes requests from a queue under this object's lock and acts on
 * them. The only kind handled starts a new daemon thread for the queued task. The constructor also
 * records the JVM vendor and version in statics before starting the worker.
 */
package app.scene;

import java.util.ArrayDeque;

/**
 * A worker with its own thread that runs requests queued to it; the game loop asks it to start
 * the loop's thread. Callers stop it by setting {@link #stopped} and notifying it, then join
 * {@link #thread}.
 */
public class RequestWorker implements Runnable {
   public static String javaVendor;
   public static String javaVersion;
   public boolean stopped = false;
   public Thread thread;
   private final ArrayDeque<Object[]> requests = new ArrayDeque<>();

   public RequestWorker() {
      // These defaults stay if reading the properties throws.
      javaVendor = "Unknown";
      javaVersion = "1.6";

      try {
         javaVendor = System.getProperty("java.vendor");
         javaVersion = System.getProperty("java.version");
      } catch (Exception ignored) {
      }

      // The worker starts in the constructor, so requests may be queued as soon as it returns. As
      // a daemon it does not keep the JVM alive; 10 is Thread.MAX_PRIORITY.
      this.thread = new Thread(this);
      this.thread.setPriority(10);
      this.thread.setDaemon(true);
      this.thread.start();
   }

   // Queues the start of a new thread that runs task at the given priority (kind 2 = thread).
   public final void startThread(int kind, int priority, Runnable task) {
      synchronized(this) {
         // notify wakes the worker, the only thread that waits on this object.
         this.requests.addLast(new Object[]{kind, priority, task});
         this.notify();
      }
   }

   public final void shutdown() {
      synchronized(this) {
         // notifyAll wakes the worker from wait. join then waits for run to return, or returns
         // early if this thread is interrupted.
         this.stopped = true;
         this.notifyAll();
      }

      try {
         this.thread.join();
      } catch (InterruptedException ignored) {
      }
   }

   @Override
   public final void run() {
      while(true) {
         Object[] request;
         synchronized(this) {
            while(true) {
               // stopped is checked before the queue, so requests still queued at shutdown are
               // dropped.
               if(this.stopped) {
                  return;
               }

               request = this.requests.pollFirst();
               if(request != null) {
                  break;
               }

               try {
                  this.wait();
               } catch (InterruptedException ignored) {
               }
            }
         }

         int kind = (Integer)request[0];
         // Any kind other than 2 is taken off the queue and ignored.
         if(kind == 2) {
            Thread started = new Thread((Runnable)request[2]);
            started.setDaemon(true);
            // The priority is clamped to 1 through 10: 15 becomes 10, and 0 becomes 1.
            started.setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, (Integer)request[1])));
            started.start();
         }
      }
   }
}
