package app.value;

/**
 * Something that provides values of type V.
 */
public interface ValueProvider<V> {
}
