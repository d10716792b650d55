/*
 * Holds a linked-list node carrying a PieceRequest, an int size and a byte of flags. It sits
 * beside static shared references (an archive, a three-level byte array, a label string and a
 * ClippedBlitter) that code elsewhere assigns and reads.
 */
package app.scene;

@Obfuscation.MemberAlias("oy")
public final class Block extends LinkNode {

    @Obfuscation.MemberAlias("ab")
    @Obfuscation.Descriptor(descriptor = "Lol;")
    public static Archive sharedStore;

    @Obfuscation.MemberAlias("aa")
    public static byte[][][] bytePlanes;

    @Obfuscation.MemberAlias("gh")
    public static String sharedLabel;

    /** The small font (CacheLoading.loadFonts); also the one an actor overlay naming none uses. */
    @Obfuscation.MemberAlias("jg")
    @Obfuscation.Descriptor(descriptor = "Lpf;")
    public static ClippedBlitter sharedLoader;

    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor = "Loh;")
    public PieceRequest buffer;

    @Obfuscation.HashAnnotation(intValue = -1849041209)
    @Obfuscation.MemberAlias("ah")
    public int size;

    @Obfuscation.MemberAlias("ar")
    public byte flags;
}
