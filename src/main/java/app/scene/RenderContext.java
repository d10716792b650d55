/*
 * Turns a (source, sample) pair into a TrackDecoder, building it from one of two archives on the
 * first request. The decoder is kept in a 256-bucket cache, so later requests get the same one.
 */
package app.scene;

/**
 * Where an Instrument's samples come from: the archive of synthesized sound effects and the
 * archive of Vorbis samples (in the order PatchLoadTask passes them; which of its two archives is
 * which is settled with the instrument format), with the TrackDecoders already made from them,
 * so that instruments share them.
 */
@Obfuscation.MemberAlias("bc")
public class RenderContext {

	public Archive effectArchive;

	public Archive vorbisArchive;

	/** TrackDecoders made so far, keyed by archive and sample id. */
	public BucketCache decoders = new BucketCache(256);

	public RenderContext(Archive effectArchive, Archive vorbisArchive) {
		this.effectArchive = effectArchive;
		this.vorbisArchive = vorbisArchive;
	}

	/**
	 * The decoder of a sample: source 0 is a sound effect of effectArchive (rendered at 22050
	 * Hz), source 1 a Vorbis sample of vorbisArchive (decoded on first use, with the shared setup
	 * read once from that archive's group 0). Null while the data is not loaded yet.
	 */
	public TrackDecoder getDecoder(int source, int sample) {
		// The source goes above the low 16 bits: source 1 with sample 5 gives key 65541. Samples
		// must fit in 16 bits to keep keys distinct.
		long key = (long)source << 16 | (long)sample;
		TrackDecoder decoder = (TrackDecoder)this.decoders.get(key);
		if (decoder != null) {
			return decoder;
		}

		if (source == 0) {
			SoundEffect effect = SoundEffect.load(this.effectArchive, sample, 0);
			// Nothing is cached on a miss, so a later call tries the archive again once the data
			// has arrived.
			if (effect == null) {
				return null;
			}

			decoder = new TrackDecoder(effect.toPcmSample());
		} else {
			// The Vorbis setup is static in VorbisStream, so it is read only once for every
			// context.
			if (!VorbisStream.isSetUp()) {
				byte[] setup = this.vorbisArchive.getFile(0, 0);
				if (setup == null) {
					return null;
				}

				VorbisStream.setUp(setup);
			}

			byte[] data = this.vorbisArchive.getFile(sample, 0);
			if (data == null) {
				return null;
			}

			decoder = new TrackDecoder(new VorbisStream(data));
		}

		// put takes the value first, then the key.
		this.decoders.put(decoder, key);
		return decoder;
	}
}
