/*
 * Interface whose attach method takes another TreeNode and whose copy method returns a TreeNode.
 */
package crypto.math;

public interface TreeNode {
    void attach(TreeNode node);
    TreeNode copy();
}
