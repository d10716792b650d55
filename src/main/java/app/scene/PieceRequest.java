/*
 * Tracks one archive whose index lives in the target chunk and whose entries live in the source
 * chunk, with the manager supplying anything that is missing or fails checks. Index data is
 * checked against expectedCrc, decompressed, and checked for protocol 5 or 6 and for
 * expectedHeader. It is then decoded, and reset() queues a background read of each non-empty entry
 * on the shared CacheHolder2 queue. Each entry is validated by a CRC32 over all but its last two
 * bytes and by the version in those two bytes. A state of 1 marks the archive as complete, and the
 * progress methods report percentages from 0 to 100.
 */
package app.scene;

import java.util.Objects;
import java.util.zip.CRC32;

@MemberAlias("oh")
public final class PieceRequest extends Archive {

	@HashAnnotation(intValue = -881107247)
	@MemberAlias("ax")
	public int expectedCrc;

	@HashAnnotation(intValue = 1884228769)
	@MemberAlias("al")
	public volatile int state = 0;

	@HashAnnotation(intValue = 1090956953)
	@MemberAlias("as")
	public int expectedHeader;

	@MemberAlias("av")
	public static CRC32 crc = new CRC32();

	/** Destination-marker sprites: four frames for each of the two marker kinds. */
	public static Sprite[] crossSprites;

	@MemberAlias("ap")
	public volatile boolean[] valid;

	@HashAnnotation(intValue = 1160325827)
	@MemberAlias("ay")
	public int pending = -1;

	@MemberAlias("aa")
	@Descriptor(descriptor = "Lrg;")
	public Chunk target;

	@MemberAlias("au")
	@Descriptor(descriptor = "Lrg;")
	public Chunk source;

	@HashAnnotation(intValue = -1859087545)
	@MemberAlias("ac")
	public int index;

	@MemberAlias("az")
	public boolean requestable;

	@MemberAlias("ak")
	public boolean ascending;

	@MemberAlias("aj")
	public boolean descending;

	@MemberAlias("am")
	@Descriptor(descriptor = "Loz;")
	public Compressor manager;

	@Descriptor(descriptor = "(Lrg;Lrg;Loz;IZZZZZ)V")
	public PieceRequest(Chunk source, Chunk target, Compressor compressor, int index, boolean keepAlive, boolean reusable, boolean ascending, boolean descending) {
		super(keepAlive, reusable);
		this.source = source;
		this.target = target;
		this.index = index;
		this.requestable = true;
		this.ascending = ascending;
		this.descending = descending;
		this.manager = compressor;
		Objects.requireNonNull(compressor);
		// Unless the request is ascending and not descending, its index must be below maxDistance
		// and raises lastIndex. Otherwise it must be above lastIndex and lowers maxDistance. With
		// lastIndex 4 and maxDistance 10, an ascending index of 6 passes and sets maxDistance to
		// 6.
		if (!this.ascending || this.descending) {
			if (index >= compressor.maxDistance) {
				throw new RuntimeException("");
			}
			if (index > compressor.lastIndex) {
				compressor.lastIndex = index;
			}
		} else {
			if (index <= compressor.lastIndex) {
				throw new RuntimeException("");
			}
			if (index < compressor.maxDistance) {
				compressor.maxDistance = index;
			}
		}
		// Without a decode buffer, an index request is queued with the manager and this object is
		// registered at blockTable[index].
		if (compressor.decodeBuffer != null) {
			compressor.decodeChunk(this, index);
		} else {
			compressor.insertEntry(null, 255, 255, 0, (byte) 0, true);
			compressor.blockTable[index] = this;
		}
	}

	@MemberAlias("ah")
	@Descriptor(descriptor = "(I)I")
	public final int estimateRemaining() {
		// This reports 100 at state 1, or at state 2 for an ascending request. Once the entries
		// exist it reports 99, and before that the manager's figure capped at 99, so 100 only ever
		// follows completion.
		if (this.state != 1 && (!this.ascending || this.state != 2)) {
			if (this.entries != null) {
				return 99;
			}
			int progress = this.manager.getMatchProgress(255, this.index);
			return progress < 100 ? progress : 99;
		} else {
			return 100;
		}
	}

