/*
 * Holds the stereo flag that AudioProvider.init sets and AudioProvider.create reads to size mixer
 * buffers, plus two script-op entry points that return 2 for every opcode.
 */
package app.scene;

/**
 * enabled is the stereo output flag: mix buffers then hold interleaved left/right pairs (512 ints
 * per 256-frame block) instead of mono. The class also carries two script opcode groups of the
 * interpreter (1300/2300 and 3800), whose bodies are not in the commit.
 */
public final class AudioFlags {

	public static boolean enabled;

	/**
	 * Only static members are used; no instances are made.
	 */
	private AudioFlags() {
	}

	/** Runs a script opcode of the 1300 (active widget) or 2300 (dot widget) group. */
	public static int runWidgetOp(int opcode, boolean useActive) {
		// No file shows what the ops of this group do: none is handled.
		return 2;
	}

	/** Runs a script opcode of the 3800 group. */
	public static int runOp(int opcode) {
		// No file shows what the ops of this group do: none is handled.
		return 2;
	}
}
