/*
 * Holds one decoded sample and can convert it in place to another rate. resample replaces data,
 * loop points and rate together, so code holding the old loop indexes must read them again
 * afterwards.
 */
package app.scene;

/**
 * A mono 8-bit sample: signed bytes at sampleRate Hz, with a loop from loopStart to loopEnd (in
 * samples) that runs back and forth when pingPong is set. SoundEffect renders these at 22050 Hz,
 * TrackDecoder decodes them from Vorbis, and SampleVoice plays them. load is the priority pass's
 * running sum of the weights of the sources playing this sample (AudioMixer adds, the tree clear
 * resets it).
 */
@Obfuscation.MemberAlias("bt")
public class PcmSample {

	public byte[] data;

	public int sampleRate;

	public int loopStart;

	public int loopEnd;

	public boolean pingPong;

	public int load;

	/** A sample rendered at 22050 Hz, looping from loopStart to loopEnd. */
	public PcmSample(byte[] data, int loopStart, int loopEnd) {
		// Samples made here keep pingPong at its default false.
		this.sampleRate = 22050;
		this.data = data;
		this.loopStart = loopStart;
		this.loopEnd = loopEnd;
	}

	public PcmSample(int sampleRate, byte[] data, int loopStart, int loopEnd, boolean pingPong) {
		this.sampleRate = sampleRate;
		this.data = data;
		this.loopStart = loopStart;
		this.loopEnd = loopEnd;
		this.pingPong = pingPong;
	}

	/**
	 * Converts the data to the resampler's output rate with its windowed-sinc taps: each input
	 * sample is spread over the 14 taps of its phase, starting at the output index scaleIndex gives
	 * (which already includes the 6-tap centre offset); the loop points move with scaleIndex.
	 */
	public final void resample(AudioResampler resampler) {
		int[][] coefficients = resampler.coefficients;
		// A resampler without coefficients leaves the sample as it is, rate included.
		if (coefficients != null) {
			int up = resampler.upRatio;
			int down = resampler.downRatio;
			byte[] input = this.data;
			// The output count is input * down / up rounded down, plus 14 so the taps of the last
			// inputs stay inside the array. With up 2 and down 1, 1000 inputs give 514 slots. The
			// long casts keep the product from overflowing int.
			int outputLength = (int)((long)input.length * (long)down / (long)up) + 14;
			int[] sums = new int[outputLength];
			int position = 0;
			int phase = 0;

			for (int i = 0; i < input.length; ++i) {
				int value = input[i];
				int[] taps = coefficients[phase];

				for (int tap = 0; tap < 14; ++tap) {
					sums[position + tap] += value * taps[tap];
				}

				// phase stays below up and counts fractional output steps. With up 3 and down 2,
				// inputs use phases 0, 2, 1, 0 at positions 0, 0, 1, 2, so coefficients needs one
				// row per phase.
				phase += down;
				int advance = phase / up;
				position += advance;
				phase -= advance * up;
			}

			byte[] output = new byte[outputLength];

			for (int i = 0; i < outputLength; ++i) {
				// The taps are 16.16 fixed point; round, then clamp to the signed byte range.
				int value = sums[i] + 32768 >> 16;
				// Example: a sum of 236608 (about 3.61 in 16.16) becomes 4 after rounding.
				if (value < -128) {
					output[i] = -128;
				} else if (value > 127) {
					output[i] = 127;
				} else {
					output[i] = (byte)value;
				}
			}

			this.data = output;
			this.loopStart = resampler.scaleIndex(this.loopStart);
			this.loopEnd = resampler.scaleIndex(this.loopEnd);
			// The rate scales by the same ratio as the length: 22050 with up 2 and down 1 becomes
			// 11025.
			this.sampleRate = (int)((long)this.sampleRate * (long)down / (long)up);
		}
	}
}
