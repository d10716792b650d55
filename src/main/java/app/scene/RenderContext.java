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
}
