/*
 * Mutable per-track state with no behaviour of its own. It holds the song's identity, its loaded
 * data, lifecycle flags and the volume that fades act on. groupId and fileId start at -1 until a
 * song is set.
 */
package app.scene;

import java.util.ArrayList;
import java.util.concurrent.Future;

/**
 * One music track request: the song (archive, group, file), the synthesizer chosen for it
 * (ChannelDispatchTask), its transcoded song and sample source (PatchLoadTask), and its volume,
 * which the fade tasks move towards or away from targetVolume while active is set. The tasks of
 * SceneLists' lists hold these.
 */
@Obfuscation.MemberAlias("mt")
public final class FadeState {

	public MidiSynthesizer synth;

	public Archive archive;

	public int groupId = -1;

	public int fileId = -1;

	/** The song as a MIDI file, once read. */
	public ModelTranscoder data;

	/** Where the song's instruments take their samples from. */
	public RenderContext listener;

	/** Set once the instruments are prepared and the decode workers started. */
	public boolean loaded;

	public boolean started;

	public boolean stopping;

	public boolean fading;

	public boolean finished;

	/** Set while a fade task is moving the volume. */
	public boolean active;

	/** Current volume (0..255) as the fades move it. */
	public float volume;

	/** The volume a fade in reaches and a fade out starts from. */
	public int targetVolume;

	/** The loading of this track, when started asynchronously. */
	public Future<?> pending;

	/** Work still queued for this track. */
	public final ArrayList<Object> stream = new ArrayList<>();

	public FadeState() {
	}
}
