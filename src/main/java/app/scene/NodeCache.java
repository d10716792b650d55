/*
 * Concrete CacheBase with room for 400 entries, whose slots and new entries are SortableItem
 * objects, paired with a CacheKind and a linked list buffer. The version counter starts at 1.
 */
package app.scene;

@Obfuscation.MemberAlias("qh")
public final class NodeCache extends CacheBase
{
    @Obfuscation.MemberAlias("ar")
    @Obfuscation.Descriptor(descriptor = "Ltt;")
    public final CacheKind kind;
    
    @Obfuscation.MemberAlias("ao")
    @Obfuscation.HashAnnotation(intValue = 1422040949)
    public int version;
    
    @Obfuscation.MemberAlias("ab")
    @Obfuscation.Descriptor(descriptor = "Lpu;")
    public LinkedNodeList2 buffer;
    
    @Obfuscation.MemberAlias("ay")
    @Obfuscation.Descriptor(descriptor = "Lup;")
    public static LoadContext sharedBuffer;
    
    @Obfuscation.Descriptor(descriptor = "(Ltt;)V")
    public NodeCache(CacheKind kind)
    {
        // Fixed capacity of 400, so each lookup map starts at a size of 50.
        super(400);
        this.version = 1;
        this.buffer = new LinkedNodeList2();
        this.kind = kind;
    }
    
    @Override
    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor = "(I)Lrf;")
    public final BaseCommand newNode()
    {
        // Every entry made through add is a SortableItem, so each one fits the array built below.
        return new SortableItem();
    }
    
    @Override
    @Obfuscation.MemberAlias("ah")
    @Obfuscation.Descriptor(descriptor = "(II)[Lrf;")
    public final BaseCommand[] newNodeArray(int length)
    {
        // The runtime array type is SortableItem[], so storing any other BaseCommand subtype would
        // throw ArrayStoreException.
        return new SortableItem[length];
    }
}
