/*
 * A circular doubly linked list with one sentinel node. addLast splices nodes in just before the
 * sentinel. first and next walk forward through the shared cursor, so only one walk can run at a
 * time, and starting a new walk with first resets it.
 */
package app.scene;

/**
 * A ring of {@link CacheNode}s around a sentinel, used as a queue (addLast, peek) and walked
 * with first/next.
 */
@Obfuscation.MemberAlias("pm")
public final class EntryList2 {

	/** The sentinel; the list is empty when sentinel.next == sentinel. */
	public CacheNode sentinel = new CacheNode();

	/** The node next() returns. */
	public CacheNode cursor;

	public EntryList2() {
		// A sentinel pointing at itself is the empty state that peek and first test for.
		this.sentinel.next = this.sentinel;
		this.sentinel.previous = this.sentinel;
	}

	/** Appends the node, taking it out of any list it is in first. */
	public final void addLast(CacheNode node) {
		// A node whose previous is null is treated as belonging to no list, so unlink is skipped
		// for it.
		if (node.previous != null) {
			node.unlink();
		}
		node.previous = this.sentinel.previous;
		node.next = this.sentinel;
		node.previous.next = node;
		node.next.previous = node;
	}

	/** The first node without removing it, or null. */
	public final CacheNode peek() {
		CacheNode node = this.sentinel.next;
		return node == this.sentinel ? null : node;
	}

	/** The first node, starting a walk with {@link #next()}; null when empty. */
	public final CacheNode first() {
		CacheNode node = this.sentinel.next;
		if (node == this.sentinel) {
			this.cursor = null;
			return null;
		}
		// The cursor moves past the node before the node is returned, so removing that node during
		// a walk does not break the walk.
		this.cursor = node.next;
		return node;
	}

	/** The next node of the walk, or null at the end. */
	public final CacheNode next() {
		CacheNode node = this.cursor;
		if (node == this.sentinel || node == null) {
			this.cursor = null;
			return null;
		}
		this.cursor = node.next;
		return node;
	}
}
