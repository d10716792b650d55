/*
 * Gives subclasses one mutable long, the key that TimestampComparator sorts them by.
 */
package app.scene;

/** An entry ordered by its timestamp (TimestampComparator). */
public class TimedEntry {

	public long timestamp;
}
