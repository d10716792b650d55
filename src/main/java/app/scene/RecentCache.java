/*
 * Holds up to capacity LinkNodes keyed by long and evicts the least recently used one when full.
 * table finds a node by key, and recent keeps the use order with the oldest first; get and put
 * both append the node to recent. remaining counts free slots, falls by one per put until it
 * reaches zero, and clear restores it.
 */
package app.scene;

@Obfuscation.MemberAlias(value="lk")
public final class RecentCache {
    @Obfuscation.MemberAlias(value="ah")
    public int capacity;
    @Obfuscation.MemberAlias(value="ar")
    public int remaining;
    @Obfuscation.MemberAlias(value="at")
    @Obfuscation.Descriptor(descriptor="Lsn;")
    public LinkNode nodes = new LinkNode();
    @Obfuscation.MemberAlias(value="ao")
    @Obfuscation.Descriptor(descriptor="Ltz;")
    public LinkList table;
    @Obfuscation.MemberAlias(value="ab")
    @Obfuscation.Descriptor(descriptor="Lpo;")
    public NodeList recent;

    public RecentCache(int n) {
        this.recent = new NodeList();
        this.capacity = n;
        this.remaining = n;
        // largest power of two whose double is not below the capacity
        int j = 1;
        // For example, n=100 gives 64 because 128 >= 100, and n=1 or n=2 gives 1.
        while (j + j < n) {
            j += j;
        }
        this.table = new LinkList(j);
    }

    @Obfuscation.MemberAlias(value="ao")
    public final void clear() {
        this.recent.clear();
        this.table.clear();
        this.nodes = new LinkNode();
        this.remaining = this.capacity;
    }

    @Obfuscation.MemberAlias(value="at")
    @Obfuscation.Descriptor(descriptor="(J)Lsn;")
    public final LinkNode get(long key) {
        LinkNode node = (LinkNode)this.table.get(key);
        if (node != null) {
            this.recent.addLast(node);
        }
        return node;
    }

    @Obfuscation.MemberAlias(value="ar")
    @Obfuscation.Descriptor(descriptor="(Lsn;J)V")
    public final void put(LinkNode node, long key) {
        // when full, evict the least recently used entry first
        if (this.remaining == 0) {
            LinkNode linkNode = this.recent.removeFirst();
            linkNode.unlink();
            linkNode.removeDual();
            // When the oldest entry is the node held in this.nodes, a second entry is evicted as
            // well.
            if (linkNode == this.nodes) {
                linkNode = this.recent.removeFirst();
                linkNode.unlink();
                linkNode.removeDual();
            }
        } else {
            --this.remaining;
        }
        this.table.put(node, key);
        this.recent.addLast(node);
    }
}
