/*
 * Holds the decoded floor 1 parameters, plus two shared lookup tables that are built once when the
 * class loads.
 */
package app.scene;

/**
 * A Vorbis floor type 1 setup: the x positions of its points (the two end points first) and the
 * partition classes that code their amplitudes. multiplier is 1..4 and selects the amplitude
 * range in rangeTable; dbTable maps an amplitude to a linear gain.
 */
public final class Floor1 {

	/** Amplitude range per multiplier - 1. */
	public static final int[] rangeTable = {256, 128, 86, 64};

	/** Gains from about 1.06e-7 (0) to 1.0 (255), in equal steps of decibels. */
	public static final float[] dbTable = new float[256];

	static {
		// The table is geometric: each step multiplies by (1 / lowest)^(1/255), so entry 0 is
		// lowest and entry 255 is 1.0.
		double lowest = 1.0649863E-7D;
		for (int i = 0; i < 256; ++i) {
			dbTable[i] = (float)(lowest * Math.pow(1.0D / lowest, (double)i / 255.0D));
		}
	}

	/**
	 * Example: a multiplier of 2 reads rangeTable[1], which is 128.
	 */
	public int multiplier;

	/** x of each point: 0, the block end, then the partitions' points in coding order. */
	public int[] xPositions;

	/** Class of each partition. */
	public int[] partitionClasses;

	/** Per class: points it codes. */
	public int[] classDimensions;

	/** Per class: bits of the subclass choice (0 means a single subclass). */
	public int[] subclassBits;

	/** Per class: the book coding the subclass choice. */
	public int[] subclassBooks;

	/** Per class and subclass: the book of a point, -1 for a point coded as 0. */
	public int[][] subclassMaps;

	public Floor1() {
	}
}
