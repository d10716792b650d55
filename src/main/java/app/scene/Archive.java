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

	/** Decodes the reference table from its container. */
	public void decodeIndex(byte[] data) {
		throw new UnsupportedOperationException("TODO cache");
	}

	/** Name hash used for group and file names. */
	public static int hashName(String name) {
		return name.toLowerCase().hashCode();
	}

	public final boolean isValidGroup(int group) {
		return this.entries != null && group >= 0 && group < this.entries.length && this.entryCounts[group] > 0;
	}

	public final boolean isValidFile(int group, int file) {
		return this.isValidGroup(group) && file >= 0 && this.childEntries[group] != null && file < this.childEntries[group].length;
	}

	/** Number of groups (the size of the group-indexed arrays). */
	public final int getGroupCount() {
		return this.entries.length;
	}

	public final int getFileCount(int group) {
		return this.isValidGroup(group) ? this.entryCounts[group] : 0;
	}

	public final int[] getFileIds(int group) {
		if (!this.isValidGroup(group)) {
			return null;
		}
		int[] fileIds = this.childIds[group];
		if (fileIds == null) {
			fileIds = new int[this.entryCounts[group]];
			for (int i = 0; i < fileIds.length; ++i) {
				fileIds[i] = i;
			}
		}
		return fileIds;
	}

	/** Group id for a name, or -1. */
	public final int getGroupId(String name) {
		if (this.nameHashes == null) {
			return -1;
		}
		int hash = hashName(name);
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
		this.fetch(group);
		return this.entries[group] != null;
	}

	/** True when the file can be read now; otherwise requests its group and returns false. */
	public final boolean isLoaded(int group, int file) {
		if (!this.isValidFile(group, file)) {
			return false;
		}
		if (this.childEntries[group][file] != null || this.entries[group] != null) {
			return true;
		}
		this.fetch(group);
		return this.entries[group] != null;
	}

	/** {@link #isLoaded(int, int)} by group and file name. */
	public final boolean isReady(String groupName, String fileName) {
		int group = this.getGroupId(groupName);
		int file = this.getFileId(group, fileName);
		return this.isLoaded(group, file);
	}

	public final byte[] getFile(int group, int file) {
		return this.getFile(group, file, null);
	}

	/** A file of an archive where either there is one group or every group holds one file. */
	public final byte[] getFile(int id) {
		if (this.entries.length == 1) {
			return this.getFile(0, id);
		} else if (this.isValidGroup(id) && this.entryCounts[id] == 1) {
			return this.getFile(id, 0);
		}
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
			if (!this.splitGroup(group, keys)) {
				this.fetch(group);
				if (!this.splitGroup(group, keys)) {
					return null;
				}
			}
		}
		byte[] data = unwrap(this.childEntries[group][file], false);
		if (!this.reusable) {
			this.childEntries[group][file] = null;
		}
		return data;
	}

	/** Splits a held group into its files; false when the group data is not here. */
	public final boolean splitGroup(int group, int[] keys) {
		if (this.entries[group] == null) {
			return false;
		}
		if (keys != null && (keys[0] != 0 || keys[1] != 0 || keys[2] != 0 || keys[3] != 0)) {
			throw new UnsupportedOperationException("TODO cache");
		}
		byte[] data = Bytes.decompress(unwrap(this.entries[group], false));
		if (!this.keepAlive) {
			this.entries[group] = null;
		}
		if (this.entryCounts[group] != 1) {
			throw new UnsupportedOperationException("TODO cache");
		}
		int file = this.getFileIds(group)[0];
		this.childEntries[group][file] = this.reusable ? ByteBufferWrapper.wrapDirect(data) : data;
		return true;
	}

	/** The bytes behind a stored entry (a byte array or a {@link ByteBufferWrapper}). */
	public static byte[] unwrap(Object entry, boolean copy) {
		if (entry == null) {
			return null;
		} else if (entry instanceof byte[]) {
			byte[] bytes = (byte[]) entry;
			return copy ? bytes.clone() : bytes;
		} else if (entry instanceof ByteBufferWrapper) {
			return ((ByteBufferWrapper) entry).get();
		}
		throw new IllegalArgumentException();
	}
}
