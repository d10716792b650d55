/*
 * A node in a doubly linked list, keyed by a long. removeDual unlinks the node by joining its two
 * neighbours and clearing its own links.
 */
package app.scene;

@Obfuscation.MemberAlias("sn")
public class LinkNode extends CacheNode {
  @Obfuscation.MemberAlias("em")
  public long key;
  @Obfuscation.MemberAlias("eo")
  @Obfuscation.Descriptor(
    descriptor = "Lsn;"
  )
  public LinkNode next;
  @Obfuscation.MemberAlias("ef")
  @Obfuscation.Descriptor(
    descriptor = "Lsn;"
  )
  public LinkNode prev;

  public LinkNode() {
  }

  @Obfuscation.MemberAlias("fd")
  public final void removeDual() {
    // A null prev marks an unlinked node, and the call then does nothing. When prev is set, next
    // is expected to be set too.
    if (this.prev != null) {
      this.prev.next = this.next;
      this.next.prev = this.prev;
      this.next = null;
      this.prev = null;
    }

  }
}
