/*
 * Circular doubly linked list of CacheNode built around a sentinel head, so an empty list is the
 * sentinel pointing to itself and inserts need no null checks. Nodes join at either end, and first
 * and next walk forward through the shared cursor field, so only one walk can be in progress at a
 * time.
 */
package app.scene;

import app.annotations.Descriptor;
import app.annotations.MemberAlias;

@MemberAlias("on")
public final class LinkedNodeList {

	@MemberAlias("ah")
	@Descriptor(descriptor = "Lsh;")
	public CacheNode cursor;

	@MemberAlias("at")
	@Descriptor(descriptor = "Lsh;")
	public CacheNode head;

	public LinkedNodeList() {
		// The sentinel linking to itself is the empty state every other method tests for.
		CacheNode sentinel = head = new CacheNode();
		sentinel.next = sentinel;
		sentinel.previous = sentinel;
	}

	@MemberAlias("at")
	public final void clear() {
		// Unlinks the front node until the sentinel's next is the sentinel again, then drops the
		// cursor.
		while (true) {
			CacheNode sentinel = head;
			CacheNode first = sentinel.next;
			if (first == sentinel) {
				cursor = null;
				return;
			}
			first.unlink();
		}
	}

	@MemberAlias("ab")
	@Descriptor(descriptor = "()Lsh;")
	public final CacheNode takeFirst() {
		CacheNode sentinel = head;
		CacheNode first = sentinel.next;
		if (first == sentinel) {
			return null;
		}
		first.unlink();
		return first;
	}

	@MemberAlias("ah")
	@Descriptor(descriptor = "(Lsh;)V")
	public final void addLast(CacheNode node) {
		// A non-null previous marks the node as linked into a list, so it is detached before being
		// reinserted.
		if (node.previous != null) {
			node.unlink();
		}
		CacheNode sentinel = head;
		// Inserting just before the sentinel puts the node at the tail.
		node.previous = sentinel.previous;
		node.next = sentinel;
		node.previous.next = node;
		node.next.previous = node;
	}

	@MemberAlias("al")
	@Descriptor(descriptor = "()Lsh;")
	public final CacheNode next() {
		CacheNode node = cursor;
		// Iteration ends on reaching the sentinel; cursor must already be set (by first) or
		// this throws on null.
		if (node == head) {
			cursor = null;
			return null;
		}
		cursor = node.next;
		return node;
	}

	@MemberAlias("ar")
	@Descriptor(descriptor = "(Lsh;)V")
	public final void addFirst(CacheNode node) {
		if (node.previous != null) {
			node.unlink();
		}
		CacheNode sentinel = head;
		// Inserting right after the sentinel puts the node at the front.
		node.previous = sentinel;
		node.next = sentinel.next;
		node.previous.next = node;
		node.next.previous = node;
	}

	// Returns the first node without unlinking it and starts iteration after it.
	@MemberAlias("aa")
	@Descriptor(descriptor = "()Lsh;")
	public final CacheNode first() {
		CacheNode sentinel = head;
		CacheNode first = sentinel.next;
		if (first == sentinel) {
			cursor = null;
			return null;
		}
		cursor = first.next;
		return first;
	}

	/** True when only the sentinel is left. */
	public final boolean isEmpty() {
		return head.next == head;
	}
}
