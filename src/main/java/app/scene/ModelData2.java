/*
 * Holds per-instance index data (one int array and four short arrays), a cursor, five remembered
 * values and a dirty flag. It also holds shared static archives, a RecentCache built with 64 and a
 * scratch int array. It has no logic beyond field initialisation.
 */
package app.scene;

import mapping.Descriptor;
import mapping.HashAnnotation;
import mapping.MemberAlias;

@MemberAlias("go")
public final class ModelData2 extends LinkNode {
    @MemberAlias("at")
    @Descriptor(descriptor = "Lol;")
    public static Archive vertexCache;

    @MemberAlias("ah")
    @Descriptor(descriptor = "Lol;")
    public static Archive indexCache;

    @MemberAlias("ao")
    @Descriptor(descriptor = "Llk;")
    public static RecentCache objectCache = new RecentCache(64);

    @MemberAlias("je")
    public static int[] scratchInts;

    @MemberAlias("au")
    public int[] vertexIndices;

    @MemberAlias("aa")
    public short[] indicesA;

    @MemberAlias("ac")
    public short[] indicesB;

    @MemberAlias("al")
    public short[] indicesC;

    @MemberAlias("az")
    public short[] indicesD;

    @HashAnnotation(intValue = 2062657371)
    @MemberAlias("ab")
    public int cursor;

    @MemberAlias("ap")
    public int[] lastValues;

    @MemberAlias("av")
    public boolean dirty;

    /**
     * The constructor sets cursor and every lastValues slot to -1 rather than Java's default 0,
     * and starts the instance with dirty false.
     */
    public ModelData2() {
        cursor = -1;
        lastValues = new int[] { -1, -1, -1, -1, -1 };
        dirty = false;
    }
}
