/*
 * Steps from first toward end by step and returns end itself as the last value, then clears
 * hasMore so the next nextInt throws. Iteration stops only when next equals end exactly, e.g. (1,
 * 5, 2) yields 1, 3, 5.
 */
package range;

import iteration.PrimitiveIntIterator;

import java.util.NoSuchElementException;

public final class IntRangeIterator extends PrimitiveIntIterator {

   public boolean hasMore;
   public int next;
   public final int end;
   public final int step;

   @Override
   public final int nextInt() {
      int current = this.next;
      if(current == this.end) {
         if(this.hasMore) {
            this.hasMore = false;
         } else {
            throw new NoSuchElementException();
         }
      } else {
         this.next = current + this.step;
      }

      return current;
   }

   @Override
   public final boolean hasNext() {
      return this.hasMore;
   }

   /**
    * A first beyond end for the step's direction gives an empty iterator with next set to end; a
    * step of 0 takes the non-positive branch.
    */
   public IntRangeIterator(int first, int end, int step) {
      this.step = step;
      this.end = end;
      boolean initial = true;
      boolean hasMore;
      if(step > 0) {
         if(first <= end) {
            hasMore = initial;
         } else {
            hasMore = false;
         }
      } else if(first >= end) {
         hasMore = initial;
      } else {
         hasMore = false;
      }

      this.hasMore = hasMore;
      int start = first;
      if(!hasMore) {
         start = end;
      }

      this.next = start;
   }
}
