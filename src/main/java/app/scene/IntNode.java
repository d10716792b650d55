/*
 * A hash-table node subclass that carries a single mutable int.
 */
package app.scene;

/** A hash-table node holding one int (a param value, a component flag word). */
public class IntNode extends CacheNode {

    public int value;

    public IntNode(int value) {
        this.value = value;
    }
}
