package app.scene;

// Open-addressing table that maps each value to its position in the source array.
@Obfuscation.MemberAlias("vh")
public final class IntIndex
{
    // Pairs of (value, index); an index of -1 marks an empty slot.
    @Obfuscation.MemberAlias("at")
    public int[] slots;
    
    public IntIndex(int[] keys)
    {
        int size;
        // Grows size to the smallest power of two above 1.5 times the key count, so the table
        // stays at most two-thirds full; for 6 keys, 9 gives size 16.
        for(size = 1; size <= (keys.length >> 1) + keys.length; size <<= 1)
        {
        }
        
        // Doubling makes room for a value and an index per slot; the probe mask is half the array
        // length minus one.
        this.slots = new int[size += size];
        
        for(int i = 0; i < size; ++i)
        {
            this.slots[i] = -1;
        }
        
        for(int index = 0; index < keys.length; ++index)
        {
            int slot = keys[index];
            
            // Linear probing from key & mask; this needs a free slot to exist, which the sizing
            // guarantees. Wrapping back to zero comes only from the mask applied on each pass.
            for(int mask = (size >> 1) - 1; this.slots[((slot &= mask) << 1) + 1] != -1; ++slot)
            {
            }
            
            // A duplicate key gets a second slot, and get returns the first one probed, which is
            // the lowest source index.
            this.slots[slot << 1] = keys[index];
            this.slots[(slot << 1) + 1] = index;
        }
    }
    
    // Returns the stored index for the key, or -1 if it is absent.
    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor = "(II)I")
    public final int get(int key)
    {
        int mask = (this.slots.length >> 1) - 1;
        int slot = mask & key;
        
        while(true)
        {
            while(true)
            {
                // An index of -1 ends the probe chain, so a missing key returns after reaching the
                // first empty slot.
                int value = this.slots[(slot << 1) + 1];
                if(value == -1)
                {
                    return -1;
                }
                
                if(this.slots[slot << 1] == key)
                {
                    return value;
                }
                
                ++slot;
                slot = mask & slot;
            }
        }
    }
}
