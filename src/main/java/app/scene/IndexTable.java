/*
 * Copies index/flag pairs from an NpcDefinition into fixed eight-slot arrays and fills every slot
 * after them with -1.
 */
package app.scene;

import app.annotations.Descriptor;
import app.annotations.MemberAlias;

@MemberAlias("um")
public final class IndexTable {
	
	@MemberAlias("at")
	public int[] indices = new int[8];
	@MemberAlias("ah")
	public short[] flags = new short[8];

	@Descriptor(descriptor="(Lhw;)V")
	public IndexTable(NpcDefinition def) {
		boolean hasData;
		if (def.indices != null && def.flags != null) {
			hasData = true;
		} else {
			hasData = false;
		}

		int count = 0;
		// Both source arrays are read for indices.length entries. So flags must be at least as
		// long as indices, and neither may copy more than eight, or arraycopy throws.
		if (hasData) {
			count = def.indices.length;
			System.arraycopy(def.indices, 0, this.indices, 0, count);
			System.arraycopy(def.flags, 0, this.flags, 0, count);
		}

		// Unused slots are marked with -1
		for (; count < 8; ++count) {
			this.indices[count] = -1;
			this.flags[count] = -1;
		}
	}
}
