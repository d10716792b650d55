package app.scene;

import java.util.Iterator;

/**
 * Iterates over the entries of a var type loader.
 * Returns cached entries and decodes the ones that are not cached.
 */
public final class NodeIterator2 implements Iterator {

	public int index;
	public final VarTypeLoader list;

	public NodeIterator2(VarTypeLoader list) {
		this.list = list;
	}

	@Override
	public final boolean hasNext() {
		return this.index < this.list.capacity;
	}

	/**
	 * Entries missing from the cache are decoded on demand. The index is already advanced, hence
	 * index - 1.
	 */
	@Override
	public final Object next() {
		var subject = (ConfigHolder) list.cache.get(this.index++);
		if (subject == null) {
			subject = this.list.decodeVarType(this.index - 1);
		}
		return subject;
	}

	@Override
	public final void remove() {
		// Removal is not supported.
		throw new UnsupportedOperationException();
	}

}
