/*
 * Keeps up to capacity command entries in insertion order in an array and indexes them in two hash
 * maps, one by username and one by previous username. link and unlink keep the maps in step with
 * the array as add and remove change it. Sorting reorders only the array, using a comparator built
 * up through addComparator. A static loader also builds ObjectDefinition objects from archive data
 * and caches them.
 */
package app.scene;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Objects;

@Obfuscation.MemberAlias("rc")
public abstract class CacheBase
{
    @Obfuscation.MemberAlias("al")
    @Obfuscation.HashAnnotation(intValue = -1878565521)
    public final int capacity;
    
    /**
     * Live entries occupy indices 0 to size - 1; slots past that are not read through getNode.
     */
    @Obfuscation.MemberAlias("ap")
    @Obfuscation.Descriptor(descriptor = "[Lrf;")
    public BaseCommand[] nodes;
    
    /**
     * Keyed by each node's username; every node in the array has an entry here.
     */
    @Obfuscation.MemberAlias("av")
    public HashMap byId;
    
    /**
     * Keyed by previous username; each key maps to at most one node, which link enforces.
     */
    @Obfuscation.MemberAlias("ax")
    public HashMap byKey;
    
    @Obfuscation.MemberAlias("az")
    @Obfuscation.HashAnnotation(intValue = 1107277597)
    public int size;
    
    @Obfuscation.MemberAlias("as")
    public Comparator comparator;
    
    public CacheBase(int capacity)
    {
        this.size = 0;
        this.comparator = null;
        this.capacity = capacity;
        this.nodes = this.newNodeArray(capacity);
        // Initial map sizing is one eighth of capacity; with 400 entries that is 50.
        this.byId = new HashMap(capacity / 8);
        this.byKey = new HashMap(capacity / 8);
    }
    
    @Obfuscation.MemberAlias("ah")
    @Obfuscation.Descriptor(descriptor = "(IS)Lhy;")
    public static ObjectDefinition load(int id)
    {
        // A cache hit skips decoding entirely.
        ObjectDefinition definition = (ObjectDefinition)ObjectDefinition.cache.get((long)id);
        if(definition != null)
        {
            return definition;
        }
        else
        {
            // On a null result an empty definition is still created and cached, so later calls for
            // the same id return that empty object.
            byte[] data = ObjectDefinition.archive.getFile(34, id, null);
            definition = new ObjectDefinition();
            if(data != null)
            {
                ByteReader reader = new ByteReader(data);
                
                // Opcode 0 terminates the definition.
                while(true)
                {
                    int opcode = reader.readUnsignedByte();
                    if(opcode == 0)
                    {
                        break;
                    }
                    
                    // Only opcode 249 reads a payload; any other nonzero opcode reads nothing more
                    // and the loop goes on to the next byte.
                    if(opcode == 249)
                    {
                        definition.data = game.Operation.readOps(reader, definition.data);
                    }
                }
            }
            
            ObjectDefinition.cache.put(definition, (long)id);
            return definition;
        }
    }
    
    @Obfuscation.MemberAlias("bq")
    @Obfuscation.Descriptor(descriptor = "(Ljava/util/Comparator;S)V")
    public final void addComparator(Comparator nextComparator)
    {
        // The first comparator becomes the sole ordering.
        if(this.comparator == null)
        {
            this.comparator = nextComparator;
        }
        else if(this.comparator instanceof ComparatorChain)
        {
            ComparatorChain chain = (ComparatorChain)this.comparator;
            // A chain takes the new comparator as its next link if that slot is empty, otherwise
            // it passes it down the chain; in other cases the current comparator stays as it was.
            if(chain.next == null)
            {
                chain.next = nextComparator;
            }
            else if(chain.next instanceof ComparatorChain)
            {
                ((ComparatorChain)chain.next).add(nextComparator);
            }
        }
        
    }
    
