/*
 * Scales value by a factor set between ClientState2.scaleMin and scaleMax, then divides by 256.
 */
package app.scene;

@MemberAlias("pr")
public final class ScaleCalculator {

	@HashAnnotation(intValue = 1579232837)
	@MemberAlias("am")
	public static int scaleFactor;

	@MemberAlias("je")
	@Descriptor(descriptor = "(III)I")
	public static int scale(int value, int level) {
		// Levels 334 to 434 map to 0 to 100. For example, level 384 with min 200 and max 400 gives
		// factor 300, so value 512 becomes 600.
		level -= 334;
		if (level < 0) {
			level = 0;
		} else if (level > 100) {
			level = 100;
		}

		// interpolate between scaleMin and scaleMax by level percent
		int factor = (ClientState2.scaleMax - ClientState2.scaleMin) * level / 100 + ClientState2.scaleMin;
		return factor * value / 256;
	}
}
