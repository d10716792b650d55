/*
 * Stores first, a precomputed last and the step; the constructor rejects zero and MIN_VALUE steps,
 * and lastElement moves the given end back onto the step grid, so isEmpty and the iterator compare
 * against a value the sequence really reaches.
 */
package range;

/**
 * The ints first, first + step, ... up to last, where last is the final value actually reached
 * from first in whole steps within the given end (so 1 to 6 by 2 ends at 5).
 */
public class SteppedRange implements Iterable<Integer> {

    public final int first;
    public final int last;
    public final int step;

    public SteppedRange(int first, int end, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        if (step == Integer.MIN_VALUE) {
            throw new IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.");
        }
        this.first = first;
        this.last = lastElement(first, end, step);
        this.step = step;
    }

    /** (a mod b), always in 0 until |b|, for b != 0. */
    private static int mod(int a, int b) {
        int r = a % b;
        // For a positive b: -7 % 3 is -1 in Java, and adding 3 gives 2.
        return r >= 0 ? r : r + b;
    }

    /** (a - b) mod c, computed without overflow. */
    private static int differenceModulo(int a, int b, int c) {
        return mod(mod(a, c) - mod(b, c), c);
    }

    private static int lastElement(int start, int end, int step) {
        if (step > 0) {
            // Example: 1 to 6 by 2 gives differenceModulo(6, 1, 2) = 1, so last is 5; a start past
            // end keeps last = end, which isEmpty then reports as empty.
            return start >= end ? end : end - differenceModulo(end, start, step);
        }
        // The counting-down mirror: 10 to 3 by -3 gives differenceModulo(10, 3, 3) = 1, so last is
        // 4 and the values are 10, 7, 4.
        return start <= end ? end : end + differenceModulo(start, end, -step);
    }

    /** Whether no value lies in the range. */
    public boolean isEmpty() {
        // first equal to last is a single value, not empty.
        return step > 0 ? first > last : first < last;
    }

    @Override
    public IntRangeIterator iterator() {
        return new IntRangeIterator(first, last, step);
    }
}
