/*
 * Runs one disk worker that takes requests from the shared queue in order. Requests are peeked
 * under the queue's lock and stay linked while they run. They are unlinked only once the write has
 * finished or the read has returned. idleCycles and shutdown, both guarded by lock, decide when an
 * idle worker ends.
 */
package app.scene;

/**
 * The disk worker: a daemon thread that runs queued cache reads and writes
 * ({@link ScriptOpcodes2} nodes: opIndex 0 writes buffer, 1 reads and hands the bytes to the
 * archive's receive). Each queued request renews {@link #idleCycles}; once the queue stays
 * empty for that many 100 ms waits the thread ends.
 */
public final class CacheHolder2 implements Runnable {

	/** Pending disk requests, oldest first; a request leaves the queue when it is done. */
	public static LinkedNodeList queue = new LinkedNodeList();

	/** Guards {@link #idleCycles}, {@link #thread} and {@link #shutdown}. */
	public static Object lock = new Object();

	/** Waits left before an idle worker ends; 0 means no worker is running. */
	public static int idleCycles = 0;

	public static Thread thread;

	/** Set when the worker is asked to end. */
	public static boolean shutdown;

	public CacheHolder2() {
	}

	@Override
	public final void run() {
		try {
			while (true) {
				ScriptOpcodes2 request;
				// This only peeks; the request stays queued while the disk work runs.
				synchronized (queue) {
					request = (ScriptOpcodes2) queue.first();
				}

				if (request != null) {
					if (request.opIndex == 0) {
						request.stringPool.writeBlock(request.pieceIndex, request.buffer, request.buffer.length);
						synchronized (queue) {
							// Unlinked after the write, so the request leaves the queue only once
							// its data is on disk.
							request.unlink();
						}
					} else if (request.opIndex == 1) {
						request.buffer = request.stringPool.readBlock(request.pieceIndex);
						synchronized (queue) {
							request.unlink();
						}
						// receive runs outside the queue lock, after unlink, so the callback never
						// holds that lock.
						request.scriptState.receive(request.stringPool, request.pieceIndex, request.buffer, false);
					}
				} else {
					try {
						Thread.sleep(100L);
					} catch (InterruptedException e) {
						// ignored
					}

					synchronized (lock) {
						// With idleCycles at 3, the first two empty waits take it to 2 and then 1,
						// and the third ends the worker: about 300 ms in all.
						if (shutdown || idleCycles <= 1) {
							idleCycles = 0;
							// Wakes any thread waiting on lock for the worker to end.
							lock.notifyAll();
							return;
						}
						--idleCycles;
					}
				}
			}
		} catch (Exception e) {
			synchronized (lock) {
				// Marks no worker running before the exception escapes, so a later request can
				// start a new one.
				idleCycles = 0;
			}
			throw e;
		}
	}
}
