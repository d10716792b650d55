/*
 * Walks a NodeList from the node after its sentinel until it reaches the sentinel again, handing
 * out LinkNode objects as untyped Iterator elements. remove unlinks the node most recently
 * returned by next.
 */
package app.scene;

import java.util.Iterator;

@Obfuscation.MemberAlias("ph")
public final class LinkedNodeIterator implements Iterator {
    @Obfuscation.MemberAlias("ar") @Obfuscation.Descriptor(descriptor="Lsn;") public LinkNode lastReturned = null;
    @Obfuscation.MemberAlias("at") @Obfuscation.Descriptor(descriptor="Lpo;") public NodeList owner;
    @Obfuscation.MemberAlias("ah") @Obfuscation.Descriptor(descriptor="Lsn;") public LinkNode nextNode;

    @Obfuscation.Descriptor(descriptor="(Lpo;)V")
    public LinkedNodeIterator(NodeList list) {
        this.owner = list;
        // Iteration begins at the node after the sentinel, and the walk ends when it comes back
        // round to the sentinel.
        this.nextNode = list.sentinel.next;
        this.lastReturned = null;
    }

    @Override
    public final boolean hasNext() {
        return this.owner.sentinel != this.nextNode;
    }

    @Override
    public final Object next() {
        LinkNode node = this.nextNode;
        // On reaching the sentinel this returns null instead of throwing NoSuchElementException,
        // and it clears nextNode.
        if (node == this.owner.sentinel) {
            this.nextNode = null;
            node = null;
        } else {
            this.nextNode = node.next;
        }

        this.lastReturned = node;
        return node;
    }

    @Override
    public final void remove() {
        // Needs a prior next that returned a node; lastReturned is cleared so each returned node
        // can be removed at most once.
        this.lastReturned.removeDual();
        this.lastReturned = null;
    }
}
