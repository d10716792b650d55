/*
 * Pairs a per-instance model override (shared-model and type flags, a light key) with scene-wide
 * statics, and decodes client scripts from cache bytes. decodeDefinition reads the buffer front to
 * back in one fixed order, so every read depends on the ones before it being the right size; it
 * fills one hash table per switch and three arrays that are parallel by op index.
 */
package app.scene;

/**
 * An actor's model override (shared-model and type flags, a light key) together with shared
 * statics: the scene view, the map base and scroll positions, the world map and the
 * client-script decoder.
 */
@Obfuscation.MemberAlias("hf")
public final class ClientConstants {

	/** The world tile x of the scene's west edge (its y is ColorSettings.revision). */
	public static int baseX;

	public static WorldMap worldMap;

	public static Object cachedData;

	public boolean overrideType;

	public long lightKey;

	public boolean useSharedModel;

	public ClientConstants() {
	}

	/**
	 * Decodes a client script from its cache file: its name (string); the int local count, string
	 * local count, int argument count and string argument count (unsigned shorts: widthValue,
	 * heightValue, depth, count; the arguments are the first locals); the switch tables (a byte
	 * count, then for each an unsigned short case count and that many int value, int offset
	 * pairs); the op count (unsigned short) and the ops, each an unsigned short opcode and its
	 * operand: a string for Goal.PUSH_STRING, else an int.
	 */
	public static ModelTemplate decodeDefinition(byte[] data) {
		ByteReader reader = new ByteReader(data);
		ModelTemplate script = new ModelTemplate();
		script.name = reader.readString();
		script.widthValue = reader.readUnsignedShort();
		script.heightValue = reader.readUnsignedShort();
		script.depth = reader.readUnsignedShort();
		script.count = reader.readUnsignedShort();
		int tableCount = reader.readUnsignedByte();
		script.parts = new LinkList[tableCount];
		for (int t = 0; t < tableCount; ++t) {
			int cases = reader.readUnsignedShort();
			// Capacity is double the highest power of two in the case count, at least 1: 5 cases
			// give 4 * 2 = 8, and 0 cases give 1.
			LinkList table = new LinkList(Math.max(1, Integer.highestOneBit(cases) * 2));
			for (int c = 0; c < cases; ++c) {
				int value = reader.readInt();
				// The case value, read first, is the key; the node holds the second int.
				table.put(new IntNode(reader.readInt()), (long) value);
			}
			script.parts[t] = table;
		}
		int length = reader.readUnsignedShort();
		script.codes = new int[length];
		// Each op fills only one of these two arrays: a string op leaves its colors entry 0, and
		// any other op leaves its labels entry null.
		script.colors = new int[length];
		script.labels = new String[length];
		for (int i = 0; i < length; ++i) {
			int opcode = reader.readUnsignedShort();
			script.codes[i] = opcode;
			if (opcode == Goal.PUSH_STRING) {
				script.labels[i] = reader.readString();
			} else {
				script.colors[i] = reader.readInt();
			}
		}
		return script;
	}
}
