/*
 * Holds one frame's offsets, size, depth, rotation and alpha, two SceneEntity endpoints, a timeout
 * and a timestamp. It has only public fields and no methods.
 */
package app.scene;

@Obfuscation.MemberAlias("lj")
public final class SpriteFrame {

    @Obfuscation.HashAnnotation(intValue = 697087573)
    @Obfuscation.MemberAlias("at")
    public int xOffset;

    @Obfuscation.HashAnnotation(intValue = -1003869085)
    @Obfuscation.MemberAlias("ah")
    public int yOffset;

    @Obfuscation.HashAnnotation(intValue = -1239297111)
    @Obfuscation.MemberAlias("ar")
    public int width;

    @Obfuscation.HashAnnotation(intValue = 1274967907)
    @Obfuscation.MemberAlias("ao")
    public int height;

    @Obfuscation.HashAnnotation(intValue = -1874531803)
    @Obfuscation.MemberAlias("ab")
    public int depth;

    @Obfuscation.HashAnnotation(intValue = 845842723)
    @Obfuscation.MemberAlias("au")
    public int rotation;

    @Obfuscation.HashAnnotation(intValue = -692946625)
    @Obfuscation.MemberAlias("aa")
    public int alpha;

    /**
     * timeout and timestamp are set to zero explicitly, which is the value Java gives an
     * unassigned field anyway, so a new frame starts with both cleared.
     */
    @Obfuscation.HashAnnotation(intValue = 416998107)
    @Obfuscation.MemberAlias("ap")
    public int timeout = 0;

    @Obfuscation.MemberAlias("ac")
    @Obfuscation.Descriptor(descriptor = "Lkt;")
    public SceneEntity fromTile;

    @Obfuscation.MemberAlias("al")
    @Obfuscation.Descriptor(descriptor = "Lkt;")
    public SceneEntity toTile;

    @Obfuscation.HashAnnotation
    @Obfuscation.MemberAlias("az")
    public long timestamp = 0L;
}
