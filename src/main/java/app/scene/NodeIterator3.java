/*
 * Walks a circular, sentinel-headed list of CacheNodes from the node after the sentinel until it
 * comes back to the sentinel, and can unlink the node most recently returned.
 */
package app.scene;

import java.util.Iterator;
import obfuscation.Descriptor;
import obfuscation.MemberAlias;

@MemberAlias("pk")
public final class NodeIterator3 implements Iterator {

   @MemberAlias("at")
   @Descriptor(
      descriptor = "Lpm;"
   )
   public EntryList2 list;
   @MemberAlias("ah")
   @Descriptor(
      descriptor = "Lsh;"
   )
   public CacheNode next;
   @MemberAlias("ar")
   @Descriptor(
      descriptor = "Lsh;"
   )
   public CacheNode last = null;

   @Descriptor(
      descriptor = "(Lpm;)V"
   )
   public NodeIterator3(EntryList2 list) {
      this.list = list;
      this.next = list != null?list.sentinel.next:null;
      this.last = null;
   }

   public final boolean hasNext() {
      CacheNode sentinel = this.list.sentinel;
      CacheNode candidate = this.next;
      return sentinel != candidate && candidate != null;
   }

   /**
    * At the sentinel it returns null instead of throwing NoSuchElementException.
    */
   public final Object next() {
      CacheNode current;
      if(this.next == this.list.sentinel) {
         this.next = null;
         current = null;
      } else {
         current = this.next;
         this.next = current.next;
      }

      this.last = current;
      return current;
   }

   /**
    * next has already moved past the node being removed, so unlinking it does not break the walk;
    * a second remove without a new next throws IllegalStateException.
    */
   public final void remove() {
      if(this.last == null) {
         throw new IllegalStateException();
      } else {
         this.last.unlink();
         this.last = null;
      }
   }
}
