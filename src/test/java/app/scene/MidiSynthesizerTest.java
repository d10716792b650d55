/*
 * Tests the MIDI synthesizer on a one-note song and its instrument from test data, at 22050 Hz.
 * Direct rendering checks the pitch, the silence after the note, and that volume scales the
 * output. The last test drives playSong through the SoundPlayer request queue and the root mixer
 * to check the start and the cross-fade. Results are measured with AudioFixture's zero crossings
 * and RMS. tearDown empties the static SceneLists queues and drops the engine, because the task
 * queue test leaves state in them.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import stubs.AudioData;

public class MidiSynthesizerTest {

	private static final int RATE = 22050;

	@Before
	public void setUp() {
		AudioMixer.globalRate = RATE;
		AudioFlags.enabled = false;
	}

	@After
	public void tearDown() {
		SceneLists.requestQueue.clear();
		SceneLists.freeNodes.clear();
		SceneLists.tempListA.clear();
		SceneLists.tempListB.clear();
		FireEffect.engine = null;
	}

	/**
	 * The stand-in song (key 60 for one beat at 120 bpm, division 96) through its instrument
	 * (the 441 Hz effect rooted at key 60): 441 Hz for 0.5 s, then silence, and the sequencer
	 * stops.
	 */
	@Test
	public void songRendersAtKeyPitchThenSilence() {
		ModelTranscoder song = new ModelTranscoder(new ByteReader(AudioData.song()));
		MidiSynthesizer synth = new MidiSynthesizer();
		synth.setDrumDefaults();
		// prepareVoices must report true before seek, or the instruments are not loaded for the
		// song.
		assertTrue(synth.prepareVoices(song, AudioFixture.instruments(), new RenderContext(AudioFixture.effects(), null)));
		synth.seek(song, false);

		int[] out = new int[RATE];
		// Mixes in 256-frame blocks; the last block is clipped to what is left (22050 = 86 × 256 +
		// 34, so 34 frames).
		for (int i = 0; i < out.length; i += 256) {
			synth.mix(out, i, Math.min(256, out.length - i));
		}

		// one beat = 500000 us = 11025 frames; skip the first and last 10 ms
		int crossings = AudioFixture.crossings(out, 220, 11025 - 220, 1);
		// (11025 - 440) / 22050 = 0.48 s; crossings per second is then the pitch, allowed within
		// 2% (±8.82 Hz).
		double seconds = (11025 - 440) / (double) RATE;
		assertEquals(441.0D, crossings / seconds, 441.0D * 0.02D);
		assertTrue(AudioFixture.rms(out, 220, 11025 - 220) > 1000.0D);
		// From 0.1 s after the note ends (11025 + 2205) to the end, the output must be exactly
		// zero.
		assertEquals(0.0D, AudioFixture.rms(out, 11025 + 2205, RATE), 0.0D);
		// isReady turning false shows that the sequencer stopped after the song.
		assertFalse(synth.isReady());
	}

	/** The music volume scales the song's output in proportion (255 to 128 halves it). */
	@Test
	public void musicVolumeScalesOutput() {
		double loud = songRms(255);
		double quiet = songRms(128);
		assertTrue(loud > 1000.0D);
		// 128 / 255 ≈ 0.502, within 0.01 of the measured ratio.
		assertEquals(128.0D / 255.0D, quiet / loud, 0.01D);
	}

	private static double songRms(int volume) {
		ModelTranscoder song = new ModelTranscoder(new ByteReader(AudioData.song()));
		MidiSynthesizer synth = new MidiSynthesizer();
		assertTrue(synth.prepareVoices(song, AudioFixture.instruments(), new RenderContext(AudioFixture.effects(), null)));
		synth.setVolume(volume);
		synth.seek(song, false);
		// One beat, 11025 frames: the whole note.
		int[] out = new int[11025];
		for (int i = 0; i < out.length; i += 256) {
			synth.mix(out, i, Math.min(256, out.length - i));
		}
		return AudioFixture.rms(out, 220, 11025 - 220);
	}

	/**
	 * playSong through the music task queue: a synthesizer is chosen, the instruments load, the
	 * song starts and fades in, and the root queue plays it; a second song cross-fades on the other
	 * synthesizer and the first one stops.
	 */
	@Test
	public void playSongStartsThenCrossFadesThroughTaskQueue() {
		// Two groups hold the same song at file 0, so the second playSong has a different group
		// id.
		MemoryArchive songs = new MemoryArchive(2).put(0, 0, AudioData.song()).put(1, 0, AudioData.song());
		SceneLists.frameCacheA = AudioFixture.instruments();
		SceneLists.frameCacheB = null;
		RegionType.soundArchive = AudioFixture.effects();
		TimedEventQueue root = AudioProvider.createRoot();

		// Group 0, file 0, and 200, which is the master volume the synth is later asserted to
		// have.
		SoundPlayer.playSong(songs, 0, 0, 200, false);
		int[] block = new int[256];
		// Each poll runs the requests once and mixes a 256-frame block to move the fades on, up to
		// 100 polls until the queue is empty.
		for (int poll = 0; poll < 100 && !SceneLists.requestQueue.isEmpty(); ++poll) {
			SoundPlayer.processRequests();
			root.mix(block, 0, 256);
		}

		assertTrue(SceneLists.requestQueue.isEmpty());
		assertEquals(1, SceneLists.tempListA.size());
		FadeState first = (FadeState) SceneLists.tempListA.get(0);
		assertTrue(first.synth.isReady());
		assertEquals(200, first.synth.masterVolume);

		int[] out = new int[RATE / 2];
		root.mix(out, 0, out.length);
		assertTrue(AudioFixture.rms(out, 0, out.length) > 1000.0D);

		MidiSynthesizer firstSynth = first.synth;
		SoundPlayer.playSong(songs, 1, 0, 200, false);
		boolean bothHeard = false;
		for (int poll = 0; poll < 100 && !SceneLists.requestQueue.isEmpty(); ++poll) {
			SoundPlayer.processRequests();
			// Set only if, at some poll, both synths are in the list with a volume above zero.
			if (SceneLists.tempListA.size() == 2 && firstSynth.masterVolume > 0 && ((FadeState) SceneLists.tempListA.get(1)).synth.masterVolume > 0) {
				bothHeard = true;
			}
			root.mix(block, 0, 256);
		}

		assertTrue("the songs overlap while fading", bothHeard);
		// Once the fade ends, only the second song is left in the list.
		assertEquals(1, SceneLists.tempListA.size());
		FadeState second = (FadeState) SceneLists.tempListA.get(0);
		assertEquals(1, second.groupId);
		assertNotSame(firstSynth, second.synth);
		assertTrue(second.synth.isReady());
		assertFalse(firstSynth.isReady());
	}
}
