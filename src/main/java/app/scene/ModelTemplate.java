/*
 * A linkable record that holds a name, int arrays for codes and colours, string labels, three size
 * values, a count and an array of LinkLists. All instances share one static RecentCache.
 */
package app.scene;

@Obfuscation.MemberAlias("dt")
public final class ModelTemplate extends LinkNode {

    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor = "Llk;")
    public static RecentCache pool;

    @Obfuscation.MemberAlias("ah")
    public String name;

    @Obfuscation.MemberAlias("ar")
    public int[] codes;

    @Obfuscation.MemberAlias("ao")
    public int[] colors;

    @Obfuscation.MemberAlias("ab")
    public String[] labels;

    @Obfuscation.MemberAlias("au")
    @Obfuscation.HashAnnotation(intValue = 565206857)
    public int widthValue;

    @Obfuscation.MemberAlias("aa")
    @Obfuscation.HashAnnotation(intValue = -632319623)
    public int heightValue;

    @Obfuscation.MemberAlias("ac")
    @Obfuscation.HashAnnotation(intValue = -1783875249)
    public int depth;

    @Obfuscation.MemberAlias("al")
    @Obfuscation.HashAnnotation(intValue = 1750348567)
    public int count;

    @Obfuscation.MemberAlias("az")
    @Obfuscation.Descriptor(descriptor = "[Ltz;")
    public LinkList[] parts;

    static {
        // The shared pool is built with the argument 128 once, when the class is first loaded.
        pool = new RecentCache(128);
    }
}
