/*
 * Holds per-note synthesizer state: what is playing (instrument, sample, region and sample
 * player), and the counters that renderVoice advances at each update. Clearing sampleVoice is the
 * one step that frees the voice for reuse.
 */
package app.scene;

/**
 * One sounding note of a MidiSynthesizer, kept in its SpanRenderer's active list. It plays its
 * sample through sampleVoice and is updated every samplesUntilUpdate frames (10 ms) by
 * MidiSynthesizer.renderVoice, which steps its envelopes (attack position envPosA/envIndexA,
 * release position envPosB/envIndexB, -1 while the key is held), its glide (pitchDelta scaled by
 * envelopeLevel), vibrato and the loop restart phase.
 */
@Obfuscation.MemberAlias("mw")
public final class Voice extends CacheNode {

	public Instrument instrument;

	public PcmSample sample;

	public ResourceRecord region;

	public SampleVoice sampleVoice;

	public int channel;

	public int key;

	/** The instrument's exclusive group for this key, -1 for none. */
	public int group;

	public int velocity;

	public int pan;

	/** Pitch in 1/256 semitones relative to the sample's root. */
	public int basePitch;

	public int pitchDelta;

	public int envelopeLevel;

	public int lfoPhase;

	public int envPosA;

	public int envIndexA;

	public int envPosB;

	public int envIndexB;

	public int ageTicks;

	public int vibratoPhase;

	/** 20-bit phase of the channel's loop restart clock. */
	public int loopPhase;

	public int samplesUntilUpdate;

	public Voice() {
	}

	/** Drops the sample player; the voice then counts as free. */
	public void silence() {
		// Only the player is dropped; every other field keeps its old value until the voice is set
		// up again.
		this.sampleVoice = null;
	}
}
