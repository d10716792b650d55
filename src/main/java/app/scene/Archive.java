/*
 * Decodes a reference table and serves files out of groups that a subclass delivers into entries.
 * Every read goes through getFile. When a file is not yet in childEntries, splitGroup cuts its
 * group into files, and a single fetch is tried first if the group data is missing. keepAlive
 * decides whether group data is dropped after a split, and reusable decides whether a file is
 * dropped after it is returned. Most arrays are indexed by group id, so they are sized by the
 * largest id plus one rather than by the group count.
 */
package app.scene;

/**
 * A cache archive: a reference table (group ids, file counts, CRCs, versions, file ids and name
 * hashes) plus the group data and the files split out of it. The network-backed subclass is
 * {@link PieceRequest}, which fetches groups and reports their progress.
 */
@Obfuscation.MemberAlias("ol")
public abstract class Archive {

	/** Group ids in table order. */
	public int[] ids;

	/** Group name hashes, parallel to {@link #ids}; null when the table carries no names. */
	public int[] nameHashes;

	/** Number of files per group, indexed by group id; 0 for a group that does not exist. */
	public int[] entryCounts;

	/** Expected CRC32 of each group, indexed by group id. */
	public int[] entryCrcs;

	/** Expected version of each group, indexed by group id. */
	public int[] entryVersions;

	/** File ids per group, indexed by group id; null means ids 0..count-1. */
	public int[][] childIds;

	/** File name hashes per group, parallel to {@link #childIds}. */
	public int[][] childNameHashes;

	/** Group data as received (wrapped bytes), indexed by group id. */
	public Object[] entries;

	/** Files split out of a group, indexed by group id and file id. */
	public Object[][] childEntries;

	/** Keep a group's data after its files are split out. */
	public boolean keepAlive;

	/** Keep a file after it is returned, so it can be read again. */
	public boolean reusable;

	public Archive(boolean keepAlive, boolean reusable) {
		this.keepAlive = keepAlive;
		this.reusable = reusable;
	}

	/** Load progress of a group, 0..100. */
	public abstract int getProgress(int group);

	/** Requests a group's data. */
	public abstract void fetch(int group);

	/**
	 * Decodes the reference table from its container: protocol byte (5, or 6 followed by the
	 * table version int), flags byte (bit 0: names), group count u16, group ids as u16
	 * differences, [group name hashes], CRC ints, version ints, file counts u16, then per group
	 * its file ids as u16 differences, [then per group its file name hashes].
	 */
	public void decodeIndex(byte[] data) {
		// The whole table is decompressed first and then read in one forward pass, so the reads
		// below must follow the stored field order.
		ByteReader reader = new ByteReader(Bytes.decompress(data));
		int protocol = reader.readUnsignedByte();
		// Protocol 5 has no version field. Protocol 6 and above carry a table version int, which
		// is read and discarded.
		if (protocol >= 6) {
			reader.readInt();
		}
		boolean named = (reader.readUnsignedByte() & 1) != 0;
		int count = reader.readUnsignedShort();
		this.ids = new int[count];
		int last = -1;
		// Group ids are running sums of the deltas. For example, deltas 0, 3 and 1 give ids 0, 3
		// and 4, so the arrays are sized 5, and groups 1 and 2 keep a file count of 0 and count as
		// invalid.
		for (int i = 0, id = 0; i < count; ++i) {
			this.ids[i] = id += reader.readUnsignedShort();
			last = Math.max(last, id);
		}
		// size is the largest id plus one. An empty table leaves last at -1, so size is 0.
		int size = last + 1;
		this.entryCounts = new int[size];
		this.entryCrcs = new int[size];
		this.entryVersions = new int[size];
		this.childIds = new int[size][];
		this.entries = new Object[size];
		this.childEntries = new Object[size][];
		// Both hash arrays are cleared here so that a table without names leaves no hashes behind
		// from an earlier decode.
		this.nameHashes = null;
		this.childNameHashes = null;
		if (named) {
			// Group name hashes are stored by table position, not by group id; getGroupId maps a
			// position to its id through ids.
			this.nameHashes = new int[count];
			for (int i = 0; i < count; ++i) {
				this.nameHashes[i] = reader.readInt();
			}
		}
		for (int i = 0; i < count; ++i) {
			// CRCs, versions and file counts come as three separate runs over all groups, each
			// value stored at its group id.
			this.entryCrcs[this.ids[i]] = reader.readInt();
		}
		for (int i = 0; i < count; ++i) {
			this.entryVersions[this.ids[i]] = reader.readInt();
		}
		for (int i = 0; i < count; ++i) {
			this.entryCounts[this.ids[i]] = reader.readUnsignedShort();
		}
		for (int i = 0; i < count; ++i) {
			int group = this.ids[i];
			// File ids use the same delta scheme inside each group. childEntries is sized by the
			// largest file id plus one, so a group with no files gets an empty array.
			int[] files = this.childIds[group] = new int[this.entryCounts[group]];
			int lastFile = -1;
			for (int f = 0, id = 0; f < files.length; ++f) {
				files[f] = id += reader.readUnsignedShort();
				lastFile = Math.max(lastFile, id);
			}
			this.childEntries[group] = new Object[lastFile + 1];
		}
		if (named) {
			// File name hashes are stored by position within the group, parallel to
			// childIds[group], not by file id.
			this.childNameHashes = new int[size][];
			for (int i = 0; i < count; ++i) {
				int group = this.ids[i];
				int[] hashes = this.childNameHashes[group] = new int[this.entryCounts[group]];
				for (int f = 0; f < hashes.length; ++f) {
					hashes[f] = reader.readInt();
				}
			}
		}
	}

