/*
 * Runs the client side of a cache download connection. Each request is keyed archive << 16 | group
 * and moves through four tables: queued urgent (hashTable, entryCount), sent urgent
 * (smallHashTable, pendingCount), queued prefetch (freeList with activeTable, activeCount) and
 * sent prefetch (staleTable, staleCount). insertEntry queues a request, and process sends at most
 * 200 of each kind and assembles replies 512-byte block by block. restart installs a new socket
 * and moves every sent request back to its queue, so requests survive a reconnect. connect,
 * insertEntry and process are synchronized on the instance, and restart runs under that lock when
 * connect calls it.
 */
package app.scene;

import annotations.Descriptor;
import annotations.HashAnnotation;
import annotations.MemberAlias;
import java.io.IOException;
import java.util.zip.CRC32;

@MemberAlias("oz")
public final class Compressor {
  /**
   * True while the reply being read was found among sent urgent requests. It chooses which
   * in-flight counter a finished reply decrements and is passed on to storeData.
   */
  @MemberAlias("ax")
  public boolean compressing;
  /**
   * restart sets this to 0; no other method here reads or writes it.
   */
  @HashAnnotation(intValue = -988179881)
  @MemberAlias("ah")
  public int state = 0;
  /**
   * Container being assembled for the current reply. Its position against the end that excludes
   * lastMatch.flags gives both completion and the progress figure.
   */
  @MemberAlias("ak")
  @Descriptor(descriptor = "Luj;")
  public ByteReader matchBuffer;
  /**
   * Urgent requests queued but not yet written to the socket, keyed archive << 16 | group and
   * counted by entryCount.
   */
  @MemberAlias("ao")
  @Descriptor(descriptor = "Ltw;")
  public BucketCache hashTable = new BucketCache(4096);
  @HashAnnotation(intValue = 1358418643)
  @MemberAlias("ab")
  public int entryCount = 0;
  /**
   * Urgent requests written and awaiting a reply, counted by pendingCount. process caps this count
   * at 200.
   */
  @MemberAlias("au")
  @Descriptor(descriptor = "Ltw;")
  public BucketCache smallHashTable = new BucketCache(32);
  /**
   * Null while the connection is down. Every I/O failure closes it, sets it to null and adds one
   * to failCount.
   */
  @MemberAlias("at")
  @Descriptor(descriptor = "Lro;")
  public SocketStream output;
  /**
   * Request whose reply is being read. Null between replies, and then process expects an 8-byte
   * header next.
   */
  @MemberAlias("as")
  @Descriptor(descriptor = "Loy;")
  public Block lastMatch;
  @HashAnnotation(intValue = 1223039407)
  @MemberAlias("aa")
  public int pendingCount = 0;
  /**
   * Keeps queued prefetch requests in arrival order: insertEntry links new ones before the head
   * sentinel and process sends from head.next.
   */
  @MemberAlias("ac")
  @Descriptor(descriptor = "Lod;")
  public LruList freeList = new LruList();
  /**
   * Queued prefetch requests by key, counted by activeCount.
   */
  @MemberAlias("al")
  @Descriptor(descriptor = "Ltw;")
  public BucketCache activeTable = new BucketCache(4096);
  @HashAnnotation(intValue = -2089805869)
  @MemberAlias("az")
  public int activeCount = 0;
  /**
   * Time of the previous process or restart call, used to measure how long no reply byte has
   * arrived.
   */
  @HashAnnotation
  @MemberAlias("ar")
  public long lastFlushTime;
  /**
   * Prefetch requests written and awaiting a reply, counted by staleCount and capped at 200 in
   * flight.
   */
  @MemberAlias("ap")
  @Descriptor(descriptor = "Ltw;")
  public BucketCache staleTable = new BucketCache(4096);
  @HashAnnotation(intValue = -1260303295)
  @MemberAlias("av")
  public int staleCount = 0;
  /**
   * Collects an 8-byte reply header or a 1-byte block marker. Its position keeps a partial read
   * from one process call to the next.
   */
  @MemberAlias("ay")
  @Descriptor(descriptor = "Luj;")
  public ByteReader flagBuffer = new ByteReader(8);
  /**
   * Bytes of the current 512-byte block consumed so far, including the 8-byte header or the 1-byte
   * marker. 0 means the next byte must be a block marker.
   */
  @HashAnnotation(intValue = 553152759)
  @MemberAlias("aj")
  public int dirtyCount = 0;
  @MemberAlias("aq")
  public CRC32 checksum = new CRC32();
  /**
   * Requests waiting for the master index, indexed by archive 0..255. process passes each one to
   * decodeChunk when archive 255, group 255 arrives.
   */
  @MemberAlias("aw")
  @Descriptor(descriptor = "[Loh;")
  public PieceRequest[] blockTable = new PieceRequest[256];
  @HashAnnotation(intValue = -1234441809)
  @MemberAlias("ae")
  public int lastIndex = -1;
  @HashAnnotation(intValue = -210806841)
  @MemberAlias("an")
  public int maxDistance = 255;
  /**
   * Master index reply: a 5-byte container header, then 8 bytes per archive.
   */
  @MemberAlias("ai")
  @Descriptor(descriptor = "Luj;")
  public ByteReader decodeBuffer;
  /**
   * XOR key applied to every reply byte; 0 means none. restart announces a nonzero key to the
   * server.
   */
  @MemberAlias("ag")
  public byte pendingByte = 0;
  /**
   * Milliseconds without a received byte while requests are outstanding. process drops the
   * connection once it passes 30000.
   */
  @HashAnnotation(intValue = -1596192069)
  @MemberAlias("ad")
  public int writeCount = 0;
  /**
   * Counts connection failures. A reply that passes its CRC check resets it to 0.
   */
  @HashAnnotation(intValue = 1084636023)
  @MemberAlias("af")
  public int failCount = 0;

