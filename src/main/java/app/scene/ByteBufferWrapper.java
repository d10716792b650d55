/*
 * Copies a byte array into an off-heap direct buffer and copies it back out on demand; it also
 * carries a dirty flag and a shared 64-entry cache.
 */
package app.scene;

import java.nio.ByteBuffer;

/**
 * A cached node that holds bytes in a direct buffer (the archive's stored group and file data),
 * also used as a small settings definition whose {@link #dirty} flag marks a persisted setting.
 */
public final class ByteBufferWrapper extends LinkNode {

	/** Settings definitions by id. */
	public static RecentCache rasterCache = new RecentCache(64);

	/** Set for a setting that is saved to the preferences file. */
	public boolean dirty;

	/** The wrapped bytes, or null. */
	public ByteBuffer buffer;

	public ByteBufferWrapper() {
	}

	/** Copies the bytes into a new direct buffer. */
	public static ByteBufferWrapper wrapDirect(byte[] data) {
		ByteBufferWrapper wrapper = new ByteBufferWrapper();
		ByteBuffer direct = ByteBuffer.allocateDirect(data.length);
		// put leaves the position at the end, which is why get() rewinds before it reads.
		direct.put(data);
		wrapper.buffer = direct;
		return wrapper;
	}

	/** A copy of the wrapped bytes. */
	public final byte[] get() {
		// The capacity equals the original length, so the copy is exact; afterwards the position
		// is left at the end.
		byte[] data = new byte[this.buffer.capacity()];
		this.buffer.position(0);
		this.buffer.get(data);
		return data;
	}
}
