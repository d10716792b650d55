/*
 * Holds a sample's encoded stream and its decoded sound side by side. The lock is held around the
 * decode step so that only one thread does the work. A decoded result then sits in sound next to
 * the stream it came from.
 */
package app.scene;

import java.util.concurrent.locks.ReentrantLock;

/**
 * The decode state of one TrackDecoder: its Vorbis source until decoded, then the sound. The lock
 * lets a decode worker and the synthesizer's note-on decode the same sample only once.
 */
@Obfuscation.MemberAlias("bx")
public final class DecodeState {

	public static int version;

	public final ReentrantLock lock = new ReentrantLock();

	public VorbisStream vorbis;

	public PcmSample sound;

	public DecodeState(VorbisStream vorbis, PcmSample sound) {
		this.vorbis = vorbis;
		this.sound = sound;
	}
}
