/*
 * Provides the key and the two links shared by every list node. A node is in a list exactly when
 * previous is non-null, which is what unlink tests.
 */
package app.scene;

/**
 * The basic doubly linked node: a long key and the links of the one list or hash bucket the node
 * is in. Lists keep a sentinel node whose links point back to itself. LinkNode adds a second pair
 * of links for a recency list.
 */
@Obfuscation.MemberAlias("sh")
public class CacheNode {

	public long key;

	public CacheNode next;

	public CacheNode previous;

	public CacheNode() {
	}

	/** Takes the node out of its list; a node that is in no list is left as it is. */
	public final void unlink() {
		if (this.previous != null) {
			this.previous.next = this.next;
			this.next.previous = this.previous;
			// The links are cleared so a second unlink sees previous as null and does nothing.
			this.next = null;
			this.previous = null;
		}
	}
}
