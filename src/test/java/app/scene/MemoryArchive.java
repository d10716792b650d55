/*
 * Builds an Archive entirely in memory. The constructor sizes the group tables and gives each
 * group its own index as its id. put stores raw file bytes per group and marks the group as
 * present. The overrides report every group as fully loaded and fetch nothing.
 */
package app.scene;

/** Test helper: an archive whose groups are held in memory, file by file (no fetching). */
final class MemoryArchive extends Archive {

	MemoryArchive(int groups) {
		super(true, true);
		this.entries = new Object[groups];
		this.entryCounts = new int[groups];
		this.childEntries = new Object[groups][];
		this.childIds = new int[groups][];
		this.ids = new int[groups];
		for (int i = 0; i < groups; ++i) {
			this.ids[i] = i;
		}
	}

	/** Puts file data into a group; files of a group are put in order from 0. */
	MemoryArchive put(int group, int file, byte[] data) {
		Object[] files = this.childEntries[group];
		// Grows the file array to file + 1 entries, copying the files already there.
		if (files == null || files.length <= file) {
			Object[] grown = new Object[file + 1];
			if (files != null) {
				System.arraycopy(files, 0, grown, 0, files.length);
			}
			this.childEntries[group] = files = grown;
		}
		files[file] = data;
		// An empty array marks the group as present; the file data itself lives in childEntries.
		this.entries[group] = new byte[0];
		// The count is the array length, so it includes any null slots left before file.
		this.entryCounts[group] = files.length;
		return this;
	}

	@Override
	public int getProgress(int group) {
		return 100;
	}

	@Override
	public void fetch(int group) {
	}
}
