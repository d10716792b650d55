/*
 * Chains CacheNodes into per-bucket circular lists whose sentinels are never removed. An empty
 * bucket is just a sentinel pointing to itself, so no code path needs a null check.
 */
package app.scene;

/**
 * A hash table of CacheNodes keyed by long: a power-of-two number of buckets, each a circular
 * list around a sentinel node. A node sits in at most one bucket; put unlinks it first.
 */
@Obfuscation.MemberAlias("tz")
public final class LinkList {

	public int bucketCount;

	public CacheNode[] buckets;

	/** bucketCount must be a power of two, since keys are masked with bucketCount - 1. */
	public LinkList(int bucketCount) {
		this.bucketCount = bucketCount;
		this.buckets = new CacheNode[bucketCount];
		for (int i = 0; i < bucketCount; ++i) {
			CacheNode sentinel = this.buckets[i] = new CacheNode();
			sentinel.next = sentinel;
			sentinel.previous = sentinel;
		}
	}

	/** The first node stored under key, or null. */
	public CacheNode get(long key) {
		// Masking picks the bucket: with 64 buckets, key 130 goes to 130 & 63 = 2, and a negative
		// key still lands in range.
		CacheNode sentinel = this.buckets[(int) (key & (long) (this.bucketCount - 1))];
		for (CacheNode node = sentinel.next; node != sentinel; node = node.next) {
			// put appends at the tail, so when two nodes share a key, get finds the one put
			// earlier.
			if (node.key == key) {
				return node;
			}
		}
		return null;
	}

	/** Stores node under key at the end of its bucket. */
	public void put(CacheNode node, long key) {
		if (node.previous != null) {
			node.unlink();
		}
		CacheNode sentinel = this.buckets[(int) (key & (long) (this.bucketCount - 1))];
		// Splices the node between the bucket's last node and the sentinel, making it the new
		// tail.
		node.previous = sentinel.previous;
		node.next = sentinel;
		node.previous.next = node;
		node.next.previous = node;
		node.key = key;
	}

	/** Unlinks every node. */
	public void clear() {
		for (int i = 0; i < this.bucketCount; ++i) {
			CacheNode sentinel = this.buckets[i];
			while (true) {
				CacheNode node = sentinel.next;
				if (node == sentinel) {
					break;
				}
				node.unlink();
			}
		}
	}
}
