/*
 * Holds one static executor shared by sound output; the field is null until some caller assigns
 * it.
 */
package app.scene;

import java.util.concurrent.ScheduledExecutorService;

/**
 * The shared executor that runs the sound output's TaskRunner (DelayFadeTask.taskQueue) at a
 * fixed rate; AudioMixer.release shuts it down once no mixer is left.
 */
public final class SoundExecutor {

	public static ScheduledExecutorService executor;

	private SoundExecutor() {
	}
}
