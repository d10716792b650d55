/*
 * Rounds an int up to a power of two with a bit trick, and creates one shared RecentCache,
 * constructed with 64, when the class loads.
 */
package app.scene;

@Obfuscation.MemberAlias("hl")
public final class HashUtil extends LinkNode {

    @Obfuscation.Descriptor(descriptor = "Llk;")
    @Obfuscation.MemberAlias("at")
    public static RecentCache cache;

    @Obfuscation.Descriptor(descriptor = "(II)I")
    @Obfuscation.MemberAlias("ab")
    public static int nextPowerOfTwo(int i) {
        // Subtracting 1 first keeps exact powers unchanged: 64 becomes 63, the shifts fill the
        // lower bits to 63, and +1 gives 64. 100 becomes 99, fills to 127, then gives 128. An
        // input of 1 gives 1 and an input of 0 gives 0.
        int n = i - 1;
        n |= n >>> 1;
        n |= n >>> 2;
        n |= n >>> 4;
        n |= n >>> 8;
        n |= n >>> 16;
        ++n;
        return n;
    }
    static {
        cache = new RecentCache(64);
    }
}
