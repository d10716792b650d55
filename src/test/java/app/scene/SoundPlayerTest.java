/*
 * Tests SoundPlayer.playQueuedSounds, which turns the entries in ClientState2's parallel
 * queued-sound arrays into voices on the root TimedEventQueue installed as FireEffect.engine.
 * setUp fixes the mixer rate, resampler and sound archive and empties the queue. tearDown restores
 * the preferences, engine, local player and count, because all of them are static and shared with
 * other tests. The tests treat each call to playQueuedSounds as one client cycle.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import stubs.AudioData;

public class SoundPlayerTest {

	private TimedEventQueue root;

	@Before
	public void setUp() {
		AudioMixer.globalRate = 22050;
		AudioFlags.enabled = false;
		SpriteSettings.resampler = new AudioResampler(22050);
		RegionType.soundArchive = AudioFixture.effects();
		root = new TimedEventQueue();
		FireEffect.engine = root;
		// Starting from a count of 0 keeps entries left by another test from playing here.
		ClientState2.queuedSoundCount = 0;
	}

	@After
	public void tearDown() {
		Mixer.settings = new ClientPreferences();
		FireEffect.engine = null;
		CombatLevels.localPlayer = null;
		ClientState2.queuedSoundCount = 0;
	}

	/**
	 * A queued effect waits out its delay (in client cycles), then plays once at the effects
	 * volume; none is queued while the effects volume is 0, whatever the music volume.
	 */
	@Test
	public void queuedEffectPlaysAfterItsDelayAtEffectsVolume() {
		Mixer.settings.level = 255;
		Mixer.settings.effectVolume = 0;
		// The effects volume is 0, so nothing is queued even though the level is at its 255
		// maximum.
		EventQueue.enqueue(AudioData.EFFECT_ID, 1, 2);
		assertEquals(0, ClientState2.queuedSoundCount);

		Mixer.settings.effectVolume = 100;
		EventQueue.enqueue(AudioData.EFFECT_ID, 1, 2);
		// With a delay of 2, the first two passes only count it down and the queue stays empty;
		// the third pass starts the voice.
		SoundPlayer.playQueuedSounds();
		SoundPlayer.playQueuedSounds();
		assertNull(root.firstChild());
		SoundPlayer.playQueuedSounds();
		assertEquals(0, ClientState2.queuedSoundCount);
		SampleVoice voice = (SampleVoice) root.firstChild();
		// The volume of 100 is stored shifted left by 6: 100 << 6 = 6400.
		assertEquals(100 << 6, voice.targetVolume);
		assertEquals(0, voice.loopCount);
	}

	/**
	 * A sound placed on a tile plays at the area volume scaled by how far inside its radius the
	 * local player stands (radius 4, 1 tile away: 3/4), and not at all from the radius on.
	 */
	@Test
	public void placedSoundFallsOffWithDistance() {
		Mixer.settings.areaVolume = 120;
		Navigator player = new Navigator();
		// tile (50, 60): positions are 128 a tile, the centre at 64
		player.x = 50 * 128 + 64;
		player.y = 60 * 128 + 64;
		CombatLevels.localPlayer = player;

		// A location packs x from bit 16 up, y in bits 8 to 15 and the radius in the low byte, so
		// this is tile (51, 60) with radius 4, one tile east of the player.
		queue((51 << 16) + (60 << 8) + 4);
		// Tile (54, 62) is at least 4 tiles away by any measure, which is not inside radius 4, so
		// this entry never becomes a voice.
		queue((54 << 16) + (62 << 8) + 4);
		SoundPlayer.playQueuedSounds();

		assertEquals(0, ClientState2.queuedSoundCount);
		SampleVoice voice = (SampleVoice) root.firstChild();
		// The multiply and divide bind tighter than the shift: 120 * 3 / 4 = 90, and 90 << 6 =
		// 5760.
		assertEquals(120 * 3 / 4 << 6, voice.targetVolume);
		assertNull(root.nextChild());
	}

	/**
	 * An effect whose tone starts 40 ms in plays two client cycles (20 ms each) after it was due,
	 * without the 40 ms of silence: 500 ms of samples at 22050 Hz.
	 */
	@Test
	public void anEffectsLeadingSilenceIsWaitedOutInTheQueue() {
		byte[] data = AudioData.soundEffect();
		// the slot's 500 ms length (1, 244) and start (0, 0): start at 40 ms
		for (int i = 0; i + 3 < data.length; ++i) {
			if (data[i] == 1 && data[i + 1] == (byte) 244 && data[i + 2] == 0 && data[i + 3] == 0) {
				data[i + 3] = 40;
				break;
			}
		}
		// The archive holds only this effect, at group 0 file 0, which matches the id 0 passed to
		// enqueue.
		RegionType.soundArchive = new MemoryArchive(1).put(0, 0, data);
		Mixer.settings.effectVolume = 100;
		EventQueue.enqueue(0, 1, 0);
		SoundPlayer.playQueuedSounds();
		SoundPlayer.playQueuedSounds();
		assertNull(root.firstChild());
		SoundPlayer.playQueuedSounds();
		assertEquals(0, ClientState2.queuedSoundCount);
		SampleVoice voice = (SampleVoice) root.firstChild();
		// 500 * 22050 / 1000 = 11025: the sample keeps only the tone's own length, with the 40 ms
		// before it left out.
		assertEquals(500 * 22050 / 1000, voice.sample.data.length);
	}

	/**
	 * Writes one entry straight into the parallel arrays, bypassing EventQueue.enqueue and its
	 * volume check, with no loops, no delay and no prepared sound. The post-increment claims the
	 * next free index.
	 */
	private static void queue(int location) {
		int index = ClientState2.queuedSoundCount++;
		ClientState2.queuedSoundIds[index] = AudioData.EFFECT_ID;
		ClientState2.queuedSoundLoops[index] = 0;
		ClientState2.queuedSoundDelays[index] = 0;
		ClientState2.queuedSounds[index] = null;
		ClientState2.queuedSoundLocations[index] = location;
	}
}
