/*
 * Holds one byte update read from a stream and applies it to an ObjectDef's levels array. execute
 * reads an unsigned two-byte index and then a signed byte value. apply writes that value at the
 * index unless a guard declines.
 */
package app.scene;

@MemberAlias("fp")
public final class ByteValueSlot extends game.Operation {

	@MemberAlias("dg")
	@Descriptor(descriptor = "[Lup;")
	public static LoadContext[] pool;

	@HashAnnotation(intValue = 519764891)
	@MemberAlias("qj")
	public static int counter;

	@MemberAlias("ah")
	public byte value;

	@MemberAlias("at")
	@HashAnnotation(intValue = -1679161857)
	public int index = -1;

	@Descriptor(descriptor = "(Lfv;)V")
	public ByteValueSlot() {
	}

	@MemberAlias("ah")
	@Descriptor(descriptor = "(Lfc;I)V")
	@Override
	public final void apply(ObjectDef def) {
		int index = this.index;
		byte value = this.value;
		// values 126 and 127 are never written
		if (value != 126 && value != 127) {
			// When the slot is def's current maxIndex, the write goes ahead only if secondIndex is
			// set and its level is at least 125.
			if (def.maxIndex == index) {
				int second = def.secondIndex;
				if (second == -1 || def.levels[second] < 125) {
					return;
				}
			}

			byte[] levels = def.levels;
			// recomputeMax runs only when the stored byte actually changes.
			if (levels[index] != value) {
				levels[index] = value;
				def.recomputeMax();
			}
		}
	}

	@MemberAlias("at")
	@Descriptor(descriptor = "(Luj;I)V")
	@Override
	public final void execute(ByteReader reader) {
		this.index = reader.readUnsignedShort();
		this.value = reader.readByte();
	}
}