  /**
   * Sends a 4-byte packet, 2 when active and 3 otherwise, followed by three zero bytes. A write
   * failure closes the output and leaves it null.
   */
  @MemberAlias("ah")
  @Descriptor(descriptor = "(ZI)V")
  public final void writeHeader(boolean active) {
    if (null != this.output) {
      try {
        ByteReader packet = new ByteReader(4);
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

  /**
   * Replaces the connection and rolls back all in-flight work. The sent urgent and sent prefetch
   * tables are emptied back into their queues and counters, so process resends them. A nonzero XOR
   * key is announced before state resets and the clock restarts.
   */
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
    // Discards any half-read reply, so the first bytes from the new socket are read as a fresh
    // 8-byte header.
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
            // Packet 4 carries the XOR key followed by two zero bytes. The server only needs it
            // when replies must be masked.
            if (this.pendingByte != 0 && this.output != null) {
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

          // A sent prefetch goes to the tail of freeList, behind prefetches that are still queued.
          this.freeList.addLast(b);
          this.activeTable.put(b, ((CacheNode) b).key);
          ++this.activeCount;
          --this.staleCount;
        }
      }

      // A sent urgent request goes back to the urgent queue; entryCount and pendingCount change in
      // step.
      this.hashTable.put(b, ((CacheNode) b).key);
      ++this.entryCount;
      --this.pendingCount;
    }
  }

