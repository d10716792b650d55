package app.scene;

import annotations.Descriptor;
import annotations.HashAnnotation;
import annotations.MemberAlias;
import java.io.IOException;
import java.util.zip.CRC32;

@MemberAlias("oz")
public final class Compressor {
  @MemberAlias("ax")
  public boolean compressing;
  @HashAnnotation(intValue = -988179881)
  @MemberAlias("ah")
  public int state = 0;
  @MemberAlias("ak")
  @Descriptor(descriptor = "Luj;")
  public ByteReader matchBuffer;
  @MemberAlias("ao")
  @Descriptor(descriptor = "Ltw;")
  public BucketCache hashTable = new BucketCache(4096);
  @HashAnnotation(intValue = 1358418643)
  @MemberAlias("ab")
  public int entryCount = 0;
  @MemberAlias("au")
  @Descriptor(descriptor = "Ltw;")
  public BucketCache smallHashTable = new BucketCache(32);
  @MemberAlias("at")
  @Descriptor(descriptor = "Lro;")
  public SocketStream output;
  @MemberAlias("as")
  @Descriptor(descriptor = "Loy;")
  public Block lastMatch;
  @HashAnnotation(intValue = 1223039407)
  @MemberAlias("aa")
  public int pendingCount = 0;
  @MemberAlias("ac")
  @Descriptor(descriptor = "Lod;")
  public LruList freeList = new LruList();
  @MemberAlias("al")
  @Descriptor(descriptor = "Ltw;")
  public BucketCache activeTable = new BucketCache(4096);
  @HashAnnotation(intValue = -2089805869)
  @MemberAlias("az")
  public int activeCount = 0;
  @HashAnnotation
  @MemberAlias("ar")
  public long lastFlushTime;
  @MemberAlias("ap")
  @Descriptor(descriptor = "Ltw;")
  public BucketCache staleTable = new BucketCache(4096);
  @HashAnnotation(intValue = -1260303295)
  @MemberAlias("av")
  public int staleCount = 0;
  @MemberAlias("ay")
  @Descriptor(descriptor = "Luj;")
  public ByteReader flagBuffer = new ByteReader(8);
  @HashAnnotation(intValue = 553152759)
  @MemberAlias("aj")
  public int dirtyCount = 0;
  @MemberAlias("aq")
  public CRC32 checksum = new CRC32();
  @MemberAlias("aw")
  @Descriptor(descriptor = "[Loh;")
  public PieceRequest[] blockTable = new PieceRequest[256];
  @HashAnnotation(intValue = -1234441809)
  @MemberAlias("ae")
  public int lastIndex = -1;
  @HashAnnotation(intValue = -210806841)
  @MemberAlias("an")
  public int maxDistance = 255;
  @MemberAlias("ai")
  @Descriptor(descriptor = "Luj;")
  public ByteReader decodeBuffer;
  @MemberAlias("ag")
  public byte pendingByte = 0;
  @HashAnnotation(intValue = -1596192069)
  @MemberAlias("ad")
  public int writeCount = 0;
  @HashAnnotation(intValue = 1084636023)
  @MemberAlias("af")
  public int failCount = 0;

  @MemberAlias("ah")
  @Descriptor(descriptor = "(ZI)V")
  public final void writeHeader(boolean active) {
    if (null != this.output) {
      try {
        ByteReader packet = new ByteReader(4);
        // Header byte 2 marks an active stream, 3 an inactive one; three zero bytes pad it to 4.
        packet.writeByte(active ? 2 : 3);
        packet.writeMedium(0);
        this.output.write(packet.data, 4);
      } catch (IOException ioE) {
        try {
          this.output.close();
        } catch (Exception e) {
        }

        ++this.failCount;
        this.output = null;
      }
    }
  }

  @MemberAlias("ar")
  @Descriptor(descriptor = "(Lro;ZI)V")
  public final void restart(SocketStream sink, boolean flush) {
    if (this.output != null) {
      try {
        this.output.close();
      } catch (Exception e) {
      }

      this.output = null;
    }

    this.output = sink;
    this.writeHeader(flush);
    // Per-stream state is reset before requeueing so no partial match survives the new sink.
    this.flagBuffer.position = 0;
    this.lastMatch = null;
    this.matchBuffer = null;
    this.dirtyCount = 0;

    while (true) {
      Block b = (Block) this.smallHashTable.rewind();
      if (b == null) {
        while (true) {
          b = (Block) this.staleTable.rewind();
          if (b == null) {
            // A nonzero pendingByte is sent again as a type-4 packet to the new sink.
            if (this.pendingByte != 0) {
              try {
                ByteReader q = new ByteReader(4);
                q.writeByte(4);
                q.writeByte(this.pendingByte);
                q.writeShort(0);
                this.output.write(q.data, 4);
              } catch (IOException e) {
                try {
                  this.output.close();
                } catch (Exception closeError) {
                }

                ++this.failCount;
                this.output = null;
              }
            }

            this.state = 0;
            this.lastFlushTime = ActorModel.monotonicTimeMillis();
            return;
          }

          this.freeList.addLast(b);
          this.activeTable.put(b, b.key);
          ++this.activeCount;
          --this.staleCount;
        }
      }

      this.hashTable.put(b, b.key);
      ++this.entryCount;
      --this.pendingCount;
    }
  }

