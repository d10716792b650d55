/*
 * Builds one-group memory archives holding AudioData's sound effect and instrument, and measures
 * PCM sample arrays: rising zero crossings, root mean square, and bytes widened to ints.
 */
package app.scene;

import stubs.AudioData;

/** Test helper for the sound tests: the stand-in's sound data in memory archives, and PCM measures. */
final class AudioFixture {

	private AudioFixture() {
	}

	static MemoryArchive effects() {
		return new MemoryArchive(1).put(AudioData.EFFECT_ID, 0, AudioData.soundEffect());
	}

	static MemoryArchive instruments() {
		return new MemoryArchive(1).put(AudioData.PROGRAM, 0, AudioData.instrument());
	}

	/** Rising zero crossings (negative to non-negative) in samples[from..to) with the given stride. */
	static int crossings(int[] samples, int from, int to, int stride) {
		int count = 0;
		// Starting at from + stride keeps i - stride within the range; for example {-1, 2, -3, 4}
		// with stride 1 counts 2 crossings.
		for (int i = from + stride; i < to; i += stride) {
			if (samples[i - stride] < 0 && samples[i] >= 0) {
				++count;
			}
		}
		return count;
	}

	static double rms(int[] samples, int from, int to) {
		double sum = 0.0D;
		for (int i = from; i < to; ++i) {
			sum += (double) samples[i] * samples[i];
		}
		// When from equals to, this is 0.0 divided by 0, which gives NaN.
		return Math.sqrt(sum / (to - from));
	}

	static int[] toInts(byte[] data) {
		int[] samples = new int[data.length];
		for (int i = 0; i < data.length; ++i) {
			// Each byte is sign-extended, so 0xff becomes -1.
			samples[i] = data[i];
		}
		return samples;
	}
}
