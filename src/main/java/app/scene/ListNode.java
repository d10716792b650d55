/*
 * A doubly linked node with an int key and value and two location fields; the constructor leaves
 * every link and field unset.
 */
package app.scene;

/**
 * A node of LinkedNodeList2, also the world map event that script ops 6697-6699 read and that
 * runs event scripts 10-17: the element id (key), a value, and two packed positions.
 */
@Obfuscation.MemberAlias("se")
public class ListNode {

    public ListNode next;

    public ListNode previous;

    /** The element id. */
    public int key;

    public int value;

    public PackedLocation left;

    public PackedLocation right;

    public ListNode() {
    }
}