    @Obfuscation.MemberAlias("bf")
    @Obfuscation.Descriptor(descriptor = "(I)V")
    public final void clear()
    {
        this.size = 0;
        // Nulls the whole array, not just the first size slots, and clears both maps so later adds
        // start clean.
        Arrays.fill(this.nodes, null);
        this.byId.clear();
        this.byKey.clear();
    }
    
    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor = "(I)Lrf;")
    public abstract BaseCommand newNode();
    
    @Obfuscation.MemberAlias("bo")
    @Obfuscation.Descriptor(descriptor = "(Lrf;I)V")
    public final void remove(BaseCommand node)
    {
        // Search is by reference, so an equal but distinct object is not found and the call does
        // nothing.
        int index = -1;
        
        for(int i = 0; i < this.size; ++i)
        {
            if(this.nodes[i] == node)
            {
                index = i;
                break;
            }
        }
        
        if(index != -1)
        {
            --this.size;
            
            // Shifts later entries one slot left to keep the array dense: with size 5 and index 1,
            // size becomes 4 and entries 2 to 4 move to 1 to 3.
            if(index < this.size)
            {
                System.arraycopy(this.nodes, index + 1, this.nodes, index, this.size - index);
            }
            
            // Unlinking after the shift throws if the node's username is no longer in byId.
            this.unlink(node);
        }
    }
    
    @Obfuscation.MemberAlias("ah")
    @Obfuscation.Descriptor(descriptor = "(II)[Lrf;")
    public abstract BaseCommand[] newNodeArray(int length);
    
    @Obfuscation.MemberAlias("bu")
    @Obfuscation.Descriptor(descriptor = "(Lvj;Lvj;I)Lrf;")
    public final BaseCommand add(Username key, Username altKey)
    {
        // A username already present in byId is rejected with IllegalStateException before
        // anything changes.
        if(this.findByKey(key) != null)
        {
            throw new IllegalStateException();
        }
        else
        {
            BaseCommand node = this.newNode();
            Objects.requireNonNull(node);
            node.username = key;
            node.previousUsername = altKey;
            // Appends at index size and then bumps size; there is no room check, so adding past
            // capacity throws ArrayIndexOutOfBoundsException.
            this.nodes[++this.size - 1] = node;
            this.link(node);
            return node;
        }
    }
    
    @Obfuscation.MemberAlias("bm")
    @Obfuscation.Descriptor(descriptor = "(Lvj;S)Z")
    public final boolean contains(Username key)
    {
        // An invalid key always reports false, even if a map holds it.
        return !key.isValid() ? false : (this.byId.containsKey(key) ? true : this.byKey.containsKey(key));
    }
    
    @Obfuscation.MemberAlias("bp")
    @Obfuscation.Descriptor(descriptor = "(Lvj;I)Lrf;")
    public final BaseCommand find(Username key)
    {
        BaseCommand node = this.findByKey(key);
        // Lookup by current username comes first, then by previous username, so a current-name
        // match wins.
        return node != null ? node : (!key.isValid() ? null : (BaseCommand)this.byKey.get(key));
    }
    
    @Obfuscation.MemberAlias("by")
    @Obfuscation.Descriptor(descriptor = "(II)Lrf;")
    public final BaseCommand getNode(int index)
    {
        if(index >= 0 && index < this.size)
        {
            return this.nodes[index];
        }
        else
        {
            throw new ArrayIndexOutOfBoundsException(index);
        }
    }
    
    @Obfuscation.MemberAlias("bs")
    @Obfuscation.Descriptor(descriptor = "(Lrf;B)V")
    public final void unlink(BaseCommand node)
    {
        // Every linked node must be registered under its username; if it is not,
        // IllegalStateException is thrown and byKey is left as it was.
        if(this.byId.remove(node.username) == null)
        {
            throw new IllegalStateException();
        }
        else
        {
            if(node.previousUsername != null)
            {
                this.byKey.remove(node.previousUsername);
            }
            
        }
    }
    
    @Obfuscation.MemberAlias("bb")
    @Obfuscation.Descriptor(descriptor = "(Lrf;I)V")
    public final void link(BaseCommand node)
    {
        this.byId.put(node.username, node);
        if(node.previousUsername != null)
        {
            // If another node already held this previous username, its claim is cleared so the key
            // points only to the new node.
            BaseCommand previous = (BaseCommand)this.byKey.put(node.previousUsername, node);
            if(previous != null && previous != node)
            {
                previous.previousUsername = null;
            }
        }
        
    }
    
    @Obfuscation.MemberAlias("bw")
    @Obfuscation.Descriptor(descriptor = "(Lvj;I)Lrf;")
    public final BaseCommand findByKey(Username key)
    {
        // Consults only the username map, not byKey.
        return !key.isValid() ? null : (BaseCommand)this.byId.get(key);
    }
    
    @Obfuscation.MemberAlias("bh")
    @Obfuscation.Descriptor(descriptor = "(B)V")
    public final void sort()
    {
        // Only the first size entries are sorted; the maps hold node references, not indices, so
        // they need no update.
        if(this.comparator == null)
        {
            // Without a comparator, BaseCommand elements must be Comparable or the sort throws
            // ClassCastException.
            Arrays.sort(this.nodes, 0, this.size);
        }
        else
        {
            Arrays.sort(this.nodes, 0, this.size, this.comparator);
        }
        
    }
}
