/*
 * Pairs a decoder with the number that orders it among waiting work; both are fixed at
 * construction.
 */
package app.scene;

/** A sample waiting for the synthesizer's decode workers; lower priority values go first. */
public final class DecodeRequest {

	public final int priority;

	public final TrackDecoder decoder;

	public DecodeRequest(int priority, TrackDecoder decoder) {
		this.priority = priority;
		this.decoder = decoder;
	}
}
