package app.scene;

import java.util.ArrayList;
import java.util.BitSet;

/**
 * A program of the synthesizer, cached in MidiSynthesizer.sampleCache under bank plus program.
 * Per key (0..127): the sample decoder, the envelope record, the exclusive group (-1 none), the
 * gain, the pan and the root pitch (pitchValues, 1/256 semitones in the low 15 bits, the sign bit
 * set for a looped sample). regions lists the decoders prepare has made, for the decode workers.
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

	public Instrument(byte[] data) {
		throw new UnsupportedOperationException("TODO audio");
	}

	/**
	 * Makes the decoders of the keys in usedKeys from context; false while a sample it needs is
	 * not available yet.
	 */
	public boolean prepare(RenderContext context, BitSet usedKeys) {
		throw new UnsupportedOperationException("TODO audio");
	}
}
