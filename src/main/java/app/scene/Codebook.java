/*
 * Builds a binary decode tree from per-entry codeword lengths when constructed, then walks it one
 * bit at a time to turn a bit stream into entry numbers. Construction sums the lengths to bound
 * the node count and places each used entry, in entry order, at the leftmost free position of its
 * depth. Per-node full flags let placement skip whole subtrees, and they are discarded once the
 * tree is built.
 */
package app.scene;

/**
 * A Vorbis codebook: a Huffman code over its entries (codewords given by their lengths, each
 * entry taking the lowest free codeword of its length, in entry order) and, for vector books, the
 * dimensions-long vector of every entry.
 */
public final class Codebook {

	public int dimensions;

	/** Codeword length of each entry; 0 marks an unused entry. */
	public int[] lengths;

	/** Vector of each entry (null for a scalar-only book). */
	public float[][] vectors;

	/**
	 * The decode tree: children of node n are tree[2n] (bit 0) and tree[2n + 1] (bit 1); a
	 * positive value is a node index, a negative value -(entry + 1) a leaf, 0 no child.
	 */
	public int[] tree;

	public Codebook(int dimensions, int[] lengths, float[][] vectors) {
		this.dimensions = dimensions;
		this.lengths = lengths;
		this.vectors = vectors;
		this.buildTree();
	}

	private int nodeCount;

	private boolean[] full;

	private void buildTree() {
		int used = 0;
		for (int length : this.lengths) {
			if (length > 0) {
				used += length;
			}
		}

		// A codeword of length L adds at most L new nodes, so used + 1 nodes (counting the root)
		// always suffice, with two child slots per node.
		this.tree = new int[2 * (used + 1)];
		this.full = new boolean[used + 1];
		// Node 0 is the root; new nodes are numbered in creation order.
		this.nodeCount = 1;

		for (int entry = 0; entry < this.lengths.length; ++entry) {
			int length = this.lengths[entry];
			// No free slot means the lengths ask for more codewords than a prefix code allows, for
			// example three entries of length 1.
			if (length > 0 && !this.place(0, 0, length, entry)) {
				throw new IllegalStateException("overspecified codebook");
			}
		}

		this.full = null;
	}

	/** Puts entry at the leftmost free slot of depth length below node; false if none. */
	private boolean place(int node, int depth, int length, int entry) {
		if (this.full[node]) {
			return false;
		}

		for (int bit = 0; bit < 2; ++bit) {
			int slot = node * 2 + bit;
			int child = this.tree[slot];
			// A leaf already sits in this slot, so nothing can go below it.
			if (child < 0) {
				continue;
			}

			// At the target depth only an empty slot takes the entry; an inner node there already
			// has longer codewords under it.
			if (depth + 1 == length) {
				if (child == 0) {
					this.tree[slot] = -(entry + 1);
					this.updateFull(node);
					return true;
				}

				continue;
			}

			if (child == 0) {
				// Children are made on demand, and the 0 side is tried before the 1 side, which
				// gives each entry the lowest free codeword of its length.
				child = this.nodeCount++;
				this.tree[slot] = child;
			}

			if (this.place(child, depth + 1, length, entry)) {
				this.updateFull(node);
				return true;
			}
		}

		return false;
	}

	private void updateFull(int node) {
		int left = this.tree[node * 2];
		int right = this.tree[node * 2 + 1];
		// A node is full when each child is a leaf or a full node; an empty slot (0) keeps it
		// open.
		this.full[node] = (left < 0 || left > 0 && this.full[left]) && (right < 0 || right > 0 && this.full[right]);
	}

	/** Reads one codeword and returns its entry. */
	public int decode(BitReader reader) {
		int node = 0;

		while (true) {
			int child = this.tree[node * 2 + reader.readBit()];
			if (child < 0) {
				// Leaves hold -(entry + 1), so a stored -4 decodes to entry 3.
				return -child - 1;
			}

			// A missing child means the bits read match no codeword of an incomplete book.
			if (child == 0) {
				throw new IllegalStateException("invalid codeword");
			}

			node = child;
		}
	}
}
