/*
 * Tags caches with an integer code: two shared instances exist, one with code 0 and one, from the
 * no-argument constructor, with code 2. toString always returns an empty string.
 */
package app.scene;

@Obfuscation.MemberAlias("tt")
public final class CacheKind
{
    @Obfuscation.MemberAlias("al")
    @Obfuscation.Descriptor(descriptor = "Ltt;")
    public static final CacheKind DEFAULT_KIND;
    
    @Obfuscation.MemberAlias("az")
    @Obfuscation.HashAnnotation(intValue = -1236604395)
    public final int code;
    
    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor = "Ltt;")
    public static final CacheKind BYTE_KIND;
    
    static
    {
        // BYTE_KIND carries code 0; DEFAULT_KIND carries code 2.
        BYTE_KIND = new CacheKind(0);
        DEFAULT_KIND = new CacheKind();
    }
    
    @Obfuscation.Descriptor(descriptor = "(IILjava/lang/String;Ljava/lang/String;Z[Ltt;)V")
    public CacheKind()
    {
        this.code = 2;
    }
    
    public CacheKind(int code)
    {
        this.code = code;
    }
    
    @Override
    public final String toString()
    {
        return "";
    }
}