	/** Name hash used for group and file names. */
	public static int hashName(String name) {
		// The hash ignores case: "Logo" and "logo" hash alike. toLowerCase uses the default
		// locale, and a null name throws.
		return name.toLowerCase().hashCode();
	}

	public final boolean isValidGroup(int group) {
		// entries stays null until decodeIndex runs, so every lookup fails before then. A group
		// missing from the table has a count of 0 and is rejected as well.
		return this.entries != null && group >= 0 && group < this.entries.length && this.entryCounts[group] > 0;
	}

	public final boolean isValidFile(int group, int file) {
		// Only the range is checked. An id in a gap between a group's file ids passes here, and
		// getFile then returns null for it.
		return this.isValidGroup(group) && file >= 0 && this.childEntries[group] != null && file < this.childEntries[group].length;
	}

	public final int getFileCount(int group) {
		return this.isValidGroup(group) ? this.entryCounts[group] : 0;
	}

	public final int[] getFileIds(int group) {
		if (!this.isValidGroup(group)) {
			return null;
		}
		int[] fileIds = this.childIds[group];
		// decodeIndex fills childIds for every group in the table, so this fallback serves groups
		// set up some other way; it builds the ids 0 to count-1.
		if (fileIds == null) {
			fileIds = new int[this.entryCounts[group]];
			for (int i = 0; i < fileIds.length; ++i) {
				fileIds[i] = i;
			}
		}
		// The stored array itself is returned, not a copy, so callers must not change it.
		return fileIds;
	}

	/** Group id for a name, or -1. */
	public final int getGroupId(String name) {
		if (this.nameHashes == null) {
			return -1;
		}
		int hash = hashName(name);
		// This is a linear scan by position, and the first matching hash wins. Two names with
		// equal hashes therefore resolve to the earlier group.
		for (int i = 0; i < this.nameHashes.length; ++i) {
			if (this.nameHashes[i] == hash) {
				return this.ids[i];
			}
		}
		return -1;
	}

	/** File id for a name within a group, or -1. */
	public final int getFileId(int group, String name) {
		if (!this.isValidGroup(group) || this.childNameHashes == null || this.childNameHashes[group] == null) {
			return -1;
		}
		int hash = hashName(name);
		int[] hashes = this.childNameHashes[group];
		// hashes and fileIds are parallel by position, so a match at position i gives the file id
		// at position i.
		int[] fileIds = this.getFileIds(group);
		for (int i = 0; i < hashes.length; ++i) {
			if (hashes[i] == hash) {
				return fileIds[i];
			}
		}
		return -1;
	}

	public final boolean containsFile(String groupName, String fileName) {
		int group = this.getGroupId(groupName);
		// Only the table is consulted here; nothing is fetched.
		return group >= 0 && this.getFileId(group, fileName) >= 0;
	}

	/** True when the group's data is held; otherwise requests it and returns false. */
	public final boolean hasGroup(int group) {
		if (!this.isValidGroup(group)) {
			return false;
		}
		if (this.entries[group] != null) {
			return true;
		}
		// If fetch fills entries[group] before it returns, the check below sees the data.
		// Otherwise false is returned, and a later call checks again.
		this.fetch(group);
		return this.entries[group] != null;
	}

	/** True when the file can be read now; otherwise requests its group and returns false. */
	public final boolean isLoaded(int group, int file) {
		if (!this.isValidFile(group, file)) {
			return false;
		}
		// Either the split file or its whole group counts as loaded, because getFile can split a
		// held group on demand.
		if (this.childEntries[group][file] != null || this.entries[group] != null) {
			return true;
		}
		this.fetch(group);
		return this.entries[group] != null;
	}

	/** {@link #isLoaded(int, int)} by group and file name. */
	public final boolean isReady(String groupName, String fileName) {
		int group = this.getGroupId(groupName);
		// An unknown group name gives -1, which also makes the file id -1. isLoaded then returns
		// false without fetching anything.
		int file = this.getFileId(group, fileName);
		return this.isLoaded(group, file);
	}

	public final byte[] getFile(int group, int file) {
		return this.getFile(group, file, null);
	}

