package app.scene;

import java.util.concurrent.Callable;

/** Finishes the channel entries [start, end) on a worker thread. */
public final class DecodeRangeTask implements Callable {
   public final int start;
   public final int end;
   public final ChannelEntry[] entries;

   public DecodeRangeTask(int start, int end, ChannelEntry[] entries) {
      this.start = start;
      this.end = end;
      this.entries = entries;
   }

   // Only Callable (like DecodeTask), so that executor.submit(task) is not ambiguous.
   @Override
   public final Object call() throws Exception {
      // TODO scene: no file shows how a channel curve is finished (Curve has no such step).
      throw new UnsupportedOperationException("TODO scene");
   }
}
