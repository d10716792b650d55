/*
 * Walks every node of a LinkList whose buckets array holds one sentinel head per circular chain;
 * an empty bucket is a head whose next is itself. index is one past the bucket being walked.
 * nextNode is the node that next will return, or, when it equals that bucket's head, a signal to
 * move on to the next non-empty bucket. remove unlinks the node from the latest next call.
 */
package app.scene;

import app.annotations.Descriptor;
import app.annotations.MemberAlias;

import java.util.Iterator;

@MemberAlias("tp")
public final class NodeIterator implements Iterator {

	@Descriptor(descriptor = "Ltz;")
	@MemberAlias("at")
	public LinkList list;
	@Descriptor(descriptor = "Lsh;")
	@MemberAlias("ah")
	public CacheNode nextNode;
	@MemberAlias("ar")
	public int index;
	@Descriptor(descriptor = "Lsh;")
	@MemberAlias("ao")
	public CacheNode lastReturned = null;

	@MemberAlias("ah")
	@Descriptor(descriptor = "()Lsh;")
	public final CacheNode advance() {
		// Rewinds to the first bucket and returns its first node, scanning on to later buckets, or
		// null if every bucket is empty.
		this.nextNode = this.list.buckets[0].next;
		this.index = 1;
		this.lastReturned = null;
		return (CacheNode) this.next();
	}

	@Descriptor(descriptor = "(Ltz;)V")
	public NodeIterator(LinkList list) {
		this.list = list;
		this.nextNode = list.buckets[0].next;
		this.index = 1;
		this.lastReturned = null;
	}

	@Override
	public final boolean hasNext() {
		if (this.list.buckets[this.index - 1] != this.nextNode) {
			return true;
		} else {
			// Move on to the next non-empty bucket
			while (this.index < this.list.bucketCount) {
				CacheNode nodes[] = this.list.buckets;
				this.index++;
				if (nodes[this.index - 1].next != nodes[this.index - 1]) {
					this.nextNode = nodes[this.index - 1].next;
					return true;
				}
				// Leaving nextNode on the empty head keeps the end-of-bucket test true, so the
				// loop goes on to the following bucket.
				this.nextNode = nodes[this.index - 1];
			}
			return false;
		}
	}

	@Override
	public final Object next() {
		if (this.list.buckets[this.index - 1] != this.nextNode) {
			CacheNode node = this.nextNode;
			this.nextNode = node.next;
			this.lastReturned = node;
			return node;
		} else {
			while (this.index < this.list.bucketCount) {
				CacheNode[] nodes = this.list.buckets;
				this.index++;
				CacheNode node;
				if ((node = nodes[this.index - 1].next) != nodes[this.index - 1]) {
					this.nextNode = node.next;
					this.lastReturned = node;
					return node;
				}
			}

			// Past the last bucket, next returns null rather than throwing NoSuchElementException.
			return null;
		}
	}


   @Override
   public final void remove() {
      this.lastReturned.unlink();
      this.lastReturned = null;
   }

}
