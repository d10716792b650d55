/*
 * Opens the disk cache under one folder and hands out stores over it. open must run first: it sets
 * the folder and the shared sector file that store and index read from ScreenLayout. Index files
 * are opened lazily and reused through LookupTable.entries, keyed by archive id.
 */
package app.scene;

import java.io.File;
import java.io.IOException;

/**
 * Opens the disk cache's files under the cache root: in the folder of the named cache, the sector
 * file (cache.dat, ScreenLayout.secondaryFont) shared by every store and one index file a store
 * (cache.idxN, of 6-byte entries): idx255 (ScreenLayout.titleFont) for the reference tables, the
 * others opened as the loader asks for their archive ({@link #store}) and kept in
 * LookupTable.entries. Writes go straight to the files (no write buffer), so a stopped app loses
 * nothing it stored.
 */
public final class CacheFiles {

	/** Read buffer of the sector file: ten 520-byte sectors. */
	static final int SECTOR_BUFFER = 5200;

	/** Read buffer of an index file. */
	static final int INDEX_BUFFER = 6000;

	private CacheFiles() {
	}

	/** Opens (creating when missing) the cache files of the named cache under root. */
	public static void open(File root, String name) throws IOException {
		File folder = new File(root, name);
		// The directory check comes first, so an existing folder is not mistaken for a failed
		// mkdirs.
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new IOException("can't create " + folder);
		}
		ScreenLayout.cacheDir = folder;
		// Index files opened for an earlier folder are dropped, so index reopens them under the
		// new one.
		LookupTable.entries.clear();
		ScreenLayout.secondaryFont = new CacheBuffer(new CacheFile(new File(folder, "cache.dat"), -1L), SECTOR_BUFFER, 0);
		ScreenLayout.titleFont = index(255);
	}

	/** The disk store of an archive, over the shared sector file and the archive's index file. */
	public static Chunk store(int archive) throws IOException {
		// Two stores for the same archive share one index buffer through the index cache.
		return new Chunk(archive, ScreenLayout.secondaryFont, index(archive), 1000000);
	}

	private static CacheBuffer index(int archive) throws IOException {
		// A second request for the same archive returns the buffer already open rather than
		// opening the file again.
		CacheBuffer file = (CacheBuffer) LookupTable.entries.get(archive);
		if (file == null) {
			// 6L * 65536L = 393216, the size of 65536 index entries of 6 bytes each.
			file = new CacheBuffer(new CacheFile(new File(ScreenLayout.cacheDir, "cache.idx" + archive), 6L * 65536L), INDEX_BUFFER, 0);
			LookupTable.entries.put(archive, file);
		}
		return file;
	}
}