	@Override
	@MemberAlias("az")
	@Descriptor(descriptor = "(II)I")
	public final int getProgress(int entry) {
		// An entry counts as finished when it is already held or marked valid.
		return this.entries[entry] == null && !this.valid[entry] ? this.manager.getMatchProgress(this.index, entry) : 100;
	}

	@Override
	@MemberAlias("ao")
	@Descriptor(descriptor = "(II)V")
	public final void fetch(int entry) {
		// An entry goes to the manager when there is no source chunk, no validity table yet, or
		// the entry is not known to be valid.
		if (this.source == null || this.valid == null || !this.valid[entry]) {
			this.manager.insertEntry(this, this.index, entry, this.entryCrcs[entry], (byte) 2, true);
			return;
		}

		Chunk chunk = this.source;
		byte[] cached = null;

		// Look for a pending read of this entry that already holds its data
		LinkedNodeList queue = CacheHolder2.queue;
		synchronized (CacheHolder2.queue) {
			CacheNode node = queue.first();

			while (true) {
				if (node == null) {
					break;
				}

				ScriptOpcodes2 request = (ScriptOpcodes2) node;
				// A queued request with opIndex 0 for the same chunk and entry already carries the
				// bytes, which avoids a second disk read.
				if (entry == request.pieceIndex && chunk == request.stringPool && request.opIndex == 0) {
					cached = request.buffer;
					break;
				}

				node = CacheHolder2.queue.next();
			}
		}

		if (cached != null) {
			this.receive(chunk, entry, cached, true);
		} else {
			this.receive(chunk, entry, chunk.readBlock(entry), true);
		}
	}

	@MemberAlias("al")
	@Descriptor(descriptor = "(I)V")
	public final void reset() {
		this.valid = new boolean[this.entries.length];

		for (int entry = 0; entry < this.valid.length; ++entry) {
			this.valid[entry] = false;
		}

		// With no source chunk there is nothing to read, so the archive is complete at once.
		if (this.source == null) {
			this.state = 1;
		} else {
			this.pending = -1;

			for (int entry = 0; entry < this.valid.length; ++entry) {
				if (this.entryCounts[entry] > 0) {
					Chunk chunk = this.source;
					ScriptOpcodes2 request = new ScriptOpcodes2();
					request.opIndex = 1;
					request.pieceIndex = entry;
					request.stringPool = chunk;
					request.scriptState = this;
					LinkedNodeList queue = CacheHolder2.queue;
					synchronized (CacheHolder2.queue) {
						CacheHolder2.queue.addLast(request);
					}

					synchronized (CacheHolder2.lock) {
						// The worker thread is started only when idleCycles is 0, and each queued
						// read resets the idle count to 600.
						if (CacheHolder2.idleCycles == 0) {
							CacheHolder2.thread = new Thread(new CacheHolder2());
							CacheHolder2.thread.setDaemon(true);
							CacheHolder2.thread.start();
							CacheHolder2.thread.setPriority(5);
						}

						CacheHolder2.idleCycles = 600;
						CacheHolder2.shutdown = false;
					}

					// pending ends as the last queued entry. Receiving that entry with keep false
					// marks the archive complete.
					this.pending = entry;
				}
			}

			if (this.pending == -1) {
				this.state = 1;
			}

		}
	}

	@MemberAlias("ax")
	@Descriptor(descriptor = "(I)I")
	public final int getAverageProgress() {
		int total = 0;
		int done = 0;

		for (int entry = 0; entry < this.entries.length; ++entry) {
			if (this.entryCounts[entry] > 0) {
				total += 100;
				done += this.getProgress(entry);
			}
		}

		// Only non-empty entries count: two entries at 100 and 50 give 150 of 200, which is 75.
		// With no such entries the result is 100.
		if (total == 0) {
			return 100;
		} else {
			return done * 100 / total;
		}
	}

