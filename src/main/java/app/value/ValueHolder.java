/*
 * A ValueProvider subtype that adds no methods and keeps the same value type V.
 */
package app.value;

public interface ValueHolder<V> extends ValueProvider<V> {
}
