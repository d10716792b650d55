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
		// The sentinel links to itself, so an empty list is one where head.next == head.
		CacheNode sentinel = head = new CacheNode();
		sentinel.next = sentinel;
		sentinel.prev = sentinel;
	}

	@MemberAlias("at")
	public final void clear() {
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
		// A node whose prev is non-null is treated as linked somewhere and is detached first, so
		// it is never in two lists at once.
		if (node.prev != null) {
			node.unlink();
		}
		CacheNode sentinel = head;
		node.prev = sentinel.prev;
		node.next = sentinel;
		node.prev.next = node;
		node.next.prev = node;
	}

	@MemberAlias("al")
	@Descriptor(descriptor = "()Lsh;")
	public final CacheNode next() {
		CacheNode node = cursor;
		// Iteration ends on reaching the sentinel; cursor must already be set (by removeFirst) or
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
		if (node.prev != null) {
			node.unlink();
		}
		CacheNode sentinel = head;
		node.prev = sentinel;
		node.next = sentinel.next;
		node.prev.next = node;
		node.next.prev = node;
	}

	// Returns the first node without unlinking it and starts iteration after it.
	@MemberAlias("aa")
	@Descriptor(descriptor = "()Lsh;")
	public final CacheNode removeFirst() {
		CacheNode sentinel = head;
		CacheNode first = sentinel.next;
		if (first == sentinel) {
			cursor = null;
			return null;
		}
		cursor = first.next;
		return first;
	}
}
