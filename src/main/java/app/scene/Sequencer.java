/*
 * load indexes each track chunk. The caller then asks nextTrack for the earliest live track, reads
 * the status itself and decodes the data with dispatch. It then calls advanceTrack and
 * scheduleNext so the per-track arrays stay in step with the single shared reader. Tempo events
 * move startOffset so that tick times stay continuous across the change.
 */
package app.scene;

/**
 * Reads the tracks of a standard MIDI file for MidiSynthesizer. Each track keeps its read
 * position (-1 once ended), its tick and its running status; the synthesizer puts the reader at a
 * track's position, dispatches one event, then advanceTrack adds the next delta and scheduleNext
 * saves the position. Times: the synthesizer's sample counter grows by tickDuration (the file's
 * division) * 10^6 per second, so one tick lasts samplesPerTick (the tempo in microseconds per
 * quarter note) counter units, counted from startOffset.
 */
@Obfuscation.MemberAlias("mx")
public final class Sequencer {

	public ByteReader reader = new ByteReader(null);

	/** Ticks per quarter note. */
	public int tickDuration;

	/** Offset of each track's first event delta. */
	public int[] trackStarts;

	/** Offset of each track's next event, -1 once the track has ended. */
	public int[] trackPositions;

	/** Tick of each track's next event. */
	public int[] trackTicks;

	public int[] runningStatus;

	/** Microseconds per quarter note (500000, 120 bpm, until a tempo event). */
	public long samplesPerTick;

	/** Counter value of tick 0 under the current tempo. */
	public long startOffset;

	public Sequencer() {
	}

	/** Reads the file header and finds the tracks ("MThd", then one "MTrk" chunk per track). */
	public void load(byte[] midi) {
		this.reader.data = midi;
		// Offset 10 skips the header's chunk tag, its 4-byte length and the 2-byte format, landing
		// on the track count of a standard MIDI header.
		this.reader.position = 10;
		int trackCount = this.reader.readUnsignedShort();
		this.tickDuration = this.reader.readUnsignedShort();
		this.samplesPerTick = 500000L;
		this.trackStarts = new int[trackCount];

		int track = 0;
		while (track < trackCount) {
			int chunkType = this.reader.readInt();
			int chunkLength = this.reader.readInt();
			// Only chunks of the track type count toward trackCount; other chunks are skipped by
			// their length. The stored start is right after the 8-byte chunk header, at the first
			// delta.
			if (chunkType == 1297379947) {
				this.trackStarts[track] = this.reader.position;
				++track;
			}

			this.reader.position += chunkLength;
		}

		// Every track starts at its first event, with tick 0 and running status 0.
		this.startOffset = 0L;
		this.trackPositions = new int[trackCount];

		for (int i = 0; i < trackCount; ++i) {
			this.trackPositions[i] = this.trackStarts[i];
		}

		this.trackTicks = new int[trackCount];
		this.runningStatus = new int[trackCount];
	}

	/** Reads the delta time at the reader's position and adds it to the track's tick. */
	public void advanceTrack(int track) {
		int delta = this.reader.readVarInt();
		this.trackTicks[track] += delta;
	}

	/** Saves the reader's position as the track's next event. */
	public void scheduleNext(int track) {
		this.trackPositions[track] = this.reader.position;
	}

	/** The live track whose next event comes first; ties go to the lowest track. */
	public int nextTrack() {
		int count = this.trackPositions.length;
		// Returns -1 when every track has ended, which tells the caller the file is over.
		int best = -1;
		int bestTick = Integer.MAX_VALUE;

		for (int i = 0; i < count; ++i) {
			// Strict less-than keeps the lowest index when ticks are equal.
			if (this.trackPositions[i] >= 0 && this.trackTicks[i] < bestTick) {
				best = i;
				bestTick = this.trackTicks[i];
			}
		}

		return best;
	}

	/**
	 * Reads the data of an event whose status was already read. A channel or system message is
	 * returned as status | data1 << 8 | data2 << 16; a meta event returns 1 at the end of the track
	 * and 0 otherwise, after a tempo change has taken effect from the track's current tick.
	 */
	public int dispatch(int track, int status) {
		if (status == 255) {
			int type = this.reader.readUnsignedByte();
			int length = this.reader.readVarInt();
			// Meta type 47 is end-of-track: its payload is skipped and 1 is returned so the caller
			// can mark the track ended.
			if (type == 47) {
				this.reader.position += length;
				return 1;
			}

			// Meta type 81 sets the tempo as three bytes; the rest of length is skipped below.
			if (type == 81) {
				int tempo = this.reader.readMedium();
				length -= 3;
				// The counter stays continuous at this tick: tick * old + start = tick * new +
				// start'.
				int tick = this.trackTicks[track];
				// Example: at tick 960, going from 500000 to 250000, startOffset grows by 960 *
				// 250000 = 240000000. Then 960 * 250000 + 240000000 = 960 * 500000, so tick 960
				// keeps its time.
				this.startOffset += (long)tick * (this.samplesPerTick - (long)tempo);
				this.samplesPerTick = (long)tempo;
			}

			this.reader.position += length;
			return 0;
		}

		int type = status & 240;
		int dataLength;
		// Note off, note on, key pressure, controller and pitch bend carry two data bytes. Program
		// change and channel pressure carry one.
		if (type == 128 || type == 144 || type == 160 || type == 176 || type == 224) {
			dataLength = 2;
		} else if (type == 192 || type == 208) {
			dataLength = 1;
		} else if (status == 240 || status == 247) {
			int length = this.reader.readVarInt();
			this.reader.position += length;
			dataLength = 0;
		} else if (status == 241 || status == 243) {
			dataLength = 1;
		} else if (status == 242) {
			dataLength = 2;
		} else {
			dataLength = 0;
		}

		// Example: note on 144 with key 60 and velocity 100 returns 144 | 60 << 8 | 100 << 16 =
		// 6569104.
		int event = status;
		if (dataLength >= 1) {
			event |= this.reader.readUnsignedByte() << 8;
		}

		if (dataLength >= 2) {
			event |= this.reader.readUnsignedByte() << 16;
		}

		return event;
	}

	/** True while a file is loaded and not finished. */
	public boolean isRunning() {
		// Turns false only when reader.data is cleared, which load does not do.
		return this.reader.data != null;
	}
}
