/*
 * Iterates the values of an IndexedPriorityQueue in heap-array slot order, from index 0 up to the
 * queue's live size, and fails fast when the queue's modCount no longer matches the snapshot taken
 * at construction. It also carries a standalone static helper, scaleValue, that rescales the low
 * seven bits of a packed value.
 */
package app.scene;

import app.annotations.Descriptor;
import app.annotations.HashAnnotation;
import app.annotations.MemberAlias;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

@MemberAlias("pg")
public final class ChainIterator implements Iterator {

    /**
     * Index of the next heap slot that next returns; hasNext compares it with the queue's current
     * size.
     */
    @HashAnnotation(intValue = -1176280827)
    @MemberAlias("ah")
    public int cursor = 0;

    @HashAnnotation(intValue = -60441427)
    @MemberAlias("ar")
    public int expectedModCount;

    @MemberAlias("at")
    @Descriptor(descriptor = "Lps;")
    public IndexedPriorityQueue list;

    @Descriptor(descriptor = "(Lps;)V")
    public ChainIterator(IndexedPriorityQueue queue) {
        // Snapshot that next checks on every call; hasNext does not check it, so only next throws
        // after a change.
        this.expectedModCount = queue.modCount;
        this.list = queue;
    }

    @MemberAlias("aq")
    @Descriptor(descriptor = "(IIB)I")
    public static final int scaleValue(int value, int scale) {
        // Two special inputs: -2 yields a fixed result, and -1 returns only the scale clamped to
        // 2..126.
        if (value == -2) {
            return 12345678;
        }

        if (value == -1) {
            if (scale < 2) {
                scale = 2;
            } else if (scale > 126) {
                scale = 126;
            }
            return scale;
        }

        // Example: value 0x0140 has low bits 64, so scale 100 gives 64 * 100 / 128 = 50, already
        // inside 2..126, and the result is 0x0100 + 50 = 0x0132. Only the bits under mask 0xFF80
        // survive from the input.
        scale = (value & 0x7F) * scale / 128;

        if (scale < 2) {
            scale = 2;
        } else if (scale > 126) {
            scale = 126;
        }
        return (value & 0xFF80) + scale;
    }

    @Override
    public final boolean hasNext() {
        return this.cursor < this.list.size;
    }

    @Override
    public final Object next() {
        IndexedPriorityQueue indexedPriorityQueue = this.list;
        if (indexedPriorityQueue.modCount != this.expectedModCount) {
            throw new ConcurrentModificationException();
        } else if (this.cursor >= indexedPriorityQueue.size) {
            throw new NoSuchElementException();
        } else {
            // Reads the heap array slot by slot, so values come in storage order rather than
            // sorted order.
            return indexedPriorityQueue.heap[this.cursor++].value;
        }
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