	@MemberAlias("ac")
	@Descriptor(descriptor = "(Lrg;I[BZB)V")
	public final void receive(Chunk chunk, int entry, byte[] data, boolean keep) {
		if (chunk == this.target) {
			if (this.state == 1) {
				throw new RuntimeException();
			}

			// Missing data, a CRC mismatch or a header mismatch all re-request the index from the
			// manager, while any protocol other than 5 or 6 throws.
			if (data != null) {
				crc.reset();
				crc.update(data, 0, data.length);
				int checksum = (int) crc.getValue();
				if (checksum == this.expectedCrc) {
					ByteReader reader = new ByteReader(Bytes.decompress(data));
					int protocol = reader.readUnsignedByte();
					if (protocol == 5 || protocol == 6) {
						int header = 0;
						// Protocol 5 has no header field, so 0 is compared with expectedHeader.
						if (protocol >= 6) {
							header = reader.readInt();
						}

						if (header == this.expectedHeader) {
							this.decodeIndex(data);
							this.reset();
							return;
						}

						this.manager.insertEntry(this, 255, this.index, this.expectedCrc, (byte) 0, true);
						return;
					}

					throw new RuntimeException(protocol + "," + this.index + "," + entry);
				}

				this.manager.insertEntry(this, 255, this.index, this.expectedCrc, (byte) 0, true);
			} else {
				this.manager.insertEntry(this, 255, this.index, this.expectedCrc, (byte) 0, true);
			}
		} else {
			// Completion is set before validation, so a final entry that fails its checks still
			// ends the loading pass.
			if (!keep) {
				if (entry == this.pending) {
					this.state = 1;
				}
			}

			if (data == null || data.length <= 2) {
				this.valid[entry] = false;
				if (this.requestable || keep) {
					this.manager.insertEntry(this, this.index, entry, this.entryCrcs[entry], (byte) 2, keep);
				}

				return;
			}

			// The last two bytes carry the entry version and are excluded from the checksum
			crc.reset();
			crc.update(data, 0, data.length - 2);
			int checksum = (int) crc.getValue();
			// Trailing bytes 0x01 and 0x02 give version 258.
			int version = (data[data.length - 2] & 255) << 8;
			version += data[data.length - 1] & 255;
			if (checksum != this.entryCrcs[entry] || version != this.entryVersions[entry]) {
				this.valid[entry] = false;
				if (this.requestable || keep) {
					this.manager.insertEntry(this, this.index, entry, this.entryCrcs[entry], (byte) 2, keep);
				}

				return;
			}

			this.valid[entry] = true;
			// A valid entry is kept in memory only when keep is set.
			if (keep) {
				this.entries[entry] = ByteBufferWrapper.wrapDirect(data);
			}
		}

	}

	@MemberAlias("aa")
	@Descriptor(descriptor = "(I[BZZI)V")
	public final void storeData(int entry, byte[] data, boolean isIndex, boolean keep) {
		if (isIndex) {
			if (this.state == 1) {
				throw new RuntimeException();
			}

			// Index data is written to the target chunk when there is one, then decoded, and the
			// entries are requested the same way receive does.
			if (this.target != null) {
				CollisionMap.callback(this.index, data, this.target);
			}

			this.decodeIndex(data);
			this.reset();
		} else {
			// Append the entry version as the last two bytes
			data[data.length - 2] = (byte) (this.entryVersions[entry] >> 8);
			// The version is written big-endian, 258 as 0x01 then 0x02, which matches how receive
			// reads it back. The caller's buffer must leave its last two bytes free for it.
			data[data.length - 1] = (byte) this.entryVersions[entry];
			if (this.source != null) {
				CollisionMap.callback(entry, data, this.source);
				// An entry is marked valid only after it has been written to the source chunk.
				this.valid[entry] = true;
			}

			if (keep) {
				this.entries[entry] = ByteBufferWrapper.wrapDirect(data);
			}
		}

	}

}
