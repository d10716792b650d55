/*
 * Checks the sound effect path from decoded bytes to mixed output. A SoundEffect read from the
 * fixture bytes renders to a PcmSample, which an AudioResampler changes in place. The sample is
 * then wrapped in a SampleVoice and mixed through a TimedEventQueue. A second test splices a
 * filter section into the effect bytes and compares the filtered tone's level with the response a
 * zero pair predicts. AudioMixer.globalRate and AudioFlags.enabled are static, so the tests set
 * them and tearDown puts the rate back to 0.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import stubs.AudioData;

public class SoundEffectTest {

	@After
	public void tearDown() {
		// The mixing test sets this shared static rate, and leaving it set would change the rate
		// every later test sees.
		AudioMixer.globalRate = 0;
	}

	/**
	 * The stand-in effect (a 441 Hz sine, 500 ms) renders to 11025 samples at 22050 Hz,
	 * resamples to an 11025 Hz output (half the samples, same pitch) and mixes into the root queue
	 * at the effects volume.
	 */
	@Test
	public void effectRendersResamplesAndMixes() {
		PcmSample raw = new SoundEffect(new ByteReader(AudioData.soundEffect())).toPcmSample();
		assertEquals(22050, raw.sampleRate);
		assertEquals(11025, raw.data.length);
		int[] pcm = AudioFixture.toInts(raw.data);
		// 441 Hz for 0.5 s is 441 * 0.5 = 220.5 cycles, so the measured count must land within 2
		// of that.
		assertEquals(220.5D, AudioFixture.crossings(pcm, 0, pcm.length, 1), 2.0D);

		raw.resample(new AudioResampler(11025));
		assertEquals(11025, raw.sampleRate);
		// 11025 samples halved is 5512.5, and the delta of 14 leaves room for samples gained or
		// lost at the two ends.
		assertEquals(5512, raw.data.length, 14);
		int[] resampled = AudioFixture.toInts(raw.data);
		assertEquals(220.5D, AudioFixture.crossings(resampled, 0, resampled.length, 1), 2.0D);
		// the level is kept: the peak of a full-scale part stays within a step or two
		assertEquals(peak(pcm), peak(resampled), 3);

		// With the output rate equal to the resampled rate, one second of output (11025 ints)
		// holds the whole half-second effect followed by silence.
		AudioMixer.globalRate = 11025;
		AudioFlags.enabled = false;
		TimedEventQueue root = new TimedEventQueue();
		SampleVoice voice = SampleVoice.createWithRate(raw, 127);
		root.addNode(voice);
		int[] out = new int[11025];
		// The output is mixed in blocks of 256, and Math.min trims the last block: 11025 = 43 *
		// 256 + 17, so the final call mixes 17 samples.
		for (int i = 0; i < out.length; i += 256) {
			root.mix(out, i, Math.min(256, out.length - i));
		}

		// Only the first 5512 output samples are measured, since the tone fills just that span.
		assertEquals(220.5D, AudioFixture.crossings(out, 0, 5512, 1), 2.0D);
		// (sample << 8) * (127 << 6) >> 6: a sample of 63 mixes to 63 * 127 * 256
		assertEquals(63 * 127 * 256, peak(out), 3 * 127 * 256);
		// played once: finished and out of the queue
		assertEquals(0.0D, AudioFixture.rms(out, 5550, out.length), 0.0D);
		assertNull(voice.previous);
	}

	/**
	 * A filter of one zero pair on the unit circle at w0 scales a sine at w by
	 * |2cos(w) - 2cos(w0)|: the tone's own frequency notches it out, 5000 Hz leaves 1.69 of it.
	 */
	@Test
	public void filterZerosShapeTheTone() {
		// Levels are measured over samples 1000 to 10000 of the 11025, which keeps both edges of
		// the effect out of the comparison.
		double plain = AudioFixture.rms(AudioFixture.toInts(new SoundEffect(new ByteReader(AudioData.soundEffect())).toPcmSample().data), 1000, 10000);
		double notched = AudioFixture.rms(AudioFixture.toInts(filtered(441).toPcmSample().data), 1000, 10000);
		double shaped = AudioFixture.rms(AudioFixture.toInts(filtered(5000).toPcmSample().data), 1000, 10000);

		// A zero on the tone's own frequency must leave less than 5% of the unfiltered level.
		assertTrue("notched " + notched + " of " + plain, notched < plain * 0.05D);
		// Worked numbers: 2cos(2π·441/22050) is about 1.984 and 2cos(2π·5000/22050) is about
		// 0.291, so the expected ratio is about 1.693.
		double expected = Math.abs(2.0D * Math.cos(2.0D * Math.PI * 441 / 22050) - 2.0D * Math.cos(2.0D * Math.PI * 5000 / 22050));
		assertEquals(expected, shaped / plain, 0.05D);
	}

	/** The stand-in effect with a filter: one zero pair at frequency (radius 1), unit gain. */
	private static SoundEffect filtered(int frequency) {
		byte[] plain = AudioData.soundEffect();
		// the filter byte sits after the envelopes (36), the flags (3), the operators (4) and the
		// timing (6)
		int at = 49;
		// Guards the splice: the byte being replaced must be 0 in the fixture, or the offset of 49
		// no longer points at the filter byte.
		assertEquals(0, plain[at]);
		// The frequency is written high byte first, so 5000 becomes 0x13 then 0x88.
		byte[] filter = {0x10, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, 0,
				(byte) (frequency >> 8), (byte) frequency, (byte) 0xff, (byte) 0xff};
		// One byte is replaced by the ten filter bytes, so the data grows by nine.
		byte[] data = new byte[plain.length + filter.length - 1];
		System.arraycopy(plain, 0, data, 0, at);
		System.arraycopy(filter, 0, data, at, filter.length);
		// Copies everything after the replaced byte, shifted past the inserted filter.
		System.arraycopy(plain, at + 1, data, at + filter.length, plain.length - at - 1);
		return new SoundEffect(new ByteReader(data));
	}

	/**
	 * Returns the largest absolute sample value, or 0 for an empty array.
	 */
	private static int peak(int[] samples) {
		int peak = 0;
		for (int value : samples) {
			peak = Math.max(peak, Math.abs(value));
		}
		return peak;
	}
}
