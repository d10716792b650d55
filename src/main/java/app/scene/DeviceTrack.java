/*
 * Wraps a streaming platform audio track. Mixed int samples carry 8 extra low bits; writeFrames
 * turns them into 16-bit little-endian bytes. It also counts the frames written, so queuedFrames
 * can estimate the backlog from the playback head checked against a monotonic clock.
 */
package app.scene;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * The platform audio track the sound output writes to: 16-bit little-endian PCM, mono or
 * stereo, in stream mode. It converts the mixer's blocks (16-bit values shifted left by 8, as
 * the sources mix them) and keeps count of the frames written, so the output can tell how much is
 * still queued.
 */
public final class DeviceTrack extends AudioTrack {

	public final int rate;

	public final int channels;

	/** Frames written since the track was made. */
	public long framesWritten;

	/** Clock time, in ms, that frame 0 would have been played at. */
	public long clockStart;

	private byte[] bytes;

	public DeviceTrack(int rate, boolean stereo, int bufferFrames) {
		// The buffer size is in bytes, at 2 per mono frame and 4 per stereo frame, so 1024 stereo
		// frames give 4096 bytes.
		super(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build(),
				new AudioFormat.Builder().setSampleRate(rate).setEncoding(AudioFormat.ENCODING_PCM_16BIT)
						.setChannelMask(stereo ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO).build(),
				bufferFrames * (stereo ? 4 : 2), AudioTrack.MODE_STREAM, AudioManager.AUDIO_SESSION_ID_GENERATE);
		this.rate = rate;
		this.channels = stereo ? 2 : 1;
		// The clock starts when the track is built, before anything is written; queuedFrames pulls
		// it forward the first time it runs ahead.
		this.clockStart = ActorModel.monotonicTimeMillis();
	}

	/** Writes frames of mixed samples: shifted down by 8, clamped to 16 bits, little-endian. */
	public void writeFrames(int[] samples, int frames) {
		int count = frames * this.channels;
		// The byte buffer only ever grows and is reused across calls, with two bytes per sample.
		if (this.bytes == null || this.bytes.length < count * 2) {
			this.bytes = new byte[count * 2];
		}

		byte[] out = this.bytes;
		for (int i = 0; i < count; ++i) {
			// Example: a mixed value of 0x800000 shifts down to 32768 and is clamped to 32767.
			int value = samples[i] >> 8;
			if (value > 32767) {
				value = 32767;
			} else if (value < -32768) {
				value = -32768;
			}

			// The low byte goes first, then the high byte, matching the little-endian 16-bit
			// encoding set in the constructor.
			out[i * 2] = (byte)value;
			out[i * 2 + 1] = (byte)(value >> 8);
		}

		this.write(out, 0, count * 2);
		this.framesWritten += (long)frames;
	}

	/**
	 * Frames written but not played yet. Played frames are the playback head, but never more than
	 * the clock allows since the track started; when the track has run dry the clock waits for
	 * the writer, as a device does on an underrun.
	 */
	public int queuedFrames() {
		long now = ActorModel.monotonicTimeMillis();
		// Example: 500 ms at 22050 Hz gives 11025 clock frames.
		long clockFrames = (now - this.clockStart) * (long)this.rate / 1000L;
		// A clock ahead of the written count means the track ran dry. It is moved back so that
		// clock frames equal framesWritten, and starved time is not counted later.
		if (clockFrames > this.framesWritten) {
			this.clockStart = now - this.framesWritten * 1000L / (long)this.rate;
			clockFrames = this.framesWritten;
		}

		// The head position is read as an unsigned 32-bit count, so the mask keeps it from turning
		// negative after a wrap.
		long head = (long)this.getPlaybackHeadPosition() & 4294967295L;
		// The smaller of head and clock counts as played, so a head that jumps ahead never reports
		// more than real time allows.
		long played = head < clockFrames ? head : clockFrames;
		return (int)(this.framesWritten - played);
	}
}
