/*
 * Creates an empty circular list whose sentinel links to itself in both directions, so an empty
 * list needs no null checks. current starts null.
 */
package app.scene;

import app.annotations.Descriptor;
import app.annotations.MemberAlias;

@MemberAlias("pu")
public final class LinkedNodeList2 {

    @MemberAlias("ah")
    @Descriptor(descriptor = "Lse;")
    public ListNode current;

    @MemberAlias("at")
    @Descriptor(descriptor = "Lse;")
    public ListNode sentinel;

    public LinkedNodeList2() {
        this.sentinel = new ListNode();
        this.sentinel.next = this.sentinel;
        this.sentinel.previous = this.sentinel;
    }
}
