/*
 * Hashes nodes by a long key into a fixed array of buckets, each a circular doubly linked list
 * headed by a sentinel node. put appends a node at a bucket's tail and get walks that one bucket
 * for a matching key. rewind and advance form a second, independent walk over every node in bucket
 * order. The count and lastCursor fields carry that walk's position between calls, so rewind must
 * come first to start a fresh pass.
 */
package app.scene;

@Obfuscation.MemberAlias("tw")
public final class BucketCache
{
    /**
     * Number of buckets; get and put use capacity - 1 as a bit mask, so keys spread over all
     * buckets only when this is a power of two.
     */
    @Obfuscation.MemberAlias("at")
    public int capacity;
    
    @Obfuscation.MemberAlias("ah")
    @Obfuscation.Descriptor(descriptor = "[Lsh;")
    public CacheNode[] buckets;
    
    /**
     * Set by get to the node after a match, or to null on a miss, so a caller can read where the
     * bucket walk stopped.
     */
    @Obfuscation.MemberAlias("ar")
    @Obfuscation.Descriptor(descriptor = "Lsh;")
    public CacheNode cursor;
    
    /**
     * Used by advance as one past the index of the bucket being walked; 0 means no bucket has been
     * entered yet.
     */
    @Obfuscation.MemberAlias("ab")
    public int count;
    
    /**
     * Next node advance will return from bucket count - 1; when it equals that bucket's sentinel,
     * the bucket is done.
     */
    @Obfuscation.MemberAlias("ao")
    @Obfuscation.Descriptor(descriptor = "Lsh;")
    public CacheNode lastCursor;
    
    public BucketCache(int capacity)
    {
        this.count = 0;
        this.capacity = capacity;
        // Array length is fixed here; the cache never grows or rehashes.
        this.buckets = new CacheNode[capacity];
        
        for(int i = 0; i < capacity; ++i)
        {
            // Each bucket head is a sentinel linked to itself.
            CacheNode head = this.buckets[i] = new CacheNode();
            this.buckets[i].next = head;
            this.buckets[i].previous = head;
        }
    }
    
    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor = "(J)Lsh;")
    public final CacheNode get(long key)
    {
        // Bucket index is the key's low bits: with capacity 8, key 13 gives 13 & 7 = 5. Negative
        // keys still land in range because the mask is non-negative.
        CacheNode bucket = this.buckets[(int)((long)(this.capacity - 1) & key)];
        
        // The loop stops on reaching the sentinel again, which marks a full pass over the circular
        // list.
        for(this.cursor = bucket.next; bucket != this.cursor; this.cursor = this.cursor.next)
        {
            if(this.cursor.key == key)
            {
                CacheNode found = this.cursor;
                // Leaves cursor on the node after the match before returning it.
                this.cursor = this.cursor.next;
                return found;
            }
        }
        
        this.cursor = null;
        return null;
    }
    
    @Obfuscation.MemberAlias("ar")
    @Obfuscation.Descriptor(descriptor = "(Lsh;J)V")
    public final void put(CacheNode node, long key)
    {
        // A non-null previous is taken to mean the node already sits in a list, so it is detached
        // first; linking it again without that would corrupt both lists.
        if(node.previous != null)
        {
            node.unlink();
        }
        
        CacheNode bucket = this.buckets[(int)((long)(this.capacity - 1) & key)];
        // Inserting between the sentinel's old previous and the sentinel makes the node the
        // bucket's new tail, so within a bucket nodes keep insertion order.
        node.previous = bucket.previous;
        node.next = bucket;
        node.previous.next = node;
        node.next.previous = node;
        node.key = key;
    }
    
    @Obfuscation.MemberAlias("ao")
    @Obfuscation.Descriptor(descriptor = "()Lsh;")
    public final CacheNode rewind()
    {
        // Restarts the walk at bucket 0; advance then returns the first node of the first
        // non-empty bucket, or null if every bucket is empty.
        this.count = 0;
        return this.advance();
    }
    
    // Returns the next node across all buckets, or null once every bucket has been visited.
    @Obfuscation.MemberAlias("ab")
    @Obfuscation.Descriptor(descriptor = "()Lsh;")
    public final CacheNode advance()
    {
        CacheNode node;
        // Still inside a bucket whose remaining nodes are not yet exhausted.
        if(this.count > 0 && this.buckets[this.count - 1] != this.lastCursor)
        {
            node = this.lastCursor;
            this.lastCursor = this.lastCursor.next;
            return node;
        }
        else
        {
            while(this.count < this.capacity)
            {
                // Moves count past each bucket it checks, so empty buckets are skipped and never
                // checked twice in one pass.
                node = this.buckets[this.count++].next;
                if(node != this.buckets[this.count - 1])
                {
                    // Remembers the successor so the next call resumes inside this bucket.
                    this.lastCursor = node.next;
                    return node;
                }
            }
            
            return null;
        }
    }
}
