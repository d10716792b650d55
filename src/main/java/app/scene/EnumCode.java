/*
 * Sixteen shared code constants numbered 0 through 15, plus a static sprite array kept on the same
 * class. Each constant only records its number, and callers tell them apart either by reference or
 * by reading code.
 */
package app.scene;

@Obfuscation.MemberAlias("ek")
public final class EnumCode {

    @Obfuscation.MemberAlias("dh")
    @Obfuscation.Descriptor(descriptor = "[Luz;")
    public static Sprite[] sprites;

    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor = "Lek;")
    public static final EnumCode CODE0 = new EnumCode(0);
    @Obfuscation.MemberAlias("ah")
    @Obfuscation.Descriptor(descriptor = "Lek;")
    public static final EnumCode CODE1 = new EnumCode(1);
    @Obfuscation.MemberAlias("ar")
    @Obfuscation.Descriptor(descriptor = "Lek;")
    public static final EnumCode CODE2 = new EnumCode(2);
    @Obfuscation.MemberAlias("ao")
    @Obfuscation.Descriptor(descriptor = "Lek;")
    public static final EnumCode CODE3 = new EnumCode(3);
    @Obfuscation.MemberAlias("ab")
    @Obfuscation.Descriptor(descriptor = "Lek;")
    public static final EnumCode CODE4 = new EnumCode(4);
    @Obfuscation.MemberAlias("au")
    @Obfuscation.Descriptor(descriptor = "Lek;")
    public static final EnumCode CODE5 = new EnumCode(5);
    @Obfuscation.MemberAlias("aa")
    @Obfuscation.Descriptor(descriptor = "Lek;")
    public static final EnumCode CODE6 = new EnumCode(6);
    @Obfuscation.MemberAlias("ac")
    @Obfuscation.Descriptor(descriptor = "Lek;")
    public static final EnumCode CODE7 = new EnumCode(7);
    @Obfuscation.MemberAlias("al")
    @Obfuscation.Descriptor(descriptor = "Lek;")
    public static final EnumCode CODE8 = new EnumCode(8);
    @Obfuscation.MemberAlias("az")
    @Obfuscation.Descriptor(descriptor = "Lek;")
    public static final EnumCode CODE9 = new EnumCode(9);
    @Obfuscation.MemberAlias("ap")
    @Obfuscation.Descriptor(descriptor = "Lek;")
    public static final EnumCode CODE10 = new EnumCode(10);
    @Obfuscation.MemberAlias("av")
    @Obfuscation.Descriptor(descriptor = "Lek;")
    public static final EnumCode CODE11 = new EnumCode(11);
    @Obfuscation.MemberAlias("ax")
    @Obfuscation.Descriptor(descriptor = "Lek;")
    public static final EnumCode CODE12 = new EnumCode(12);
    @Obfuscation.MemberAlias("as")
    @Obfuscation.Descriptor(descriptor = "Lek;")
    public static final EnumCode CODE13 = new EnumCode(13);
    @Obfuscation.MemberAlias("ay")
    @Obfuscation.Descriptor(descriptor = "Lek;")
    public static final EnumCode CODE14 = new EnumCode(14);
    @Obfuscation.MemberAlias("ak")
    @Obfuscation.Descriptor(descriptor = "Lek;")
    public static final EnumCode CODE15 = new EnumCode(15);

    /**
     * The number given to the constructor; unlike the constants that hold it, this field is not
     * final, so it can be reassigned after construction.
     */
    @Obfuscation.HashAnnotation(intValue = -893087039)
    @Obfuscation.MemberAlias("aj")
    public int code;

    /**
     * The constructor is public, so instances beyond the sixteen constants can be made, and two
     * instances built with the same code are still distinct objects under == comparison.
     */
    public EnumCode(int code) {
        this.code = code;
    }
}
