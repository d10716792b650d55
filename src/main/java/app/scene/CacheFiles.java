package app.scene;

import java.io.File;
import java.io.IOException;

/** Opens the disk cache's files under the cache root. */
public final class CacheFiles {

	private CacheFiles() {
	}

	/** Opens (creating when missing) the cache files of the named cache under root. */
	public static void open(File root, String name) throws IOException {
		throw new UnsupportedOperationException("TODO cache");
	}
}
