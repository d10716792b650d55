/*
 * Caches objects under long keys within a total size budget. To fit a new entry, it evicts from
 * the head of freeList, which holds entries in order of least recent storage or read.
 */
package app.scene;

@Obfuscation.MemberAlias("ls")
public final class ObjectCache {
	@Obfuscation.MemberAlias("at")
	public int capacity;
	@Obfuscation.Descriptor(descriptor = "Ltz;")
	@Obfuscation.MemberAlias("ar")
	public LinkList table;
	@Obfuscation.MemberAlias("ao")
	@Obfuscation.Descriptor(descriptor = "Lpo;")
	public NodeList freeList = new NodeList();
	@Obfuscation.MemberAlias("ah")
	public int remainingSpace;

	/**
	 * Sizes above the whole capacity are rejected. An existing entry under the same key is removed
	 * first and its size refunded. Throws if eviction empties the list while still over budget.
	 */
	@Obfuscation.MemberAlias("ab")
	public final void put(Object object, long key, int size) {
		if (size > this.capacity) {
			throw new IllegalStateException();
		} else {
			PendingResult entry = (PendingResult) this.table.get(key);
			if (entry != null) {
				entry.unlink();
				entry.removeDual();
				this.remainingSpace += entry.priority;
			}
			this.remainingSpace -= size;
			while (this.remainingSpace < 0) {
				PendingResult obj = (PendingResult) this.freeList.removeFirst();
				if (obj == null) {
					throw new RuntimeException("");
				}
				obj.isDone();
				obj.unlink();
				obj.removeDual();
				this.remainingSpace += obj.priority;
			}

			LinkNode link = new ObjectLink(object, size);
			this.table.put(link, key);
			this.freeList.addLast(link);
			link.key = 0L;
		}
	}

	/**
	 * The bucket count starts at 1 and doubles while doubling stays below capacity and the count
	 * is below maxEntries. Capacity 100 with maxEntries 16 gives 16; capacity 10 with maxEntries
	 * 64 gives 8.
	 */
	public ObjectCache(int capacity, int maxEntries) {
		this.capacity = capacity;
		this.remainingSpace = capacity;
		int size = 1;

		while (true) {
			int next = size + size;
			if (next >= capacity || size >= maxEntries) {
				this.table = new LinkList(size);
				return;
			}

			size = next;
		}
	}

	/**
	 * An entry whose getResult is null is dropped and its size refunded. Otherwise the entry moves
	 * to the tail of freeList, and is replaced by a new link when isDone holds.
	 */
	@Obfuscation.MemberAlias("at")
	public final Object get(long key) {
		PendingResult entry = (PendingResult) this.table.get(key);
		if (entry == null) {
			return null;
		} else {
			Object value = entry.getResult();
			if (value == null) {
				entry.unlink();
				entry.removeDual();
				this.remainingSpace += entry.priority;
				return null;
			} else {
				if (entry.isDone()) {
					LinkNode link = new ObjectLink(value, entry.priority);
					this.table.put(link, ((CacheNode) entry).key);
					this.freeList.addLast(link);
					link.key = 0L;
					entry.unlink();
					entry.removeDual();
				} else {
					this.freeList.addLast(entry);
					entry.key = 0L;
				}

				return value;
			}
		}
	}

}
