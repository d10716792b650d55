package stubs;

/**
 * The stand-in server's sound data (part of the stand-in, not of the client), in the formats the
 * client decodes: a sound effect (SoundEffect: one 441 Hz sine tone of 500 ms), a song
 * (ModelTranscoder's packed song: one track, program 0, key 60 held for one beat at 120 beats a
 * minute) and instrument 0 (the client's Instrument layout: every key plays the sound effect,
 * whose root is key 60, so key 60 sounds at 441 Hz, with a 200 ms release). The song is group
 * 0 of the song archive, which the client plays as its title music.
 */
public final class AudioData {

	/** Archive ids of the stand-in's cache (see CacheBuilder's list). */
	public static final int EFFECTS = 10, SONGS = 11, INSTRUMENTS = 12;

	public static final int EFFECT_ID = 0, SONG_ID = 0, PROGRAM = 0;

	private AudioData() {
	}

	public static void add(CacheBuilder cache) {
		cache.put(EFFECTS, EFFECT_ID, soundEffect());
		cache.put(SONGS, SONG_ID, song());
		cache.put(INSTRUMENTS, PROGRAM, instrument());
	}

	/** A sine tone of 441 Hz, full level, 500 ms long, in one of the ten slots. */
	public static byte[] soundEffect() {
		return bytes(
				// pitch envelope: sine wave (form 2), 441 Hz throughout
				2, 0, 0, 1, 185, 0, 0, 1, 185, 2, 0, 0, 0, 0, 255, 255, 0, 0,
				// volume envelope: full level throughout
				0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 255, 255, 255, 255, 255, 255,
				// no pitch/volume modulation and no gating envelopes
				0, 0, 0,
				// one operator: level 50, no ratio offset, no detune; then the terminator
				50, 64, 0, 0,
				// no echo (attack 0), decay 100, 500 ms long, starting at 0 ms
				0, 100, 1, 244, 0, 0,
				// no filter
				0,
				// the other nine slots are empty
				0, 0, 0, 0, 0, 0, 0, 0, 0,
				// no loop
				0, 0, 0, 0);
	}

	/**
	 * One track: program change 0, note on key 60 velocity 100, note off after 96 ticks, end of
	 * track; division 96.
	 */
	public static byte[] song() {
		return bytes(
				// event types: program change, note on, note off, end of track
				6, 0, 1, 7,
				// deltas
				0, 0, 96, 0,
				// key deltas (note on 60, note off +0)
				60, 0,
				// note-on velocity, note-off velocity, program
				100, 64, 0,
				// one track, division 96
				1, 0, 96);
	}

	/**
	 * gainScale 50, one region over every key: the sound effect, root key 60 (not looped), gain
	 * 110, centre pan, no group, no attack envelope, a release from level 64 to 0 over 10 << 8
	 * steps (20 updates of 10 ms), no decay or vibrato.
	 */
	public static byte[] instrument() {
		return bytes(
				50, 1,
				0, 127, 0, 0, EFFECT_ID, 60, 0, 110, 64, 255,
				0,
				2, 0, 64, 10, 0,
				0, 0, 0, 0, 0, 0, 0);
	}

	private static byte[] bytes(int... values) {
		byte[] data = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			data[i] = (byte) values[i];
		}
		return data;
	}
}
