/*
 * Runs one background fetch thread fed by a first-in, first-out queue. load() appends under this
 * object's monitor and notifies; run() waits on the same monitor, takes the oldest request and
 * calls the subclass's execute outside the lock. Subclasses build the fetch from
 * configureConnection and readResponse, and run() marks any request still pending afterwards as
 * failed. A separate static helper also registers the area sound emitter of a placed location.
 */
package app.scene;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayDeque;

/**
 * The URL fetcher's base: a daemon thread takes queued {@link HitMarkerSprites} requests in
 * order and hands each to {@link #execute}, which opens the connection and reads the reply.
 */
@Obfuscation.MemberAlias("el")
public abstract class TileDecorator implements Runnable {

	/**
	 * Every access shown here happens inside synchronized (this), the same monitor that load()
	 * notifies and run() waits on.
	 */
	public final ArrayDeque<HitMarkerSprites> requests = new ArrayDeque<>();

	public final Thread thread;

	/** Set (then notify) to end the thread. */
	public volatile boolean stopped;

	public TileDecorator() {
		this.thread = new Thread(this);
		// Priority 1 is Thread.MIN_PRIORITY. As a daemon thread, it does not keep the JVM running
		// at exit.
		this.thread.setPriority(1);
		this.thread.setDaemon(true);
		this.thread.start();
	}

	/** Queues a fetch of the URL and returns its request, which turns ready when done. */
	public final HitMarkerSprites load(URL url) {
		HitMarkerSprites request = new HitMarkerSprites(url);
		synchronized (this) {
			this.requests.addLast(request);
			// Wakes the worker if it is waiting on an empty queue.
			this.notify();
		}
		return request;
	}

	@Override
	public final void run() {
		while (true) {
			HitMarkerSprites request;
			synchronized (this) {
				// The loop re-checks after every wakeup, spurious or not. An interrupt is
				// swallowed and the wait resumes.
				while (this.requests.isEmpty() && !this.stopped) {
					try {
						this.wait();
					} catch (InterruptedException e) {
						// ignored
					}
				}
				// Stopping takes precedence over queued work: requests still in the queue are left
				// as they are and never executed.
				if (this.stopped) {
					return;
				}
				request = this.requests.removeFirst();
			}
			// Runs outside the lock, so load() can keep queueing during a slow fetch.
			this.execute(request);
			// A status still at 0 after execute means no result was recorded; -2 ends it as
			// failed, so it does not stay pending.
			if (request.status == 0) {
				request.status = -2;
			}
		}
	}

	/** Fetches one request, setting its data and status. */
	public abstract void execute(HitMarkerSprites request);

	public final void configureConnection(URLConnection connection) {
		// Connecting and reading each time out after 5000 ms, and cached responses are not used.
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(5000);
		connection.setUseCaches(false);
	}

	/** Reads the whole reply body into the request and marks it done. */
	public final void readResponse(URLConnection connection, HitMarkerSprites request) throws IOException {
		// try-with-resources closes the stream even when a read throws. In that case status stays
		// 0, and run() then turns it into -2.
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Copies in 4096-byte chunks until read returns -1 at the end of the stream.
			byte[] chunk = new byte[4096];
			int read;
			while ((read = in.read(chunk)) != -1) {
				out.write(chunk, 0, read);
			}
			request.data = out.toByteArray();
			request.status = 1;
		}
	}

	/**
	 * Adds the area sound emitter of a placed location: the one LocationLoader's removal finds
	 * again by plane, bounds (128 a tile, the footprint turned a quarter for rotations 1 and 3),
	 * sound id and range (128 a tile), taken from the current child type when there is one. The
	 * type's sound fields are the ones LocType.hasAltModels tests and LocationLoader's removal
	 * compares: morphIndex the looping sound (-1 none), altModelIds the random one-shot sounds,
	 * ambientSoundId the range in tiles, ambientSoundRange and ambientSoundVolume the one-shots'
	 * smallest and largest delay in client cycles.
	 */
	public static void decorate(int level, int x, int y, LocType type, int rotation) {
		// Footprint in tiles, with the X and Y sizes swapped for rotations 1 and 3. Example: a 2x3
		// location at rotation 1 covers 3 tiles in X and 2 in Y.
		int width = type.sizeX;
		int length = type.sizeY;
		if (rotation == 1 || rotation == 3) {
			width = type.sizeY;
			length = type.sizeX;
		}
		LocType source = type;
		// Only a type with child ids can hand over to its current child, and a null child falls
		// back to the base type.
		if (type.childIds != null) {
			LocType child = type.getChild();
			if (child != null) {
				source = child;
			}
		}
		UserList2 emitter = new UserList2();
		emitter.plane = level;
		// Bounds are in fine units of 128 per tile. Example: at tile (10, 20) with width 2 and
		// length 3, this gives minX 1280, minY 2560, maxX 1536 and maxY 2944.
		emitter.minX = x * 128;
		emitter.minY = y * 128;
		emitter.maxX = (width + x) * 128;
		emitter.maxY = (length + y) * 128;
		emitter.soundId = source.morphIndex;
		// Tiles converted to fine units, so a range of 4 tiles becomes 512.
		emitter.range = source.ambientSoundId * 128;
		emitter.soundIds = source.altModelIds;
		emitter.minDelay = source.ambientSoundRange;
		emitter.maxDelay = source.ambientSoundVolume;
		UserList2.sharedBuffer.addLast(emitter);
	}
}
