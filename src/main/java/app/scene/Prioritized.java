/*
 * Gives constants a numeric id so they can be found by value, not by position.
 */
package app.scene;

/** A constant that has an id, looked up with ArrayUtils.lookup. */
public interface Prioritized {

	int getId();
}
