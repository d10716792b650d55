/*
 * Groups static fields that other code sets and reads directly, a linear search by id, and a
 * script op handler that returns 2 for every opcode.
 */
package app.scene;

/**
 * Shared statics: the lookup of an id-tagged constant in an array, the social lists, the camera
 * height, and the script opcodes 4300 to 5099.
 */
@Obfuscation.MemberAlias("ax")
public final class ArrayUtils {

	public static int cameraHeight;

	public static Object sharedBuffer;

	public static SlotPool slotPool;

	/** The friend and ignore lists. */
	public static SocialState socialState;

	public static DataRef shared;

	/** The two world tests LocationState uses. */
	public static WorldPredicates checker;

	/** Receives the names of FontLoader's type-4 records. */
	public static NameSink log;

	/** The element of values whose id is id, or null when none has it. */
	public static Prioritized lookup(Prioritized[] values, int id) {
		// Scans in array order, so when ids repeat the first match wins.
		for (Prioritized value : values) {
			if (value.getId() == id) {
				return value;
			}
		}
		// This is also the result for an empty array.
		return null;
	}

	/** Runs a script opcode from 4300 to 5099. */
	public static int runOp(int opcode) {
		// No file shows what the ops of this group do: none is handled.
		return 2;
	}
}
