/*
 * Decodes one instrument's bytes into per-key tables at construction time. Callers then fetch
 * sample decoders lazily through prepare, which they can call again until it reports true. Keys of
 * one region share a single envelope record object, so a change to that record affects the whole
 * region.
 */
package app.scene;

import java.util.ArrayList;
import java.util.BitSet;

/**
 * A program of the synthesizer, cached in MidiSynthesizer.sampleCache under bank plus program.
 * Per key (0..127): the sample decoder, the envelope record, the exclusive group (-1 none), the
 * gain, the pan and the root pitch (pitchValues, 1/256 semitones in the low 15 bits, the sign bit
 * set for a looped sample). regions lists the decoders prepare has made, for the decode workers.
 *
 * The byte format is not given by the callers; this is the plainest one that fills these fields
 * (big-endian, as ByteReader reads): a byte gainScale, a byte region count, then per region of
 * keys sharing one sample: first key, last key (inclusive), source (0 sound-effect archive, 1
 * Vorbis archive; the sample is file 0 of that group), a short sample group, a short pitch (root
 * in 1/256 semitones, bit 15 set for a looped sample), keyGain, pan (0..127, 64 centre) and a
 * signed exclusive group (-1 none); then the envelope record: a count and that many (time, level)
 * byte pairs of the attack envelope (payload, none when 0), the same for the release envelope
 * (header), and the bytes offsetX (decay), sizeY (decay key scaling), offsetY (attack key
 * scaling), sizeX (release key scaling), flags (vibrato rate), scale (vibrato depth) and count
 * (vibrato delay).
 */
public final class Instrument extends CacheNode {

	public TrackDecoder[] keyRegions = new TrackDecoder[128];

	public ResourceRecord[] records = new ResourceRecord[128];

	public int[] groupIds = new int[128];

	public int[] keyGain = new int[128];

	public int gainScale;

	public byte[] panValues = new byte[128];

	public short[] pitchValues = new short[128];

	public ArrayList<TrackDecoder> regions = new ArrayList<>();

	/** Per key the sample to play: source << 16 | sample group, -1 for a silent key. */
	public int[] sampleIds = new int[128];

	public Instrument(byte[] data) {
		ByteReader reader = new ByteReader(data);
		this.gainScale = reader.readUnsignedByte();
		int regionCount = reader.readUnsignedByte();

		// Every key starts silent with no exclusive group, so keys that no region covers stay -1
		// in both tables.
		for (int key = 0; key < 128; ++key) {
			this.sampleIds[key] = -1;
			this.groupIds[key] = -1;
		}

		for (int region = 0; region < regionCount; ++region) {
			int firstKey = reader.readUnsignedByte();
			int lastKey = reader.readUnsignedByte();
			int source = reader.readUnsignedByte();
			int sample = reader.readUnsignedShort();
			// The cast keeps all 16 bits: a stored value of 32768 or more becomes negative, which
			// is how bit 15 shows up as the sign.
			short pitch = (short)reader.readUnsignedShort();
			int gain = reader.readUnsignedByte();
			// Pan is read unsigned and narrowed to a byte, so the values 0 to 127 survive
			// unchanged.
			byte pan = (byte)reader.readUnsignedByte();
			// Read signed, so a stored 255 gives the -1 that marks no group.
			int group = reader.readByte();
			ResourceRecord record = new ResourceRecord();
			record.payload = readEnvelope(reader);
			record.header = readEnvelope(reader);
			record.offsetX = reader.readUnsignedByte();
			record.sizeY = reader.readUnsignedByte();
			record.offsetY = reader.readUnsignedByte();
			record.sizeX = reader.readUnsignedByte();
			record.flags = reader.readUnsignedByte();
			record.scale = reader.readUnsignedByte();
			record.count = reader.readUnsignedByte();

			// A region covers firstKey to lastKey inclusive and stops at key 127. A lastKey below
			// firstKey sets nothing, and a later region overwrites keys that an earlier one set.
			for (int key = firstKey; key <= lastKey && key < 128; ++key) {
				// For source 1 and sample 300 this stores 65536 + 300 = 65836, which prepare
				// splits back with >> 16 and & 65535.
				this.sampleIds[key] = source << 16 | sample;
				this.pitchValues[key] = pitch;
				this.keyGain[key] = gain;
				this.panValues[key] = pan;
				this.groupIds[key] = group;
				this.records[key] = record;
			}
		}

		// Keys without a region still get a record, as the note-on reads it for any key.
		ResourceRecord empty = new ResourceRecord();
		for (int key = 0; key < 128; ++key) {
			if (this.records[key] == null) {
				this.records[key] = empty;
			}
		}
	}

	/** A count and that many (time, level) pairs; null for none. */
	private static byte[] readEnvelope(ByteReader reader) {
		int count = reader.readUnsignedByte();
		if (count == 0) {
			return null;
		}

		// Two bytes per point: a count of 3 reads six bytes.
		byte[] points = new byte[count * 2];
		reader.readBytes(points, points.length);
		return points;
	}

	/**
	 * Makes the decoders of the keys in usedKeys from context; false while a sample it needs is
	 * not available yet.
	 */
	public boolean prepare(RenderContext context, BitSet usedKeys) {
		boolean ready = true;

		// nextSetBit walks keys in ascending order, so the loop ends at the first key of 128 or
		// more as well as at the end of the set.
		for (int key = usedKeys.nextSetBit(0); key >= 0 && key < 128; key = usedKeys.nextSetBit(key + 1)) {
			int sampleId = this.sampleIds[key];
			// Silent keys and keys that already hold a decoder are skipped, so repeated calls only
			// retry the keys still missing.
			if (sampleId < 0 || this.keyRegions[key] != null) {
				continue;
			}

			TrackDecoder decoder = context.getDecoder(sampleId >> 16, sampleId & 65535);
			if (decoder == null) {
				// The loop carries on after a miss, so one call asks context for every missing
				// sample instead of stopping at the first.
				ready = false;
			} else {
				this.keyRegions[key] = decoder;
				// One decoder can serve many keys; the contains check keeps it in regions only
				// once.
				if (!this.regions.contains(decoder)) {
					this.regions.add(decoder);
				}
			}
		}

		return ready;
	}
}
