package app.scene;

import java.util.ArrayList;

/**
 * Starting and stopping music: the default timings used when tracks are (re)started, and the
 * start and stop entry points that queue the music tasks on SceneLists.requestQueue.
 */
public final class SoundPlayer {

	/** Default delay before a scheduled track starts, in task polls. */
	public static int startDelay;

	/** Default fade-in length, in task polls. */
	public static int fadeInTime;

	/** Default fade-out length, in task polls. */
	public static int fadeOutTime;

	/** Default volume a scheduled track fades in to. */
	public static int targetVolume = 255;

	private SoundPlayer() {
	}

	/** Queues the tasks that start the given FadeStates. */
	public static void schedule(ArrayList tracks, int startDelay, int fadeInTime, int fadeOutTime, int targetVolume, boolean restart) {
		throw new UnsupportedOperationException("TODO audio");
	}

	/** Stops the music. */
	public static void reset(int fadeOutTime, int delay) {
		throw new UnsupportedOperationException("TODO audio");
	}
}
