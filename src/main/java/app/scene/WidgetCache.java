/*
 * Groups per-node int and object arrays with static shared state. stackPointer is the top index of
 * the script int stack in SceneLoader.indexBuffer, which script operations change as they push and
 * pop. objectPool is a RecentCache created with a capacity argument of 64.
 */
package app.scene;

import app.annotations.Descriptor;
import app.annotations.HashAnnotation;
import app.annotations.MemberAlias;

@MemberAlias("tb")
public final class WidgetCache extends LinkNode {

    @MemberAlias("ar")
    public int[][] intArrays;

    @MemberAlias("at")
    @Descriptor(descriptor = "Lol;")
    public static Archive activeNode;

    @MemberAlias("ah")
    @Descriptor(descriptor = "Llk;")
    public static RecentCache objectPool = new RecentCache(64);

    @HashAnnotation(intValue = 1206229207)
    @MemberAlias("al")
    public static int stackPointer;

    @MemberAlias("ao")
    public Object[][] objectArrays;
}
