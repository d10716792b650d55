/*
 * Keeps a circular doubly linked list of LinkNode values around a sentinel head, so an empty list
 * is a head that points to itself in both directions. appendNode inserts at the front and addLast
 * inserts at the back.
 */
package app.scene;

@Obfuscation.MemberAlias("od")
public final class LruList {

    @Obfuscation.Descriptor(descriptor = "Lsn;")
    @Obfuscation.MemberAlias("at")
    public LinkNode head;

    public LruList() {
        LinkNode node = new LinkNode();
        this.head = node;
        node.next = node;
        node.prev = node;
    }

    @Obfuscation.Descriptor(descriptor = "(Lsn;)V")
    @Obfuscation.MemberAlias("ah")
    public final void appendNode(LinkNode node) {
        // A node that is still linked (prev set) goes through removeDual first, because its prev
        // and next are overwritten below.
        if (node.prev != null) {
            node.removeDual();
        }

        node.prev = this.head;
        node.next = this.head.next;
        // head.next is copied into node.next on the line above, before this line overwrites it;
        // swapping the two lines would link the node to itself.
        this.head.next = node;
        node.next.prev = node;
    }

    /** Links the node just before head, which makes it the last one. */
    public final void addLast(LinkNode node) {
        if (node.prev != null) {
            node.removeDual();
        }

        node.prev = this.head.prev;
        node.next = this.head;
        node.prev.next = node;
        node.next.prev = node;
    }
}