	/** A file of an archive where either there is one group or every group holds one file. */
	public final byte[] getFile(int id) {
		// With a single group, id is a file in group 0. Otherwise id must be a group that holds
		// exactly one file, which is read as file 0.
		if (this.entries.length == 1) {
			return this.getFile(0, id);
		} else if (this.isValidGroup(id) && this.entryCounts[id] == 1) {
			return this.getFile(id, 0);
		}
		// Any other shape of archive, or an invalid id in an archive with many groups, ends here.
		throw new RuntimeException();
	}

	/**
	 * The bytes of a file, or null when it is missing or its group is not loaded yet (then the
	 * group is requested). A file that is not reusable is dropped once returned.
	 */
	public final byte[] getFile(int group, int file, int[] keys) {
		if (!this.isValidFile(group, file)) {
			return null;
		}
		if (this.childEntries[group][file] == null) {
			// The split is first tried with the group data already held. If that fails, one fetch
			// is made and the split is tried again, so a fetch that fills the data at once still
			// yields the file in the same call.
			if (!this.splitGroup(group, keys)) {
				this.fetch(group);
				if (!this.splitGroup(group, keys)) {
					return null;
				}
			}
		}
		// When the entry is a plain array, that same array is returned without a copy.
		byte[] data = unwrap(this.childEntries[group][file], false);
		if (!this.reusable) {
			// A file that is not reusable can be read only once from this entry. A second read
			// must split the group again, which needs keepAlive or a new fetch.
			this.childEntries[group][file] = null;
		}
		return data;
	}

	/**
	 * Splits a held group into its files; false when the group data is not here. A group of
	 * several files holds their bytes chunk by chunk, then for each chunk and file the size as an
	 * int (the difference from the previous file's size in that chunk), then the chunk count byte.
	 * No caller passes keys (groups are not enciphered), so they are not read.
	 */
	public final boolean splitGroup(int group, int[] keys) {
		if (this.entries[group] == null) {
			return false;
		}
		// Without keepAlive the group data is dropped right after this read, so the group's files
		// then exist only in childEntries.
		byte[] data = Bytes.decompress(unwrap(this.entries[group], false));
		if (!this.keepAlive) {
			this.entries[group] = null;
		}
		int[] fileIds = this.getFileIds(group);
		int count = fileIds.length;
		// A group with a single file has no size trailer; its whole decompressed data is that
		// file.
		if (count == 1) {
			this.childEntries[group][fileIds[0]] = this.reusable ? ByteBufferWrapper.wrapDirect(data) : data;
			return true;
		}
		// Worked example: 2 files in 1 chunk with size ints 10 and 5. The trailer begins 1 + 1*2*4
		// = 9 bytes before the end, and the running sums give sizes of 10 and 15.
		int chunks = data[data.length - 1] & 255;
		ByteReader reader = new ByteReader(data);
		reader.position = data.length - 1 - chunks * count * 4;
		int[][] chunkSizes = new int[chunks][count];
		int[] sizes = new int[count];
		for (int c = 0; c < chunks; ++c) {
			// The running size restarts at 0 for each chunk, so the deltas are relative only
			// within one chunk.
			int size = 0;
			for (int f = 0; f < count; ++f) {
				size += reader.readInt();
				chunkSizes[c][f] = size;
				sizes[f] += size;
			}
		}
		// The per-file totals size the output arrays, and sizes is then reused as each file's
		// write position.
		byte[][] files = new byte[count][];
		for (int f = 0; f < count; ++f) {
			files[f] = new byte[sizes[f]];
			sizes[f] = 0;
		}
		int offset = 0;
		// Chunk bytes begin at offset 0 and run chunk by chunk, file by file. Each file is thus
		// put together from its piece in every chunk, in chunk order.
		for (int c = 0; c < chunks; ++c) {
			for (int f = 0; f < count; ++f) {
				System.arraycopy(data, offset, files[f], sizes[f], chunkSizes[c][f]);
				sizes[f] += chunkSizes[c][f];
				offset += chunkSizes[c][f];
			}
		}
		for (int f = 0; f < count; ++f) {
			// Entries already held are kept, so a split never overwrites a file that is already
			// there.
			if (this.childEntries[group][fileIds[f]] == null) {
				this.childEntries[group][fileIds[f]] = this.reusable ? ByteBufferWrapper.wrapDirect(files[f]) : files[f];
			}
		}
		return true;
	}

	/** The bytes behind a stored entry (a byte array or a {@link ByteBufferWrapper}). */
	public static byte[] unwrap(Object entry, boolean copy) {
		// A null entry gives null, which getFile passes on for a file id its group did not
		// contain.
		if (entry == null) {
			return null;
		} else if (entry instanceof byte[]) {
			byte[] bytes = (byte[]) entry;
			// copy applies only to plain arrays; a wrapper's get is used whether or not copy is
			// set.
			return copy ? bytes.clone() : bytes;
		} else if (entry instanceof ByteBufferWrapper) {
			return ((ByteBufferWrapper) entry).get();
		}
		// Any other stored type throws IllegalArgumentException.
		throw new IllegalArgumentException();
	}
}
