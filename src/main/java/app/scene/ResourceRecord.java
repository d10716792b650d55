/*
 * Holds one record's integer offsets, sizes, scale, flags and count, together with two byte arrays
 * named payload and header. It has no methods or constructor logic, so every field stays zero or
 * null until something assigns it.
 */
package app.scene;

@Obfuscation.MemberAlias("mk")
public final class ResourceRecord {

    @Obfuscation.HashAnnotation(intValue = -2109926181)
    @Obfuscation.MemberAlias("av")
    public static int checksum;

    @Obfuscation.HashAnnotation(intValue = 126824827)
    @Obfuscation.MemberAlias("ar")
    public int offsetX;

    @Obfuscation.HashAnnotation(intValue = 1444847531)
    @Obfuscation.MemberAlias("ao")
    public int offsetY;

    @Obfuscation.HashAnnotation(intValue = 1206773621)
    @Obfuscation.MemberAlias("ab")
    public int sizeX;

    @Obfuscation.HashAnnotation(intValue = -1980738393)
    @Obfuscation.MemberAlias("au")
    public int sizeY;

    @Obfuscation.HashAnnotation(intValue = 119084135)
    @Obfuscation.MemberAlias("aa")
    public int scale;

    @Obfuscation.MemberAlias("at")
    public byte[] payload;

    @Obfuscation.HashAnnotation(intValue = -316321355)
    @Obfuscation.MemberAlias("ac")
    public int flags;

    @Obfuscation.HashAnnotation(intValue = -1993220297)
    @Obfuscation.MemberAlias("al")
    public int count;

    @Obfuscation.MemberAlias("ah")
    public byte[] header;
}
