/*
 * Holds a list of operations decoded from archive data, with a shared cache of recently used
 * definitions and the archive they are read from.
 */
package app.scene;

@Obfuscation.MemberAlias("hy")
public final class ObjectDefinition extends LinkNode
{
    @Obfuscation.MemberAlias("ah")
    @Obfuscation.Descriptor(descriptor = "Llk;")
    public static RecentCache cache;
    
    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor = "Lol;")
    public static Archive archive;
    
    @Obfuscation.MemberAlias("fn")
    @Obfuscation.Descriptor(descriptor = "Loh;")
    public static PieceRequest fileLoader;
    
    @Obfuscation.MemberAlias("ar")
    @Obfuscation.Descriptor(descriptor = "Ltz;")
    public LinkList data;
    
    static
    {
        // The cache is sized for 64 entries.
        cache = new RecentCache(64);
    }
}
