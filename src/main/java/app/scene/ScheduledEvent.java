/*
 * Defines the base for events that a timed queue fires again and again. A subclass does its work
 * in nextDelay, returns the frames until its next run, and cleans up in release once the queue has
 * dropped it.
 */
package app.scene;

/**
 * An event of a TimedEventQueue's active list, kept sorted by deadline (in frames). When its
 * deadline is reached the queue asks nextDelay() for the frames until it fires again; a negative
 * value drops it and calls release().
 */
@Obfuscation.MemberAlias("cx")
public abstract class ScheduledEvent extends CacheNode {

	/** Frames from the queue's current offset until this event fires. */
	public int deadline;

	public ScheduledEvent() {
	}

	/** Runs the event and returns the frames until it fires again, or a negative value to stop. */
	public abstract int nextDelay();

	/** Called once the event has been dropped from the queue. */
	public abstract void release();
}
