/*
 * Records input samples on its own thread and reports whether a page's asynchronous loads have
 * finished. run copies InputDispatcher's current index, value and time into three parallel arrays
 * under lock, pausing with Throttle.pause(50L) between samples. Once 500 are held it records
 * nothing more until sampleCount drops, and it loops until running is false.
 */
package app.scene;

import java.util.concurrent.Future;
import obfuscation.Descriptor;
import obfuscation.HashAnnotation;
import obfuscation.MemberAlias;

@MemberAlias("db")
public final class ThreadTask implements Runnable {

   @MemberAlias("at")
   public boolean running = true;
   @MemberAlias("ah")
   public Object lock = new Object();
   @HashAnnotation(
      intValue = 635201825
   )
   @MemberAlias("ar")
   public int sampleCount = 0;
   @MemberAlias("ao")
   public int[] sampleIndex = new int[500];
   @MemberAlias("ab")
   public int[] sampleValue = new int[500];
   @MemberAlias("au")
   public long[] sampleTime = new long[500];

   public final void run() {
      while(this.running) {
         synchronized(this.lock) {
            if(this.sampleCount < 500) {
               this.sampleIndex[this.sampleCount] = InputDispatcher.currentIndex;
               this.sampleValue[this.sampleCount] = InputDispatcher.currentValue;
               this.sampleTime[this.sampleCount] = InputDispatcher.currentTime;
               ++this.sampleCount;
            }
         }

         Throttle.pause(50L);
      }

   }

   /**
    * Returns 0 when the page's loader has finished, 1 while its main task or any pending task
    * still runs, and 2 when no loader can be made. The loader is created once and cached in
    * loaderCache by pageId, so later polls reuse it, and finished futures are dropped as they are
    * found.
    */
   @MemberAlias("as")
   @Descriptor(
      descriptor = "(IB)I"
   )
   public static int isPageReady(int pageId) {
      AsyncLoader loader = (AsyncLoader)FrameData2.loaderCache.get((long)pageId);
      if(loader == null) {
         loader = LoginFields.createLoader(FrameData2.primarySource, FrameData2.secondarySource, pageId);
         if(loader != null) {
            FrameData2.loaderCache.put(loader, (long)pageId);
         }
      }

      if(loader == null) {
         return 2;
      } else {
         Future task = loader.loadTask;
         boolean done;
         boolean ready;
         if(task == null && loader.pending == null) {
            done = true;
         } else {
            if(task != null) {
               // Returns 1 at once while the main task runs; pending tasks are checked only after
               // it is done.
               if(!task.isDone()) {
                  ready = false;
                  return ready?0:1;
               }

               loader.loadTask = null;
            }

            boolean allDone = true;

            Future pendingTask;
            for(int index = 0; index < loader.pending.size(); ++index) {
               pendingTask = (Future)loader.pending.get(index);
               if(!pendingTask.isDone()) {
                  allDone = false;
               } else {
                  // Removing an item shifts later ones down, so index steps back to check the item
                  // that moved into this position.
                  loader.pending.remove(index);
                  --index;
               }
            }

            // pending is cleared once all its tasks are done, so the next poll takes the first
            // branch and returns 0.
            if(allDone) {
               loader.pending = null;
               done = true;
            } else {
               done = false;
            }
         }

         ready = done;
         return ready?0:1;
      }
   }
}
