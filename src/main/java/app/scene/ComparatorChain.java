/*
 * Links comparators into a singly linked chain in which each link holds the next one. A new
 * comparator is appended at the tail by walking the chain. compareNodes passes a pair on to the
 * next link and reports a tie when the chain ends.
 */
package app.scene;

import java.util.Comparator;

/**
 * A comparator for name-list entries that can hand ties to a next comparator; CacheBase appends
 * comparators to the end of the chain.
 */
public abstract class ComparatorChain implements Comparator {

	public Comparator next;

	public ComparatorChain() {
	}

	/** Appends comparator at the end of the chain. */
	public final void add(Comparator comparator) {
		// Recurses to the tail; a next link that is a plain Comparator rather than a chain is left
		// as the tail, and the new comparator is not attached.
		if (this.next == null) {
			this.next = comparator;
		} else if (this.next instanceof ComparatorChain) {
			((ComparatorChain) this.next).add(comparator);
		}
	}

	/** The base order: the next comparator's result, or 0 (equal) when there is none. */
	public final int compareNodes(BaseNode first, BaseNode second) {
		return this.next == null ? 0 : this.next.compare(first, second);
	}
}
