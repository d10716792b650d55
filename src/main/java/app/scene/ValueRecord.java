/*
 * An operation that reads an int key and a long time from a ByteReader and then records them in an
 * ObjectDef's params list. apply uses the value and timestamp that execute fills in. A static
 * cache builds CachedPiece objects from a packed int hash and reuses them.
 */
package app.scene;

import app.annotations.Descriptor;
import app.annotations.HashAnnotation;
import app.annotations.MemberAlias;

@MemberAlias("gf")
public final class ValueRecord extends game.Operation {
    @MemberAlias("ar")
    @Descriptor(descriptor = "Lol;")
    public static Archive request;

    @HashAnnotation(intValue = -1215152565)
    @MemberAlias("at")
    public int value;

    @HashAnnotation
    @MemberAlias("ah")
    public long timestamp;

    /**
     * The hash is widened to a long key, so negative hashes give negative keys. On a miss, the
     * piece is built from hash >>> 12 and from bits 4 upward masked by BYTE_MASK, then stored so
     * later calls return the same object; for example, hash 74565 gives 18 as the first index.
     */
    @MemberAlias("ou")
    @Descriptor(descriptor = "(II)Lte;")
    public static CachedPiece getCached(int hash) {
        Object cached;
        long key = (long) hash;
        if ((cached = ClientState2.pieceCache.get(key)) == null) {
            Archive primary = PieceSources.defaultRequest;
            Archive fallback = RequestRegistry.fallbackRequest;
            int cellIndex = hash >>> 4 & StackTraces.BYTE_MASK;
            cached = new CachedPiece(primary, hash >>> 12, cellIndex);
            ClientState2.pieceCache.put((CachedPiece) cached, key);
        }
        return (CachedPiece) cached;
    }

    @Descriptor(descriptor = "(Lfv;)V")
    public ValueRecord() {
        super();
    }

    @Override
    @MemberAlias("ah")
    @Descriptor(descriptor = "(Lfc;I)V")
    public final void apply(ObjectDef def) {
        // The params list is created with 4 on first use. An existing TimedNode under the key has
        // its time updated in place, returning early when the time is unchanged. Any other node
        // type under the key is unlinked and replaced by a new TimedNode.
        int key = this.value;
        long time = this.timestamp;
        CacheNode existing;
        if (def.params == null) {
            def.params = new LinkList(4);
        } else if ((existing = def.params.get(key)) != null) {
            if (existing instanceof TimedNode) {
                if (((TimedNode) existing).time == time) {
                    return;
                }

                ((TimedNode) existing).time = time;
                return;
            }
            existing.unlink();
        }
        def.params.put(new TimedNode(time), key);
    }

    @Override
    @MemberAlias("at")
    @Descriptor(descriptor = "(Luj;I)V")
    public final void execute(ByteReader reader) {
        // The int is read before the long, so the input must carry them in that order.
        this.value = reader.readInt();
        this.timestamp = reader.readLong();
    }
}