  @MemberAlias("ab")
  @Descriptor(descriptor = "(Loh;IB)V")
  public final void decodeChunk(PieceRequest request, int idx) {
    // Index entries are 8 bytes after a 5-byte header; e.g. idx 3 reads at offset 29.
    this.decodeBuffer.position = 5 + idx * 8;
    if (this.decodeBuffer.position >= this.decodeBuffer.data.length) {
      // An index past the buffer end gives an optional request an empty, complete result; a
      // required one throws.
      if (request.ascending) {
        request.state = 2;
        request.ids = new int[0];
        request.entryCounts = new int[0];
        request.entryCrcs = new int[0];
        request.entryVersions = new int[0];
        request.childIds = new int[0][];
        request.entries = new Object[0];
        request.childEntries = new Object[0][];
      } else {
        throw new RuntimeException("");
      }
    } else {
      int ptr = this.decodeBuffer.readInt();
      int blen = this.decodeBuffer.readInt();
      request.expectedCrc = ptr;
      request.expectedHeader = blen;
      Chunk cache = request.target;
      if (cache != null) {
        int key = request.index;
        byte[] data = null;

        LinkedNodeList list = CacheHolder2.queue;
        // The shared cache list is scanned under its own lock.
        synchronized (list) {
          CacheNode scan = list.removeFirst();

          while (true) {
            ScriptOpcodes2 entry = (ScriptOpcodes2) scan;
            if (entry == null) {
              break;
            }

            if (key == entry.pieceIndex && cache == entry.stringPool && entry.opIndex == 0) {
              data = entry.buffer;
              break;
            }

            scan = CacheHolder2.queue.next();
          }
        }

        if (data != null) {
          request.receive(cache, key, data, true);
        } else {
          // A cache miss falls back to reading the chunk directly.
          request.receive(cache, key, cache.readBlock(key), true);
        }
      } else {
        request.manager.insertEntry(request, 255, request.index, ptr, (byte) 0, true);
      }

    }
  }

  @MemberAlias("au")
  @Descriptor(descriptor = "(Loh;IIIBZB)V")
  public final void insertEntry(PieceRequest request, int mfl, int hashKey, int value, byte sz, boolean force) {
    // mfl takes the bits above 16, so hashKey is expected to fit in 16 bits.
    long key = hashKey + (mfl << 16);

    Block hit = (Block) (this.hashTable.get(key));
    if (hit == null) {
      hit = (Block) (this.smallHashTable.get(key));
      if (hit == null) {
        hit = (Block) (this.activeTable.get(key));
        if (hit != null) {
          // Without force, an entry already queued or stale is left alone.
          if (!force) {
            return;
          }

          hit.unlink();
          this.hashTable.put(hit, key);
          --this.activeCount;
        } else {
          if (!force && this.staleTable.get(key) != null) {
            return;
          }

          hit = new Block();
          hit.buffer = request;
          hit.size = value;
          hit.flags = sz;

          // A forced request goes straight to the urgent table; otherwise it is appended to the
          // freeList tail and the active table.
          if (force) {
            this.hashTable.put(hit, key);
          } else {
            LruList list = this.freeList;
            if (hit.prev != null) {
              hit.unlink();
            }

            LinkNode tail = list.head;
            LinkNode prev = tail.prev;
            hit.prev = prev;
            hit.next = tail;
            prev.next = hit;
            hit.next.prev = hit;

            this.activeTable.put(hit, key);
            ++this.activeCount;
            return;
          }
        }

        ++this.entryCount;
      }
    }
  }

  @MemberAlias("ac")
  @Descriptor(descriptor = "(III)I")
  public final int getMatchProgress(int high, int low) {
    int progress;
    // Returns 1..100 for the current match and 0 otherwise; the +1 keeps a started match above
    // zero.
    if (this.lastMatch != null && this.lastMatch.key == (high << 16) + low) {
      progress = this.matchBuffer.position * 99 / (this.matchBuffer.data.length - this.lastMatch.flags) + 1;
    } else {
      progress = 0;
    }

    return progress;
  }

  /**
   * Reads a Huffman-packed chat text: a length (one byte below 128, else two bytes with the top
   * bit set) and the packed Windows-1252 bytes.
   */
  public static String decompress(ByteReader reader) {
    int length = (reader.data[reader.position] & 255) < 128 ? reader.readUnsignedByte() : reader.readUnsignedShort() - 32768;
    byte[] text = new byte[length];
    reader.position += ScriptCommands.commandSink.decode(reader.data, reader.position, text, length);
    return new String(text, 0, length, java.nio.charset.Charset.forName("windows-1252"));
  }
}
