/*
 * Base for timed changes: the cycle bounds are fixed at construction, and progress is left for
 * other code to update.
 */
package app.scene;

/** A change that runs from startCycle to endCycle; progress goes from 0 to 1 over it. */
public abstract class Transition {

	public final int startCycle;

	public final int endCycle;

	/**
	 * Starts at 0.0, because the constructor never sets it.
	 */
	public double progress;

	public Transition(int startCycle, int endCycle) {
		this.startCycle = startCycle;
		this.endCycle = endCycle;
	}
}
