/*
 * Keeps LinkNode objects in a circular doubly linked list built around a sentinel node, so the
 * list is empty exactly when the sentinel's next points back to itself. Nodes are appended at the
 * tail, taken from the head, or all unlinked by clear, and iteration is handed to
 * LinkedNodeIterator.
 */
package app.scene;

import java.util.Iterator;

@Obfuscation.MemberAlias("po")
public final class NodeList implements Iterable {
    @Obfuscation.Descriptor(descriptor = "Lsn;")
    @Obfuscation.MemberAlias("at")
    public LinkNode sentinel;
    @Obfuscation.Descriptor(descriptor = "Lsn;")
    @Obfuscation.MemberAlias("ah")
    public LinkNode cursor;

    public NodeList() {
        this.sentinel = new LinkNode();
        this.sentinel.next = this.sentinel;
        this.sentinel.prev = this.sentinel;
    }

    @Obfuscation.Descriptor(descriptor = "(Lsn;)V")
    @Obfuscation.MemberAlias("ah")
    public final void addLast(LinkNode node) {
        // A non-null prev means the node is linked elsewhere, so it is unlinked first and never
        // sits in two lists.
        if (node.prev != null) {
            node.removeDual();
        }
        node.prev = this.sentinel.prev;
        node.next = this.sentinel;
        node.prev.next = node;
        node.next.prev = node;
    }

    @Obfuscation.Descriptor(descriptor = "()Lsn;")
    @Obfuscation.MemberAlias("ao")
    public final LinkNode removeFirst() {
        LinkNode node = this.sentinel.next;
        if (node == this.sentinel) {
            return null;
        }
        node.removeDual();
        return node;
    }

    @Obfuscation.MemberAlias("at")
    public final void clear() {
        while (true) {
            LinkNode node = this.sentinel.next;
            if (node == this.sentinel) {
                return;
            }
            node.removeDual();
        }
    }

    @Override
    public final Iterator iterator() {
        return new LinkedNodeIterator(this);
    }
}
