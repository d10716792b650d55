/*
 * Defines the abstract source of the mixing tree. mix writes frames, skip advances without output,
 * and firstChild and nextChild form a cursor over the children, so a caller walks a node by
 * calling firstChild once and then nextChild until it returns null. weight and computeKey feed the
 * priority pass, which sets enabled and bucket on each source and chains the bucket lists through
 * bucketNext, apart from the CacheNode list links.
 */
package app.scene;

/**
 * A node of the mixing tree: TimedEventQueue, SampleVoice, MidiSynthesizer and SpanRenderer
 * extend it. AudioMixer walks the tree once per check window to decide, by computeKey bucket and
 * weight, which sources are played (enabled) and which are only skipped; the sample load
 * counters it sums there are cleared again by ActorState.clearDirtyTree.
 */
@Obfuscation.MemberAlias("bk")
public abstract class AudioSource extends CacheNode {

	/**
	 * Set when the last priority pass chose this source to be mixed; a disabled source is only
	 * skipped. Starts true so that a new source is heard before the next pass.
	 */
	public boolean enabled = true;

	/** Link of the priority pass's bucket lists; not the list link of CacheNode. */
	public AudioSource bucketNext;

	/** The scaled key this source was bucketed under in the last priority pass. */
	public int bucket;

	/** The sample this source plays, or null. */
	public PcmSample sample;

	public AudioSource() {
	}

	/** Adds count frames of this source into buffer from start. */
	@Obfuscation.MemberAlias("al")
	public abstract void mix(int[] buffer, int start, int count);

	/** Advances count frames without output. */
	@Obfuscation.MemberAlias("ap")
	public abstract void skip(int count);

	/** Starts the walk over the child sources; null when there are none. */
	@Obfuscation.MemberAlias("au")
	public abstract AudioSource firstChild();

	/** The next child of the walk begun by firstChild; null at the end. */
	@Obfuscation.MemberAlias("aa")
	public abstract AudioSource nextChild();

	/** How much of the 32-voice budget this source itself takes. */
	@Obfuscation.MemberAlias("ac")
	public abstract int weight();

	/** The priority key, 0..255; higher keys are kept first. */
	@Obfuscation.MemberAlias("bx")
	public int computeKey() {
		// A source that does not override this gets the top key, 255, so it is kept ahead of any
		// source with a lower key.
		return 255;
	}

	/**
	 * Called when the source has finished or has been silenced for good: it leaves the list it is
	 * in, so its owner stops mixing it and callers see it unlinked (previous == null).
	 */
	public final void onStateChanged() {
		// Unlinking from its list is all this method does.
		this.unlink();
	}
}
