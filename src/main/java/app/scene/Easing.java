package app.scene;

/** The easing curves of Interpolable (types 0 to 27). */
public final class Easing {

	/** The eased value at step of maxSteps for the given ease type. */
	public static double ease(int step, int maxSteps, int type) {
		// No file shows the curves of the 28 ease types.
		throw new UnsupportedOperationException("TODO ui");
	}
}
