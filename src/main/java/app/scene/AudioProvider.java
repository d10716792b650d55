/*
 * Configures sound output and creates device mixers. init must run first, because it sets the
 * global rate and the stereo flag that create reads when it sizes each mixer's buffer. The first
 * create also builds the shared TaskRunner and a one-thread scheduler that runs it every 10 ms;
 * later calls only fill a slot. startSound joins these steps at start-up and hangs a root queue
 * with two drum-ready synthesizers under the mixer in slot 0.
 */
package app.scene;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Makes the sound output (AudioMixer.holder): the output rate and stereo flag, the mixers it
 * hands out (DeviceMixer, each in a slot of the shared TaskRunner), and the executor that ticks
 * them every 10 ms.
 */
@Obfuscation.MemberAlias("bq")
public final class AudioProvider {

	/** Output rate used by the client. */
	public static final int RATE = 22050;

	/** Frames kept queued in the device beyond the measured lag (about 23 ms at 22050 Hz). */
	public static final int LATENCY = 512;

	public AudioProvider() {
	}

	/**
	 * Sets the one output rate (AudioMixer.globalRate), the stereo flag and the resampler that
	 * takes 22050 Hz sound effects to that rate.
	 */
	public static void init(int rate, boolean stereo) {
		AudioMixer.globalRate = rate;
		AudioFlags.enabled = stereo;
		SpriteSettings.resampler = new AudioResampler(rate);
	}

	/** A mixer writing to the device, ticked in the given slot (0 or 1) of the task runner. */
	public AudioMixer create(int slot) {
		DeviceMixer mixer = new DeviceMixer();
		// One 256-frame block: 256 ints in mono, or 512 in stereo for the interleaved pairs.
		mixer.scratchBuffer = new int[(AudioFlags.enabled ? 2 : 1) * 256];
		mixer.offset = LATENCY;
		// Locking the class makes the null check and the setup one step, so two first calls cannot
		// build two runners and two executors.
		synchronized (AudioProvider.class) {
			if (DelayFadeTask.taskQueue == null) {
				DelayFadeTask.taskQueue = new TaskRunner();
				SoundExecutor.executor = Executors.newScheduledThreadPool(1, runnable -> {
					Thread thread = new Thread(runnable, "Sound");
					// A daemon thread does not keep the JVM alive at exit.
					thread.setDaemon(true);
					thread.setPriority(Thread.MAX_PRIORITY);
					return thread;
				});
				// The first run is immediate, then one every 10 ms; a run that takes too long
				// delays the next one instead of overlapping it.
				SoundExecutor.executor.scheduleAtFixedRate(DelayFadeTask.taskQueue, 0L, 10L, TimeUnit.MILLISECONDS);
			}

			// Calling create again for a slot that is in use replaces the mixer ticked there.
			DelayFadeTask.taskQueue.tasks[slot] = mixer;
		}

		return mixer;
	}

	/**
	 * Starts sound at the client's start: the output at RATE in mono, its root queue
	 * (FireEffect.engine) for sound effects and area sounds, and two synthesizers for music (two,
	 * so that songs can cross-fade) with channel 9 on the drum bank.
	 */
	public static void startSound() {
		init(RATE, false);
		TimedEventQueue root = createRoot();
		AudioMixer mixer = AudioMixer.holder.create(0);
		mixer.setActiveNode(root);
		SpanRenderer.mixer = mixer;
	}

	/** The root queue (FireEffect.engine) with the two music synthesizers (SceneLists.pendingNodes). */
	public static TimedEventQueue createRoot() {
		TimedEventQueue root = new TimedEventQueue();
		// The list is replaced on each call, so synthesizers from an earlier call leave it.
		SceneLists.pendingNodes = new ArrayList();
		for (int i = 0; i < 2; ++i) {
			MidiSynthesizer synth = new MidiSynthesizer();
			synth.setDrumDefaults();
			SceneLists.pendingNodes.add(synth);
			root.addNode(synth);
		}

		FireEffect.engine = root;
		return root;
	}
}
