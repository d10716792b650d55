/*
 * Removes one entry from an ObjectDef's parallel arrays, at an index read from a stream. execute
 * must run first: it stores the index in offset. apply then shifts every later entry down one
 * slot, drops the cache and calls recomputeMax. When the last entry goes, every array is nulled
 * and both index fields become -1. offset starts at -1, so calling apply without execute throws.
 */
package app.scene;

@Obfuscation(alias = "fg")
public final class DataBuffer extends game.Operation {

	@Obfuscation(alias = "at", intValue = 826856409)
	public int offset = -1;

	@Obfuscation(descriptor = "(Lfv;)V")
	public DataBuffer() {
	}

	@Override
	@Obfuscation(alias = "ah", descriptor = "(Lfc;I)V")
	public final void apply(ObjectDef definition) {
		// offset must lie in 0..size-1; anything else, including the initial -1, goes to the
		// throwing else branch.
		if (offset >= 0 && offset < definition.size) {
			definition.size--;
			definition.cache = null;
			if (definition.size == 0) {
				definition.longValues = null;
				definition.stringValues = null;
				definition.levels = null;
				definition.ids = null;
				definition.offsets = null;
				definition.enabled = null;
				definition.maxIndex = -1;
				definition.secondIndex = -1;
			} else {
				// Shift the entries after the removed one down by one slot.
				int index;
				// size is already one smaller here, so size + 1 is the old count; with old size 5
				// and offset 1, slots 2..4 move to 1..3 and slot 4 is left beyond the new size.
				for (index = offset + 1; index < definition.size + 1; index++) {
					definition.levels[index - 1] = definition.levels[index];
				}
				for (index = offset + 1; index < definition.size + 1; index++) {
					definition.ids[index - 1] = definition.ids[index];
				}
				for (index = offset + 1; index < definition.size + 1; index++) {
					definition.offsets[index - 1] = definition.offsets[index];
				}
				for (index = offset + 1; index < definition.size + 1; index++) {
					definition.enabled[index - 1] = definition.enabled[index];
				}
				// These two arrays are optional and are shifted only when present; the four above
				// are indexed whenever size stays above zero.
				if (definition.longValues != null) {
					for (index = offset + 1; index < definition.size + 1; index++) {
						definition.longValues[index - 1] = definition.longValues[index];
					}
				}
				if (definition.stringValues != null) {
					for (index = offset + 1; index < definition.size + 1; index++) {
						definition.stringValues[index - 1] = definition.stringValues[index];
					}
				}
				definition.recomputeMax();
			}
		} else {
			throw new RuntimeException("");
		}
	}

	@Override
	@Obfuscation(alias = "at", descriptor = "(Luj;I)V")
	public final void execute(ByteReader reader) {
		// Unsigned short, so the stored index is 0..65535 and never negative after a read.
		offset = reader.readUnsignedShort();
	}
}
