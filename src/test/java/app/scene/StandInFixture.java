/*
 * Sets the static client state that a launched client would hold, pointed at the local test
 * server's port and revision, with the cache opened from a given folder. pointClient comes before
 * the client starts loading. stopWorker ends the background request thread afterwards so it does
 * not carry into other tests.
 */
package app.scene;

import java.io.File;
import stubs.StandInServer;

/** Test helper: a client starting as Bootstrap.launch leaves it, its files in a folder, pointed at the stand-in. */
final class StandInFixture {

	private StandInFixture() {
	}

	/** Opens the cache files in the folder and sets the host, port and revision of the stand-in; stage 0. */
	static void pointClient(File folder, StandInServer server) throws Exception {
		ShadeUtil.type = GameType.game2;
		ScreenLayout.dataDir = folder;
		ClientState.cacheRoot = new File(folder, "cache");
		CacheFiles.open(ClientState.cacheRoot, "test");
		MasterStore.store = new Chunk(255, ScreenLayout.secondaryFont, ScreenLayout.titleFont, 500000);
		MessageLog.compressor = new Compressor();
		Host.address = "127.0.0.1";
		Client.port = server.gamePort();
		ClientState2.revision = Integer.parseInt(server.settings.getProperty("revision"));
		// The stage and cache-loading fields are reset so loading starts from its first step, with
		// no pending retry and no out-of-date flag.
		ClientState2.stage = 0;
		CacheLoading.step = 0;
		CacheLoading.outOfDate = false;
		CacheLoading.retryAt = 0;
	}

	/** Stops the request worker that Client.initialize made (as ClientState3.resetState stops it) and drops it. */
	static void stopWorker() {
		TileDecorator worker = Fonts.worker;
		if (worker != null) {
			// The flag is set before notify, and notify runs under the worker's monitor, so a
			// thread waiting on the worker wakes and sees that it should stop.
			worker.stopped = true;
			synchronized (worker) {
				worker.notify();
			}
			// Clearing the field lets the next initialize create a fresh worker.
			Fonts.worker = null;
		}
	}
}
