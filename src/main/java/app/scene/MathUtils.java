package app.scene;

/** Integer helpers of the Vorbis decoder. */
public final class MathUtils {

	private MathUtils() {
	}

	/** The number of bits needed to write value: 0 for 0, 1 for 1, 2 for 2..3, 8 for 255. */
	public static int log2(int value) {
		return 32 - Integer.numberOfLeadingZeros(value);
	}
}
