/*
 * Runs the audio output under Robolectric, whose ShadowAudioTrack reports each buffer written to
 * the device through a listener that appends the bytes to one stream and keeps the last
 * AudioFormat. A TaskRunner holding a DeviceMixer is ticked first with nothing queued, then with a
 * decoded sound effect added to the mixer's root queue. The bytes after the silent prefix are read
 * back as little-endian 16-bit samples to check rate, length, pitch, level and the silence after
 * the effect. Finally a stopped runner must write nothing, and writing resumes once it is
 * unstopped.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import java.io.ByteArrayOutputStream;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import stubs.AudioData;

@RunWith(RobolectricTestRunner.class)
public class DeviceMixerTest {

	/**
	 * The audio callback and the test thread both use this stream, so every access locks on it.
	 */
	private final ByteArrayOutputStream written = new ByteArrayOutputStream();

	private AudioFormat format;

	private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, audioFormat) -> {
		synchronized (written) {
			format = audioFormat;
			written.write(data, 0, data.length);
		}
	};

	@After
	public void tearDown() {
		// Removed after each test so a later test's audio is not appended here.
		ShadowAudioTrack.removeAudioDataListener(listener);
	}

	/**
	 * The output set up at 22050 Hz mono, ticked by the task runner, hands the device 16-bit
	 * little-endian PCM at that rate: the effect at the effects volume (a sample of 63 at volume
	 * 127 is 63 * 127 in 16 bits), at its pitch, then silence; a paused runner writes nothing.
	 */
	@Test
	public void deviceReceivesSixteenBitPcmAtTheSetRate() throws Exception {
		ShadowAudioTrack.addAudioDataListener(listener);
		AudioProvider.init(22050, false);
		DeviceMixer mixer = new DeviceMixer();
		mixer.scratchBuffer = new int[256];
		mixer.offset = AudioProvider.LATENCY;
		TimedEventQueue root = new TimedEventQueue();
		mixer.setActiveNode(root);
		TaskRunner runner = new TaskRunner();
		runner.tasks[0] = mixer;

		// One tick before any voice is added: what it writes is the silent prefix, counted in
		// before and skipped when decoding.
		runner.run();
		int before = size();
		assertTrue(before > 0);
		PcmSample raw = new SoundEffect(new ByteReader(AudioData.soundEffect())).toPcmSample();
		raw.resample(SpriteSettings.resampler);
		root.addNode(SampleVoice.createWithRate(raw, 127));
		// Ticks for 0.8 s of wall time, sleeping 5 ms between ticks.
		long end = System.currentTimeMillis() + 800L;
		while (System.currentTimeMillis() < end) {
			runner.run();
			Thread.sleep(5L);
		}

		assertEquals(22050, format.getSampleRate());
		assertEquals(1, format.getChannelCount());
		assertEquals(AudioFormat.ENCODING_PCM_16BIT, format.getEncoding());
		int[] pcm;
		synchronized (written) {
			byte[] bytes = written.toByteArray();
			// Only the samples after the prefix: total bytes / 2 minus before / 2.
			pcm = new int[bytes.length / 2 - before / 2];
			for (int i = 0; i < pcm.length; ++i) {
				int at = before + i * 2;
				// Low byte masked to 0..255, high byte shifted with its sign; e.g. bytes 0x01,
				// 0xFF give 0xFF01, which the short cast reads as -255.
				pcm[i] = (short) (bytes[at] & 255 | bytes[at + 1] << 8);
			}
		}
		// about 0.8 s written, as the device plays it
		assertEquals(0.8D * 22050, pcm.length, 0.25D * 22050);
		// The effect's pitch, as a count of crossings over the first 11025 samples (half a
		// second), within 2.
		assertEquals(220.5D, AudioFixture.crossings(pcm, 0, 11025, 1), 2.0D);
		int peak = 0;
		for (int i = 0; i < 11025; ++i) {
			peak = Math.max(peak, Math.abs(pcm[i]));
		}
		// Peak 63 * 127 = 8001, within 3 * 127 = 381.
		assertEquals(63 * 127, peak, 3 * 127);
		// From sample 11100 to the end the output is exactly silent: the effect has ended.
		assertEquals(0.0D, AudioFixture.rms(pcm, 11100, pcm.length), 0.0D);

		// While stopped, 100 ms of ticks must leave the written size at paused.
		runner.stopped = true;
		int paused = size();
		end = System.currentTimeMillis() + 100L;
		while (System.currentTimeMillis() < end) {
			runner.run();
			Thread.sleep(5L);
		}
		assertEquals(paused, size());
		runner.stopped = false;
		runner.run();
		assertTrue(size() > paused);
		mixer.reset();
	}

	private int size() {
		synchronized (written) {
			return written.size();
		}
	}
}
