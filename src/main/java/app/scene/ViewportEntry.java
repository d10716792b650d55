/*
 * A linkable record with two chars, a limit, int value and index arrays, string names, a label and
 * a count. The class also keeps static archive, effect, SecureRandom and 64-argument RecentCache
 * references. setViewport copies four bounds into SceneLists.
 */
package app.scene;

import java.security.SecureRandom;

@Obfuscation.MemberAlias("hp")
public final class ViewportEntry extends LinkNode {

    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor = "Lol;")
    public static Archive archive;

    @Obfuscation.MemberAlias("aj")
    @Obfuscation.Descriptor(descriptor = "Ldz;")
    public static FireEffect cache;

    @Obfuscation.MemberAlias("ih")
    public static SecureRandom random;

    @Obfuscation.MemberAlias("ah")
    @Obfuscation.Descriptor(descriptor = "Llk;")
    public static RecentCache pool;

    @Obfuscation.MemberAlias("ar")
    public char first;

    @Obfuscation.MemberAlias("ao")
    public char second;

    @Obfuscation.MemberAlias("au")
    @Obfuscation.HashAnnotation(intValue = -1735445249)
    public int limit;

    @Obfuscation.MemberAlias("ac")
    public int[] values;

    @Obfuscation.MemberAlias("al")
    public int[] indexes;

    @Obfuscation.MemberAlias("az")
    public String[] names;

    @Obfuscation.MemberAlias("ab")
    public String label;

    @Obfuscation.MemberAlias("aa")
    @Obfuscation.HashAnnotation(intValue = -1590765713)
    public int count;

    @Obfuscation.MemberAlias("ap")
    @Obfuscation.Descriptor(descriptor = "(IIIII)V")
    public static void setViewport(int minX, int maxY, int maxX, int minY) {
        // The argument order does not match the field order: minX goes to tickA, maxY to tickB,
        // maxX to tickC and minY to tickD.
        SceneLists.tickA = minX;
        SceneLists.tickB = maxY;
        SceneLists.tickC = maxX;
        SceneLists.tickD = minY;
    }

    static {
        pool = new RecentCache(64);
    }

    public ViewportEntry() {
        // label starts as the four-character text "null" rather than a null reference, so reading
        // it never yields null on a fresh entry.
        label = "null";
        count = 0;
    }
}
