/*
 * Plain data record extending CacheNode with no methods: other code reads and writes its public
 * fields directly, including two Widget2 references and an Object array.
 */
package app.scene;

@Obfuscation.MemberAlias("do")
public final class ComponentData extends CacheNode {
    @Obfuscation.MemberAlias("at")
    public Object[] elements;
    @Obfuscation.MemberAlias("ah")
    public boolean dirty;
    @Obfuscation.Descriptor(descriptor = "Lnn;")
    @Obfuscation.MemberAlias("ar")
    public Widget2 parentLink;
    @Obfuscation.HashAnnotation(intValue = -1726623421)
    @Obfuscation.MemberAlias("ao")
    public int width;
    @Obfuscation.HashAnnotation(intValue = -1727687657)
    @Obfuscation.MemberAlias("ab")
    public int height;
    @Obfuscation.HashAnnotation(intValue = -139104943)
    @Obfuscation.MemberAlias("au")
    public int capacity;
    @Obfuscation.Descriptor(descriptor = "Lnn;")
    @Obfuscation.MemberAlias("aa")
    public Widget2 childLink;
    @Obfuscation.HashAnnotation(intValue = -1406520627)
    @Obfuscation.MemberAlias("ac")
    public int offsetX;
    @Obfuscation.HashAnnotation(intValue = -523581111)
    @Obfuscation.MemberAlias("al")
    public int offsetY;
    @Obfuscation.MemberAlias("az")
    public String name;
    @Obfuscation.HashAnnotation(intValue = -245472791)
    @Obfuscation.MemberAlias("ap")
    public int count;
    /**
     * rowHeight starts at 76, while the other int fields start at 0, the references at null and
     * dirty at false, so a new instance differs from Java defaults only here.
     */
    @Obfuscation.HashAnnotation(intValue = -1161157125)
    @Obfuscation.MemberAlias("av")
    public int rowHeight = 76;
}
