/*
 * Runs the client's cache loading end to end against a local server: each client is pointed at a
 * temporary folder and CacheLoading.update is ticked until stage 10. The files are then checked,
 * and second clients on the same folder show disk reuse, refetching on a bad CRC or version,
 * refusal of a corrupt reply with a keyed next connection, and refusal of a revision mismatch.
 * Preferences are written and read back. The server's cacheReplies counter separates what came
 * over the network from what came from disk.
 */
package app.scene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;
import java.util.function.Consumer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import stubs.CacheBuilder;
import stubs.StandInServer;

/**
 * The cache jobs through the client's own loading stages (CacheLoading, Compressor, PieceRequest,
 * the disk store and its worker) against the stand-in server on loopback.
 */
public class CacheLoadingTest {

	private static final byte[] A = "first file of the pair".getBytes();
	private static final byte[] B = "second file".getBytes();
	private static final byte[] BIG = new byte[3000];

	static {
		for (int i = 0; i < BIG.length; i++) {
			// The bytes follow i * 7 truncated to a byte, so a single changed byte is seen as a
			// mismatch.
			BIG[i] = (byte) (i * 7);
		}
	}

	/** Test data in the maps archive (7): a group of two files, a big gzip group, a named one. */
	private static final Consumer<CacheBuilder> DATA = cache -> {
		cache.put(CacheLoading.MAPS, 40, 0, A).put(CacheLoading.MAPS, 40, 3, B);
		// Group 41 is stored gzip-compressed with version 9.
		cache.put(CacheLoading.MAPS, 41, BIG).compression(CacheLoading.MAPS, 41, CacheBuilder.GZIP).version(CacheLoading.MAPS, 41, 9);
		cache.put(CacheLoading.MAPS, "m_named", "part", B);
		// Preference definitions (config group 19): 0 and 2 are saved (opcode 2), 1 is not.
		cache.put(CacheLoading.CONFIG, 19, 0, new byte[] {2, 0}).put(CacheLoading.CONFIG, 19, 1, new byte[] {0});
		cache.put(CacheLoading.CONFIG, 19, 2, new byte[] {2, 0});
	};

	private File folder;
	private StandInServer server;

	@Before
	public void setUp() throws IOException {
		folder = Files.createTempDirectory("cache-test").toFile();
		Properties ports = new Properties();
		// Port 0 lets the system pick free ports for both services.
		ports.setProperty("game.port", "0");
		ports.setProperty("http.port", "0");
		server = StandInServer.start(DATA, ports);
	}

