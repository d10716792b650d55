/*
 * Batches outgoing TileInteraction packets and writes them to a SocketStream. enqueue records each
 * packet's byte length, rewinds its buffer and adds that length to size. flushOutput then copies
 * queued packets in order into the 5000-byte output buffer until one no longer fits, and sends the
 * result with a single stream write. Each copied packet's data array is released and the packet
 * object is pooled. clearQueue drops everything queued, and showDisconnectMessage sets login text
 * for two server states.
 */
package app.scene;

import java.io.IOException;

@Obfuscation.MemberAlias("ef")
public final class ConnectionHandler {

    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor = "Lro;")
    public SocketStream stream;

    @Obfuscation.MemberAlias("ab")
    @Obfuscation.Descriptor(descriptor = "Luy;")
    public IsaacRandom buffer;

    @Obfuscation.MemberAlias("av")
    @Obfuscation.Descriptor(descriptor = "Llu;")
    public PacketQueue outgoing;

    @Obfuscation.MemberAlias("ax")
    @Obfuscation.Descriptor(descriptor = "Llu;")
    public PacketQueue incoming;

    @Obfuscation.MemberAlias("as")
    @Obfuscation.Descriptor(descriptor = "Llu;")
    public PacketQueue pending;

    @Obfuscation.MemberAlias("ah")
    @Obfuscation.Descriptor(descriptor = "Lpm;")
    public EntryList2 queue;

    /**
     * Running total of bytes in queued packets. enqueue adds to it, while flushOutput and
     * clearQueue subtract or reset it.
     */
    @Obfuscation.MemberAlias("ar")
    @Obfuscation.HashAnnotation(intValue = 1288575101)
    public int size;

    @Obfuscation.MemberAlias("ao")
    @Obfuscation.Descriptor(descriptor = "Luj;")
    public ByteReader output;

    @Obfuscation.MemberAlias("au")
    @Obfuscation.Descriptor(descriptor = "Luo;")
    public BitBuffer input;

    @Obfuscation.MemberAlias("aa")
    @Obfuscation.Descriptor(descriptor = "Llu;")
    public PacketQueue current;

    @Obfuscation.MemberAlias("ac")
    @Obfuscation.HashAnnotation(intValue = -1040078129)
    public int ticks;

    @Obfuscation.MemberAlias("al")
    public boolean open;

    @Obfuscation.MemberAlias("az")
    @Obfuscation.HashAnnotation(intValue = 1263938853)
    public int written;

    @Obfuscation.MemberAlias("ap")
    @Obfuscation.HashAnnotation(intValue = 1428520947)
    public int flushed;

    @Obfuscation.MemberAlias("ab")
    @Obfuscation.Descriptor(descriptor = "(B)V")
    public final void closeStream() {
        // The stream is nulled after closing, so repeated calls do nothing and flushOutput skips
        // until setStream is called again.
        if(this.stream != null) {
            this.stream.close();
            this.stream = null;
        }
    }

    @Obfuscation.MemberAlias("ao")
    @Obfuscation.Descriptor(descriptor = "(Lro;I)V")
    public final void setStream(SocketStream stream) {
        this.stream = stream;
    }

    @Obfuscation.MemberAlias("aa")
    @Obfuscation.Descriptor(descriptor = "(I)Lro;")
    public final SocketStream getStream() {
        return this.stream;
    }

    @Obfuscation.MemberAlias("ar")
    @Obfuscation.Descriptor(descriptor = "(Lld;I)V")
    public final void enqueue(TileInteraction sprite) {
        this.queue.addLast(sprite);
        // The packet's current write position becomes its length, so it must be enqueued right
        // after its bytes are written. For example, position 12 gives index 12 and adds 12 to
        // size.
        int bufferWritten = sprite.index = sprite.sprite.position;
        // Rewinding to 0 lets the bytes be read from the start when flushed.
        sprite.sprite.position = 0;
        this.size += bufferWritten;
    }

    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor = "(B)V")
    public final void clearQueue() {
        EntryList2 list = this.queue;

        while(true) {
            CacheNode node = list.sentinel;
            CacheNode node2 = node.next;
            // The list is empty when the sentinel links to itself. size is zeroed only at that
            // point.
            if(node2 == node) {
                this.size = 0;
                return;
            }

            // Removed packets are only unlinked here; their buffers are not released and they are
            // not pooled.
            node2.unlink();
        }
    }

    @Obfuscation.MemberAlias("ah")
    @Obfuscation.Descriptor(descriptor = "(S)V")
    public final void flushOutput() throws IOException {
        // Nothing is sent without a stream or when no bytes are queued.
        if(this.stream != null && this.size > 0) {
            this.output.position = 0;

            while(true) {
                TileInteraction sprite = (TileInteraction) this.queue.peek();
                if(sprite == null) {
                    break;
                }

                int spriteSize = sprite.index;
                int spaceLeft = this.output.data.length - this.output.position;
                // Flushing stops at the first packet larger than the remaining space, so it and
                // later packets stay queued in order. With position 4990 and a 20-byte packet, 20
                // > 10 ends the batch.
                if(spriteSize > spaceLeft) {
                    break;
                }

                this.output.writeBytes(sprite.sprite.data, spriteSize);
                this.size -= sprite.index;
                sprite.unlink();
                // The data array is released and then cleared, so the pooled packet holds no
                // buffer.
                byte[] data = sprite.sprite.data;
                if(data != null) {
                    SwapSongTask.releaseBuffer(data);
                }
                sprite.sprite.data = null;
                // Keep up to 300 spent packets for reuse
                if(TileInteraction.poolCount < 300) {
                    // The count is raised before storing, so the packet goes into slot poolCount -
                    // 1. Once 300 packets are held, further packets are not pooled.
                    ++TileInteraction.poolCount;
                    TileInteraction.pool[TileInteraction.poolCount - 1] = sprite;
                }
            }

            // Exactly the bytes copied in this call, output.position of them, are written.
            this.stream.write(this.output.data, this.output.position);
            this.flushed = 0;
        }
    }

    @Obfuscation.MemberAlias("hz")
    @Obfuscation.Descriptor(descriptor = "(II)V")
    public static final void showDisconnectMessage(int state) {
        InstructionDecoder.flushCaches();
        // State 1 shows the disconnect text and state 2 the update text, both after switching to
        // group 24. Any other state only flushes caches.
        if(state != 1) {
            if(state == 2) {
                NamePrefixFilter.setActiveGroup(24);
                AsyncLoader.setBuildInfo("The game servers are currently being updated.", "Please wait a few minutes and try again.", "");
            }

        } else {
            NamePrefixFilter.setActiveGroup(24);
            AsyncLoader.setBuildInfo("", "You were disconnected from the server.", "");
        }
    }

    public ConnectionHandler() {
        // The output buffer is 5000 bytes, which caps how much one flushOutput call can send.
        this.output = new ByteReader(5000);
        this.input = new BitBuffer(40000);
        this.current = null;
        this.ticks = 0;
        this.open = true;
        this.written = 0;
        this.flushed = 0;
        this.queue = new EntryList2();
        this.size = 0;
    }
}
