/*
 * Tears down the client's global state and then builds a fresh set of workers and stores in its
 * place. resetState first flushes pending requests to file, resets the world and stops the cache
 * and the request worker. It then drops cached fonts, sprites and definitions, resets the four
 * collision planes, releases audio and compression output, and stops the tile worker. Only after
 * that does it create a new compressor, HTTP worker, cache files, master store and request worker,
 * and return the client to its initial status. Each static field is shared with the other classes
 * that this method touches.
 */
package app.scene;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds shared byte buffer pools.
 * Resets client state, caches and background workers and then recreates the workers and stores.
 */
public final class ClientState3 {

	public static final Object lock = new Object();
	/**
	 * The four pools hold 1000, 250, 100 and 50 slots; each count field is a separate int kept
	 * beside its array.
	 */
	public static byte[][] largeBuffers = new byte[1000][];
	public static byte[][] mediumBuffers = new byte[250][];
	public static byte[][] smallBuffers = new byte[100][];
	public static byte[][] tinyBuffers = new byte[50][];
	public static int largeBufferCount;
	public static int mediumBufferCount;
	public static int smallBufferCount;
	public static int tinyBufferCount;
	public static ArrayList pendingList = new ArrayList<>();

	static {
		// Runs once, when the class is first loaded, before any pool is used.
		SceneEntity.loadDelayPresets();
		new HashMap<>();
	}

	public static void resetState() {
		if (ModelSlots.pendingRequests.writeFile) {
			ModelSlots.pendingRequests.writeToFile();
		}

		TrackDecoder.resetWorld();

		if (PlayerEntry.cache != null) {
			PlayerEntry.cache.running = false;
		}

		PlayerEntry.cache = null;
		ClientState2.taskQueue.clear();

		// The worker is signalled while its own monitor is held, so a thread waiting on it wakes
		// and sees stopped; the join waits until that thread has exited before the reference is
		// cleared.
		RequestWorker systemInfo = GameLoop.systemInfo;
		if (systemInfo != null) {
			try {
				synchronized (systemInfo) {
					systemInfo.stopped = true;
					systemInfo.notifyAll();
				}
				try {
					systemInfo.thread.join();
				} catch (InterruptedException e) {
					// ignored
				}
			} catch (Exception e) {
				// ignored
			}
		}

		GameLoop.systemInfo = null;
		Widget2.initStaticCaches();
		ClientState.font = null;
		Session.defaultPalette = null;
		ObjectDefinition2.primaryCache = null;
		HitMarkerSprites.sprites = null;
		Tile.sceneTiles = null;
		Fonts.fontCache = null;
		ArrayUtils.sharedBuffer = null;
		ObjectDefinition2.secondaryCache = null;
		Overlays.mapDots = null;
		Globals.scenes = null;
		SharedState.value = null;
		MinimapRenderer.minimapSprite.clear();

		// Collision maps are indexed by plane 0 to 3.
		for (int plane = 0; plane < 4; plane++) {
			ClientState2.collisionMaps[plane].reset();
		}

		ClientConstants.cachedData = null;
		SceneOffset.set(0, 0);
		ContentTypes.clearCaches();
		ClientState2.sceneActive = false;
		MessageLog.reset();

		if (SpanRenderer.mixer != null) {
			SpanRenderer.mixer.release();
		}

		if (MessageLog.compressor.output != null) {
			MessageLog.compressor.output.close();
		}

		Grid.awaitSignal();

		// The stop flag is set before notify so that the woken thread finds it; the join blocks
		// until the worker thread ends.
		TileDecorator worker = Fonts.worker;
		if (worker != null) {
			worker.stopped = true;
			try {
				synchronized (worker) {
					worker.notify();
				}
				worker.thread.join();
			} catch (InterruptedException e) {
				// ignored
			}
		}

		ComponentTable.reset();
		ScreenLayout.secondaryFont = null;
		ScreenLayout.titleFont = null;
		ResourceHolder.resource = null;
		LookupTable.entries.clear();
		MasterStore.store = null;

		ClientState2.pendingEntries.clear();
		ClientState2.pendingEntryCount = 0;
		// Rebuilding starts only after every old worker has been joined, so the old and new
		// workers never run at the same time.
		MessageLog.compressor = new Compressor();

		Fonts.worker = new HttpRequestHandler(Client.instance.bouncyCastleDisabled);
		try {
			if (false) {
				throw (IOException) null;
			}
			// A failure to open the cache files is rethrown unchecked, which leaves the new store
			// and request worker unbuilt.
			CacheFiles.open(ClientState.cacheRoot, CacheConfig.current.name);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		MasterStore.store = new Chunk(255, ScreenLayout.secondaryFont, ScreenLayout.titleFont, 500000);
		GameLoop.systemInfo = new RequestWorker();
		Client.instance.refreshRequired = true;
		ClientState2.state = ClientStatus.initial;
		// The refresh flag and the initial status are set before the update call, so that call
		// sees the reset state.
		StateUpdater.update(0);
	}

}
