/*
 * Orders entries for the base class's comparisons, with compareTo and compareWith both delegating
 * to compareRank.
 */
package app.scene;

@Obfuscation.MemberAlias("qk")
public final class SortableItem extends BaseNode {
	@Obfuscation.MemberAlias("ah")
	public boolean hasOrder;
	@Obfuscation.MemberAlias("at")
	public boolean hasPriority;
	@Obfuscation.MemberAlias("gz")
	public static String label;

	@Override
	public final int compareTo(Object obj) {
		return this.compareRank((SortableItem)obj);
	}

	@Obfuscation.MemberAlias("ah")
	@Obfuscation.Descriptor(descriptor = "(Lrf;B)I")
	@Override
	public final int compareWith(BaseCommand other) {
		SortableItem s = (SortableItem) other;
		return this.compareRank(s);
	}

	@Obfuscation.MemberAlias("at")
	@Obfuscation.Descriptor(descriptor = "(Lqk;I)I")
	public final int compareRank(SortableItem s) {
		// A negative result sorts this first. Entries on ClientState2.worldId come first, then any
		// nonzero world before world 0, then hasPriority, then hasOrder. Ties go by ascending
		// sortIndex for nonzero worlds and descending for world 0. With worldId 5, world 5 comes
		// before world 3.
		if (this.world != ClientState2.worldId || ClientState2.worldId == s.world) {
			if (s.world == ClientState2.worldId && this.world != ClientState2.worldId) {
				return 1;
			}

			if (this.world == 0 || s.world != 0) {
				if (s.world != 0 && this.world == 0) {
					return 1;
				}

				if (!this.hasPriority || s.hasPriority) {
					if (!this.hasPriority && s.hasPriority) {
						return 1;
					}

					if (!this.hasOrder || s.hasOrder) {
						if (!this.hasOrder && s.hasOrder) {
							return 1;
						}

						if (this.world != 0) {
							return this.sortIndex - s.sortIndex;
						}

						return s.sortIndex - this.sortIndex;
					}
				}
			}

			return -1;
		} else {
			return -1;
		}
	}
}
