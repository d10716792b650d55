/*
 * Stores one mutable long in a CacheNode, so CacheNode tables can hold plain numbers.
 */
package app.scene;

/** A hash-table node carrying a long value. */
public class LongNode extends CacheNode {

    public long value;

    public LongNode(long value) {
        this.value = value;
    }
}
