/*
 * Subclasses supply only nextInt and hasNext; next is final and boxes the nextInt result, and
 * remove always throws UnsupportedOperationException, so iteration never changes the source.
 */
package iteration;

import java.util.Iterator;

/**
 * An iterator over ints that hands them out unboxed through nextInt.
 */
public abstract class PrimitiveIntIterator implements Iterator<Integer> {

    public PrimitiveIntIterator() {
    }

    public abstract int nextInt();

    @Override
    public abstract boolean hasNext();

    @Override
    public final Integer next() {
        return nextInt();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