	@After
	public void tearDown() throws Exception {
		server.close();
		Compressor compressor = MessageLog.compressor;
		// The compressor exists only once loading has begun, hence the null checks.
		if (compressor != null && compressor.output != null) {
			compressor.output.close();
		}
		drainDisk();
		ClientState2.stage = 0;
		try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(folder.toPath())) {
			// Reverse order deletes files before the directories holding them.
			files.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
		}
	}

	/** A client starting as Bootstrap.launch leaves it: files in the folder, stage 0. */
	private void freshClient() throws Exception {
		// Pending writes from the previous client finish before the next one is pointed at the
		// folder.
		drainDisk();
		if (MessageLog.compressor != null && MessageLog.compressor.output != null) {
			MessageLog.compressor.output.close();
		}
		StandInFixture.pointClient(folder, server);
		ModelSlots.pendingRequests = null;
		ByteBufferWrapper.rasterCache.clear();
	}

	/** Waits (at most 2 s) until the disk worker has written what was queued. */
	private static void drainDisk() throws InterruptedException {
		// The wait is at most 200 * 10 ms = 2 s and does not fail if the queue is still non-empty.
		for (int i = 0; i < 200 && !CacheHolder2.queue.isEmpty(); i++) {
			Thread.sleep(10);
		}
	}

	/** Runs the client's ticks until loading has ended (stage 10) or ms have passed. */
	private static void load(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		// The loop stops once the stage leaves 0 or the time runs out; callers assert stage 10
		// themselves.
		while (ClientState2.stage == 0 && System.currentTimeMillis() < end) {
			CacheLoading.update();
			Thread.sleep(5);
		}
	}

	@Test
	public void downloadIsVerifiedStoredAndReadBackFromDisk() throws Exception {
		freshClient();
		load(10000);
		assertEquals(10, ClientState2.stage);
		assertEquals(100, SortSettings.sortIndex);
		PieceRequest maps = CacheLoading.archives[CacheLoading.MAPS];
		assertArrayEquals(A, maps.getFile(40, 0));
		assertArrayEquals(B, maps.getFile(40, 3));
		assertArrayEquals(BIG, maps.getFile(41, 0));
		int named = maps.getGroupId("m_named");
		assertArrayEquals(B, maps.getFile(named, maps.getFileId(named, "part")));
		// The data file exceeds BIG's 3000 bytes, so the groups were written to disk.
		assertTrue(new File(folder, "cache/test/cache.dat").length() > BIG.length);

		// A new client on the same folder asks the server for the master index alone; every
		// table and group is checked and read from disk.
		int served = server.cacheReplies.get();
		freshClient();
		load(10000);
		assertEquals(10, ClientState2.stage);
		// Exactly one reply shows that only the master index was fetched.
		assertEquals(1, server.cacheReplies.get() - served);
		// With the server closed, the reads below can only be answered from what was loaded off
		// disk.
		server.close();
		maps = CacheLoading.archives[CacheLoading.MAPS];
		assertArrayEquals(BIG, maps.getFile(41, 0));
		assertArrayEquals(B, maps.getFile(40, 3));
	}

	@Test
	public void groupOnDiskWithWrongCrcOrVersionIsFetchedAgain() throws Exception {
		freshClient();
		load(10000);
		assertEquals(10, ClientState2.stage);
		drainDisk();
		Chunk maps = CacheFiles.store(CacheLoading.MAPS);
		// Group 41 with its data changed (the CRC fails), group 40 with version 2 for 1.
		byte[] changed = maps.readBlock(41);
		// Flipping one bit of group 41 makes its CRC check fail.
		changed[20] ^= 1;
		maps.writeBlock(41, changed, changed.length);
		byte[] stale = maps.readBlock(40);
		stale[stale.length - 1] = 2;
		maps.writeBlock(40, stale, stale.length);

		int served = server.cacheReplies.get();
		freshClient();
		load(10000);
		assertEquals(10, ClientState2.stage);
		// Three replies: the master index plus groups 40 and 41 fetched again.
		assertEquals(3, server.cacheReplies.get() - served);
		PieceRequest archive = CacheLoading.archives[CacheLoading.MAPS];
		assertArrayEquals(BIG, archive.getFile(41, 0));
		assertArrayEquals(A, archive.getFile(40, 0));
	}

	@Test
	public void replyWithWrongCrcIsRefusedAndTheNextConnectionIsKeyed() throws Exception {
		byte[] served = server.cache.get(CacheLoading.MAPS, 41);
		// The server's own copy of group 41 is corrupted, so every reply fails its CRC until it is
		// flipped back.
		served[30] ^= 1;
		freshClient();
		load(1500);
		Compressor compressor = MessageLog.compressor;
		assertEquals(0, ClientState2.stage);
		assertTrue(compressor.failCount > 0);
		assertNotEquals(0, compressor.pendingByte);
		// Group 41 stays marked invalid, and the stage stays 0.
		assertFalse(CacheLoading.archives[CacheLoading.MAPS].valid[41]);

		// Mended on the server, the group arrives over the next connection, XORed with the key.
		served[30] ^= 1;
		load(10000);
		assertEquals(10, ClientState2.stage);
		assertNotEquals(0, compressor.pendingByte);
		assertArrayEquals(BIG, CacheLoading.archives[CacheLoading.MAPS].getFile(41, 0));
	}

	@Test
	public void revisionOtherThanTheServersIsRefused() throws Exception {
		freshClient();
		// Bumping the revision by one makes it differ from the server's.
		ClientState2.revision += 1;
		load(500);
		assertTrue(CacheLoading.outOfDate);
		assertEquals(0, ClientState2.stage);
		assertEquals("Game updated - please reload", SortSettings.sortName);
	}

	@Test
	public void preferencesAreWrittenAndReadBack() throws Exception {
		freshClient();
		load(10000);
		PropertyStore preferences = ModelSlots.pendingRequests;
		preferences.putSetting(0, 77);
		preferences.putSetting(1, 5);
		preferences.putSettingString(2, "remembered");
		preferences.writeToFile();
		assertTrue(new File(folder, "preferences2.dat").isFile());

		PropertyStore read = new PropertyStore();
		assertEquals(77, read.getIntSetting(0));
		// Setting 1 is not saved by its definition, so reading it back gives -1.
		assertEquals(-1, read.getIntSetting(1));
		assertEquals("remembered", read.getStringSetting(2));
	}
}
