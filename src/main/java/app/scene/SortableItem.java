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
	public final int compareWith(CacheNode other) {
		SortableItem s = (SortableItem) other;
		return this.compareRank(s);
	}

	@Obfuscation.MemberAlias("at")
	@Obfuscation.Descriptor(descriptor = "(Lqk;I)I")
	public final int compareRank(SortableItem s) {
		if (this.id != ClientState2.selectedId || ClientState2.selectedId == s.id) {
			if (s.id == ClientState2.selectedId && this.id != ClientState2.selectedId) {
				return 1;
			}

			if (this.id == 0 || s.id != 0) {
				if (s.id != 0 && this.id == 0) {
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

						if (this.id != 0) {
							return this.order - s.order;
						}

						return s.order - this.order;
					}
				}
			}

			return -1;
		} else {
			return -1;
		}
	}
}