  /**
   * Resolves archive idx from the master index: entry idx sits at offset 5 + idx * 8, for example
   * 29 for idx 3. It stores the entry's CRC and second int on the request. With a target, data
   * comes from a pending write queued for that piece, or else from target.readBlock. Without a
   * target, the index file is requested urgently as archive 255, group idx, with that CRC as its
   * checksum.
   */
  @MemberAlias("ab")
  @Descriptor(descriptor = "(Loh;IB)V")
  public final void decodeChunk(PieceRequest request, int idx) {
    this.decodeBuffer.position = 5 + idx * 8;
    if (this.decodeBuffer.position >= this.decodeBuffer.data.length) {
      // An index past the end of the table is a valid empty archive only for ascending requests;
      // any other request throws.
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

        // The queue is scanned under its own lock. Only an entry with opIndex 0 for the same piece
        // and target supplies the data.
        LinkedNodeList list = CacheHolder2.queue;
        synchronized (list) {
          CacheNode scan = list.first();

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
          request.receive(cache, key, cache.readBlock(key), true);
        }
      } else {
        request.manager.insertEntry(request, 255, request.index, ptr, (byte) 0, true);
      }

    }
  }

  /**
   * Queues request key mfl << 16 + hashKey, for example 255, 2 giving 16711682. A key already
   * queued or sent as urgent is left as it is. With force, a queued prefetch is promoted to
   * urgent, and an unknown key or a sent prefetch gets a new urgent block. Without force, a key
   * already queued or sent as a prefetch is ignored, and a new one joins the tail of freeList.
   * value is the CRC the reply must match; sz counts extra bytes reserved after the container.
   */
  @MemberAlias("au")
  @Descriptor(descriptor = "(Loh;IIIBZB)V")
  public final synchronized void insertEntry(PieceRequest request, int mfl, int hashKey, int value, byte sz, boolean force) {
    long key = hashKey + (mfl << 16);

    Block hit = (Block) (this.hashTable.get(key));
    if (hit == null) {
      hit = (Block) (this.smallHashTable.get(key));
      if (hit == null) {
        hit = (Block) (this.activeTable.get(key));
        if (hit != null) {
          if (!force) {
            return;
          }

          hit.removeDual();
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

          if (force) {
            this.hashTable.put(hit, key);
          } else {
            LruList list = this.freeList;
            // A new Block should not be linked yet; the check only guards the manual tail insert
            // that follows.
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

        // Reached for a new urgent block and for a promoted prefetch, because both now sit in
        // hashTable.
        ++this.entryCount;
      }
    }
  }

  /**
   * Progress 1..100 for the reply currently being read, or 0 if it belongs to another key.
   * Example: position 50 of a 100-byte end gives 50 * 99 / 100 + 1 = 50, and a full buffer gives
   * 100.
   */
  @MemberAlias("ac")
  @Descriptor(descriptor = "(III)I")
  public final int getMatchProgress(int high, int low) {
    int progress;
    if (this.lastMatch != null && ((CacheNode) this.lastMatch).key == (high << 16) + low) {
      progress = this.matchBuffer.position * 99 / (this.matchBuffer.data.length - this.lastMatch.flags) + 1;
    } else {
      progress = 0;
    }

    return progress;
  }

  /** First byte of a cache connection: the service the game port hands it to. */
  public static final int SERVICE = 15;

  /** Reply bytes per block; every block after a reply's first starts with the byte 0xFF. */
  public static final int BLOCK_SIZE = 512;

  /**
   * Opens the cache connection: the service byte and the client's revision (int), answered by
   * one status byte (0 accepted, 6 the revision is out of date). An accepted connection becomes
   * the output ({@link #restart}). Returns the status, or -1 when the server can't be reached.
   */
  public final synchronized int connect(String host, int port, int revision, boolean loggedIn) {
    java.net.Socket socket = new java.net.Socket();
    try {
      socket.connect(new java.net.InetSocketAddress(host, port), 5000);
      // Both the connect and the status read are limited to 5 seconds. A read of -1 at end of
      // stream is nonzero and is returned as the status.
      socket.setSoTimeout(5000);
      ByteReader hello = new ByteReader(5);
      hello.writeByte(SERVICE);
      hello.writeInt(revision);
      socket.getOutputStream().write(hello.data, 0, 5);
      int status = socket.getInputStream().read();
      if (status != 0) {
        socket.close();
        return status;
      }
      // The read timeout is lifted because process reads only as many bytes as available()
      // reports.
      socket.setSoTimeout(0);
      this.restart(MapRegion.createStream(socket), loggedIn);
      // Clears the no-reply timer so the new connection starts a fresh 30-second window.
      this.writeCount = 0;
      return 0;
    } catch (IOException e) {
      try {
        socket.close();
      } catch (IOException closeError) {
      }
      ++this.failCount;
      return -1;
    }
  }

  /**
   * One pump of the cache connection: sends queued requests (four bytes: 1 urgent or 0 prefetch,
   * then the key archive << 16 | group), then reads what has arrived: an 8-byte header (archive,
   * group, compression, length), the rest of the container and a 0xFF at each block start, all
   * XORed with {@link #pendingByte}. A finished reply goes to its archive: the master index is
   * kept in {@link #decodeBuffer}, others are checked against their CRC first. Returns false
   * when the connection is down (the caller reconnects); a CRC mismatch drops the connection and
   * picks a new XOR key for the next one.
   */
  public final synchronized boolean process() {
    long now = ActorModel.monotonicTimeMillis();
    int elapsed = (int) (now - this.lastFlushTime);
    this.lastFlushTime = now;
    // Caps one step at 200 ms, so a long gap between calls alone adds only 200 toward the timeout.
    if (elapsed > 200) {
      elapsed = 200;
    }
    this.writeCount += elapsed;
    // With nothing queued or in flight, the timer is cleared and the connection counts as healthy,
    // even when it is down.
    if (this.pendingCount == 0 && this.staleCount == 0 && this.entryCount == 0 && this.activeCount == 0) {
      this.writeCount = 0;
      return true;
    }
    if (this.output == null) {
      return false;
    }
    try {
      if (this.writeCount > 30000) {
        throw new IOException("cache reply timeout");
      }
      ByteReader packet = new ByteReader(4);
      // Opcode 1 marks an urgent request, and at most 200 may await replies at once. Each sent
      // block moves to smallHashTable.
      while (this.pendingCount < 200 && this.entryCount > 0) {
        Block block = (Block) this.hashTable.rewind();
        packet.position = 0;
        packet.writeByte(1);
        packet.writeMedium((int) ((CacheNode) block).key);
        this.output.write(packet.data, 4);
        this.smallHashTable.put(block, ((CacheNode) block).key);
        --this.entryCount;
        ++this.pendingCount;
      }
      // Opcode 0 marks a prefetch, sent in freeList order under the same 200 cap.
      while (this.staleCount < 200 && this.activeCount > 0) {
        Block block = (Block) this.freeList.head.next;
        block.removeDual();
        packet.position = 0;
        packet.writeByte(0);
        packet.writeMedium((int) ((CacheNode) block).key);
        this.output.write(packet.data, 4);
        this.staleTable.put(block, ((CacheNode) block).key);
        --this.activeCount;
        ++this.staleCount;
      }
      // One call handles at most 100 read steps, so a flood of data cannot hold the lock
      // indefinitely.
      for (int pass = 0; pass < 100; ++pass) {
        int available = this.output.available();
        if (available <= 0) {
          break;
        }
        this.writeCount = 0;
        // 8 while a header is needed, 1 while a block marker is needed, and 0 while container
        // bytes are being copied.
        int wanted = this.lastMatch == null ? 8 : this.dirtyCount == 0 ? 1 : 0;
        if (wanted > 0) {
          int count = Math.min(wanted - this.flagBuffer.position, available);
          this.readMasked(this.flagBuffer.data, this.flagBuffer.position, count);
          this.flagBuffer.position += count;
          // The header or marker is still incomplete; the bytes read so far stay in flagBuffer for
          // the next call.
          if (this.flagBuffer.position < wanted) {
            break;
          }
          this.flagBuffer.position = 0;
          if (this.lastMatch == null) {
            int archive = this.flagBuffer.readUnsignedByte();
            int group = this.flagBuffer.readUnsignedShort();
            int compression = this.flagBuffer.readUnsignedByte();
            int length = this.flagBuffer.readInt();
            this.flagBuffer.position = 0;
            long key = (archive << 16) + group;
            Block block = (Block) this.smallHashTable.get(key);
            this.compressing = block != null;
            if (block == null) {
              block = (Block) this.staleTable.get(key);
            }
            // A reply must match a sent request, checked in the urgent table first. A negative
            // length is rejected as well.
            if (block == null || length < 0) {
              throw new IOException("unrequested cache reply " + archive + "," + group);
            }
            this.lastMatch = block;
            // The header takes 5 bytes for an uncompressed container (compression byte and
            // length), or 9 with four more header bytes. block.flags spare bytes follow. Example:
            // length 1000, compression 2, flags 2 gives 1011 bytes with end at 1009.
            this.matchBuffer = new ByteReader(length + (compression == 0 ? 5 : 9) + block.flags);
            this.matchBuffer.writeByte(compression);
            this.matchBuffer.writeInt(length);
            // The 8 header bytes count toward the first 512-byte block, which leaves 504 container
            // bytes before the first marker.
            this.dirtyCount = 8;
          } else {
            // Each later block must start with 0xFF, which is -1 as a signed byte after unmasking.
            if (this.flagBuffer.data[0] != -1) {
              throw new IOException("cache block marker");
            }
            this.dirtyCount = 1;
          }
        } else {
          int end = this.matchBuffer.data.length - this.lastMatch.flags;
          // Reads up to the block boundary, the container end, or the bytes available, whichever
          // comes first. Example: dirtyCount 8 allows 504.
          int count = Math.min(Math.min(BLOCK_SIZE - this.dirtyCount, end - this.matchBuffer.position), available);
          this.readMasked(this.matchBuffer.data, this.matchBuffer.position, count);
          this.matchBuffer.position += count;
          this.dirtyCount += count;
          if (this.matchBuffer.position == end) {
            Block block = this.lastMatch;
            long key = ((CacheNode) block).key;
            // The master index (255, 255, key 16711935) is kept instead of being CRC-checked, and
            // it releases every request waiting in blockTable.
            if (key == (255 << 16) + 255) {
              this.decodeBuffer = this.matchBuffer;
              for (int index = 0; index < 256; ++index) {
                PieceRequest request = this.blockTable[index];
                if (request != null) {
                  this.blockTable[index] = null;
                  this.decodeChunk(request, index);
                }
              }
            } else {
              this.checksum.reset();
              this.checksum.update(this.matchBuffer.data, 0, end);
              // The CRC covers the container without its reserved tail and must equal the value
              // given to insertEntry.
              if ((int) this.checksum.getValue() != block.size) {
                try {
                  this.output.close();
                } catch (Exception e) {
                }
                ++this.failCount;
                this.output = null;
                // The new key falls in 1..255, so it is never 0. restart announces it on the next
                // connection.
                this.pendingByte = (byte) (1 + (int) (Math.random() * 255.0));
                return false;
              }
              this.failCount = 0;
              // The group is the low 16 bits. The flag is true when the archive byte is 255, which
              // marks an index file.
              block.buffer.storeData((int) (key & 65535L), this.matchBuffer.data, (key & 0xFF0000L) == 0xFF0000L, this.compressing);
            }
            block.unlink();
            if (this.compressing) {
              --this.pendingCount;
            } else {
              --this.staleCount;
            }
            this.lastMatch = null;
            this.matchBuffer = null;
            this.dirtyCount = 0;
          } else if (this.dirtyCount == BLOCK_SIZE) {
            this.dirtyCount = 0;
          } else {
            // Available bytes ran out mid-block; the next call continues from
            // matchBuffer.position.
            break;
          }
        }
      }
      return true;
    } catch (IOException e) {
      try {
        this.output.close();
      } catch (Exception closeError) {
      }
      ++this.failCount;
      this.output = null;
      return false;
    }
  }

  /** Reads bytes of a reply and undoes the XOR key. */
  private void readMasked(byte[] data, int offset, int length) throws IOException {
    this.output.read(data, offset, length);
    // Key 0 leaves the bytes as read.
    if (this.pendingByte != 0) {
      for (int i = 0; i < length; ++i) {
        data[offset + i] ^= this.pendingByte;
      }
    }
  }

  /**
   * Reads a Huffman-packed chat text: a length (one byte below 128, else two bytes with the top
   * bit set) and the packed Windows-1252 bytes.
   */
  public static String decompress(ByteReader reader) {
    // Example: a first byte of 0x85 has its top bit set, so two bytes are read, and 0x8123 - 32768
    // gives 291.
    int length = (reader.data[reader.position] & 255) < 128 ? reader.readUnsignedByte() : reader.readUnsignedShort() - 32768;
    byte[] text = new byte[length];
    // decode returns the number of packed bytes it consumed, which moves the reader past the text.
    reader.position += ScriptCommands.commandSink.decode(reader.data, reader.position, text, length);
    return new String(text, 0, length, java.nio.charset.Charset.forName("windows-1252"));
  }
}
