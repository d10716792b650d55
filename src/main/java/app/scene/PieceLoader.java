/*
 * Turns a curve's control points into a dense table of samples, one per integer position from the
 * first point's x to the last point's x, and then files the finished curve in one of the loader's
 * two tile grids. call() is meant to run as a task: it fills the curve's fields, clears its points
 * and returns nothing. resetCounters is separate and zeroes the sound volume and loop count of
 * each widget in one loaded group.
 */
package app.scene;

import java.util.concurrent.Callable;

@MemberAlias("fd")
public final class PieceLoader implements Callable {

	@MemberAlias("du")
	@Descriptor(descriptor = "[Lup;")
	public static LoadContext[] contexts;

	@Descriptor(descriptor = "Lfo;")
	public final AsyncLoader table;

	@MemberAlias("at")
	@Descriptor(descriptor = "Lfm;")
	public final Curve series;

	@MemberAlias("ah")
	@Descriptor(descriptor = "Lfa;")
	public final WidgetLayer kind;

	@MemberAlias("ar")
	@Descriptor(descriptor = "Lfq;")
	public final Mode mode;

	@HashAnnotation(intValue = 107549985)
	@MemberAlias("ao")
	public final int index;

	@Descriptor(descriptor = "(Lfo;Lfm;Lfa;Lfq;I)V")
	public PieceLoader(AsyncLoader table, Curve series, WidgetLayer kind, Mode mode, int index) {
		this.table = table;
		this.series = series;
		this.kind = kind;
		this.mode = mode;
		this.index = index;
	}

	@Override
	public final Object call() {
		// Sample the curve at every position between its first and last point
		Curve curve = this.series;
		Sample[] points = curve.curves;
		// The points must be ordered by position; firstIndex and lastIndex come from the
		// first and last point.
		curve.firstIndex = (int) points[0].x;
		int last = curve.lastIndex = (int) points[curve.getCurveCount() - 1].x;
		int position = curve.firstIndex;
		// Positions map to slots by subtracting firstIndex: a first point at x 3 and a last at x 7
		// give five samples, positions 3 to 7 in slots 0 to 4.
		curve.samples = new float[last - position + 1];
		for (; position <= curve.lastIndex; position++) {
			curve.samples[position - curve.firstIndex] = IndexedPriorityQueue.evaluateCurve(curve, position);
		}
		// The points are dropped once sampling is done, before the two values just outside the
		// sampled range are evaluated.
		curve.curves = null;
		curve.beforeValue = IndexedPriorityQueue.evaluateCurve(curve, curve.firstIndex - 1);
		curve.afterValue = IndexedPriorityQueue.evaluateCurve(curve, curve.lastIndex + 1);

		WidgetLayer layer = this.kind;
		Mode selectedMode = this.mode;
		int row = this.index;
		// Only WidgetLayer.FIRST goes to overlayTiles; every other layer writes to baseTiles, in
		// both cases at the row given to the constructor and the mode's id.
		if (layer == WidgetLayer.FIRST) {
			this.table.overlayTiles[row][selectedMode.id] = this.series;
		} else {
			this.table.baseTiles[row][selectedMode.id] = this.series;
		}

		return null;
	}

	@MemberAlias("mt")
	@Descriptor(descriptor = "(II)V")
	public static final void resetCounters(int group) {
		// If the group cannot be loaded yet, nothing is changed.
		if (Interfaces.loader.loadWidget(group)) {
			Widget2[] widgets = Interfaces.loader.widgets[group];

			for (int i = 0; i < widgets.length; ++i) {
				Widget2 widget = widgets[i];
				if (widget != null) {
					widget.soundVolume = 0;
					widget.soundLoops = 0;
				}
			}
		}

	}

}
