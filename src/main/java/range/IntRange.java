/*
 * An int range with step 1 and inclusive bounds that is empty whenever first exceeds last; EMPTY
 * is 1..0. equals treats every empty range as equal, and hashCode gives all of them -1, so the two
 * agree.
 */
package range;

public final class IntRange extends SteppedRange {

   public static final IntRange.Sentinel SENTINEL = new IntRange.Sentinel();
   public static final IntRange EMPTY = new IntRange(1, 0);


   public IntRange(int first, int last) {
      super(first, last, 1);
   }

   @Override
   public final boolean equals(Object other) {
      if(!(other instanceof IntRange)) {
         return false;
      } else {
         if(this.isEmpty()) {
            if(((IntRange)other).isEmpty()) {
               return true;
            }
         } else {
            int first = this.first;
            IntRange range = (IntRange)other;
            if(first == range.first && this.last == range.last) {
               return true;
            }
         }

         return false;
      }
   }

   @Override
   public final int hashCode() {
      int hash;
      if(this.isEmpty()) {
         hash = -1;
      } else {
         // E.g. 2..5 hashes to 2 * 31 + 5 = 67.
         hash = this.first * 31 + this.last;
      }

      return hash;
   }

   @Override
   public final boolean isEmpty() {
      boolean empty;
      if(this.first > this.last) {
         empty = true;
      } else {
         empty = false;
      }

      return empty;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      // Empty ranges print their bounds as well, e.g. 1..0.
      builder.append(this.first);
      builder.append("..");
      builder.append(this.last);
      return builder.toString();
   }

   public static final class Sentinel {}
}
