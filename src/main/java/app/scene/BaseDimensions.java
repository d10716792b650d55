/*
 * Stores two final int sizes, set once when a subclass is constructed.
 */
package app.scene;

/** The two sizes every Dimensions is built with. */
public abstract class BaseDimensions {

	public final int first;

	public final int second;

	public BaseDimensions(int first, int second) {
		this.first = first;
		this.second = second;
	}
}
