/*
 * Lets a worker thread turn a slice of channel entries into sampled curves and store each curve in
 * its loader's table. Each task touches only indices start to end - 1 of the shared array, so
 * several tasks can split one array between them. Every curve is reset, sampled per frame, and
 * stripped of its keys before it is placed.
 */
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
      // Finishes each channel's curve as PieceLoader finishes one: its key range, one sample per
      // frame from the first key to the last (Curve.sampleCurve reads them), the values held
      // before and after, the keys dropped; then puts it in its loader's row, bone channels in
      // baseTiles and the others in overlayTiles, at [slot][component id] (DecodeTask made the
      // rows). The segments are plain cubics in x (monotone unset): the Bezier solve would share
      // ViewState's scratch arrays between the worker threads.
      for (int i = this.start; i < this.end; ++i) {
         ChannelEntry entry = this.entries[i];
         Curve curve = entry.curve;
         Sample[] keys = curve.curves;
         // The cache index is cleared before sampling, so nothing remembered from earlier use
         // applies to the evaluations below.
         curve.monotone = false;
         curve.cachedIndex = -1;
         curve.modified = true;
         if (keys.length == 0) {
            // No key: the curve is 0 everywhere (evaluateCurve gives 0 for no key).
            curve.firstIndex = 0;
            // A lastIndex below firstIndex makes the sampled range empty, matching the zero-length
            // array.
            curve.lastIndex = -1;
            curve.samples = new float[0];
         } else {
            Sample last = keys[keys.length - 1];
            curve.minX = keys[0].x;
            curve.maxX = last.x;
            curve.minY = curve.maxY = keys[0].y;
            for (Sample key : keys) {
               curve.minY = Math.min(curve.minY, key.y);
               curve.maxY = Math.max(curve.maxY, key.y);
            }
            // Key x values are cut to whole frames: keys from x 2.5 to 10 give firstIndex 2,
            // lastIndex 10 and 10 - 2 + 1 = 9 samples.
            curve.firstIndex = (int) keys[0].x;
            curve.lastIndex = (int) last.x;
            curve.samples = new float[curve.lastIndex - curve.firstIndex + 1];
            // Sample i holds the curve's value at frame firstIndex + i.
            for (int frame = curve.firstIndex; frame <= curve.lastIndex; ++frame) {
               curve.samples[frame - curve.firstIndex] = IndexedPriorityQueue.evaluateCurve(curve, frame);
            }
            // The keys are dropped next, so the values just outside the range have to be taken
            // now.
            curve.beforeValue = IndexedPriorityQueue.evaluateCurve(curve, curve.firstIndex - 1);
            curve.afterValue = IndexedPriorityQueue.evaluateCurve(curve, curve.lastIndex + 1);
         }
         // Runs last: all the sampling above is done while the keys are still in place.
         curve.curves = null;
         // The channel type alone picks the table, and every type other than BONE goes to
         // overlayTiles.
         Curve[][] rows = entry.type == ChannelType.BONE ? entry.loader.baseTiles : entry.loader.overlayTiles;
         Curve[] row = rows[entry.slot];
         // A row sized by a DEFAULT-type channel (size 0) has no cell for a component.
         if (entry.component.id < row.length) {
            // A component id past the row's end is skipped without error, and the curve then stays
            // reachable only through its entry.
            row[entry.component.id] = curve;
         }
      }
      // There is nothing to return; the Future completing is the signal that the range is done.
      return null;
   }
}
