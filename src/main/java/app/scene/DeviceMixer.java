/*
 * Ties the mixer's hooks to a single DeviceTrack that is created lazily. Every hook checks the
 * track for null first, so calls made before onResize or after reset do nothing, and getLimit then
 * reports 0.
 */
package app.scene;

/**
 * The sound output: an AudioMixer whose hooks drive a DeviceTrack. onResize (re)opens the track
 * with room for the given frames, getLimit reports the frames still queued in it, onStep writes
 * the block just mixed into scratchBuffer, and reset closes the track.
 */
public final class DeviceMixer extends AudioMixer {

	public DeviceTrack track;

	public DeviceMixer() {
	}

	@Override
	public void onResize(int size) {
		// Only the first resize opens a track; later sizes are ignored until reset clears it.
		if (this.track == null) {
			this.track = new DeviceTrack(globalRate, AudioFlags.enabled, size);
			this.track.play();
		}
	}

	@Override
	public int getLimit() {
		return this.track == null ? 0 : this.track.queuedFrames();
	}

	@Override
	public void onStep() {
		if (this.track != null) {
			// The step is always 256 frames, so scratchBuffer must hold 256 times the track's
			// channel count.
			this.track.writeFrames(this.scratchBuffer, 256);
		}
	}

	@Override
	public void onFlush() {
		if (this.track != null) {
			this.track.flush();
		}
	}

	@Override
	public void reset() {
		if (this.track != null) {
			// Pausing and flushing before release throws away queued audio instead of letting it
			// play out.
			this.track.pause();
			this.track.flush();
			this.track.release();
			this.track = null;
		}
	}
}
