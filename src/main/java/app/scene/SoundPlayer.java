/*
 * Drives music and sound effects once per client cycle. schedule and reset only rebuild
 * SceneLists.requestQueue with task objects. processRequests then works through that queue from
 * the front, so each task runs only after the ones ahead of it report ready. SceneLists.tempListA
 * holds the tracks that own synthesizers, with the song heard now at index 0, while freeNodes
 * receives the tracks waiting to be set up. playQueuedSounds separately drains the ClientState2
 * sound-effect arrays and keeps them packed by shifting entries down.
 */
package app.scene;

import java.util.ArrayList;

/**
 * Starting and stopping music: the default timings used when tracks are (re)started, and the
 * start and stop entry points that queue the music tasks on SceneLists.requestQueue.
 */
public final class SoundPlayer {

	/** Default delay before a scheduled track starts, in task polls. */
	public static int startDelay;

	/** Default fade-in length, in task polls (one poll a client cycle). */
	public static int fadeInTime = 25;

	/** Default fade-out length, in task polls. */
	public static int fadeOutTime = 25;

	/** The song archive's group of the title music (the song archive gives no names to go by). */
	public static final int TITLE_SONG = 0;

	/** Default volume a scheduled track fades in to. */
	public static int targetVolume = 255;

	private SoundPlayer() {
	}

	/**
	 * Queues the tasks that start the given FadeStates: a synthesizer is chosen for each
	 * (ChannelDispatchTask), its song and instruments are loaded (PatchLoadTask), then it starts,
	 * after startDelay polls, fading in over fadeInTime polls to its own targetVolume (targetVolume
	 * where it has none) while the song heard until then fades out over fadeOutTime polls and is
	 * stopped. Without restart, a song that is already playing is left as it is.
	 */
	public static void schedule(ArrayList tracks, int startDelay, int fadeInTime, int fadeOutTime, int targetVolume, boolean restart) {
		if (tracks.isEmpty()) {
			return;
		}

		FadeState first = (FadeState)tracks.get(0);
		// Only the first requested track is compared, and only against tempListA[0]; a different
		// file in the same group still reschedules.
		if (!restart && !SceneLists.tempListA.isEmpty()) {
			FadeState playing = (FadeState)SceneLists.tempListA.get(0);
			if (playing != null && playing != first && playing.started && playing.synth != null && playing.synth.isReady() && playing.archive == first.archive && playing.groupId == first.groupId && playing.fileId == first.fileId) {
				return;
			}
		}

		// Pending tasks and tracks from an earlier call are dropped, so a new schedule replaces
		// the old one instead of queueing behind it.
		SceneLists.requestQueue.clear();
		SceneLists.freeNodes.clear();
		// Only the song heard now is kept to fade out; any other (a fade cut short, or a track
		// being scheduled again) stops at once.
		for (int i = SceneLists.tempListA.size() - 1; i >= 0; --i) {
			// Walking from the end keeps the indices of unvisited entries valid while entries are
			// removed.
			FadeState state = (FadeState)SceneLists.tempListA.get(i);
			if (i > 0 || state == null || tracks.contains(state)) {
				stop(state);
				SceneLists.tempListA.remove(i);
			}
		}

		for (Object track : tracks) {
			FadeState state = (FadeState)track;
			// Only a target of 0 or less is replaced by the default passed in, so a track can
			// carry its own volume.
			if (state.targetVolume <= 0) {
				state.targetVolume = targetVolume;
			}

			// Resetting these flags lets StartTask pick the track up as not yet started, even when
			// the same FadeState was used before.
			state.volume = 0.0F;
			state.loaded = false;
			state.started = false;
			state.finished = false;
			state.data = null;
			state.listener = null;
			SceneLists.freeNodes.add(state);
		}

		// Order matters because tasks run front to back. StartTask only starts tracks that have a
		// synth and are loaded, which the two tasks before it provide.
		SceneLists.requestQueue.add(new ChannelDispatchTask());
		SceneLists.requestQueue.add(new PatchLoadTask(SceneLists.frameCacheA, SceneLists.frameCacheB, RegionType.soundArchive));
		SceneLists.requestQueue.add(new StartTask(startDelay, fadeInTime, fadeOutTime));
	}

	/** Stops the music: it fades out over fadeOutTime polls after delay polls, then stops. */
	public static void reset(int fadeOutTime, int delay) {
		SceneLists.requestQueue.clear();
		SceneLists.freeNodes.clear();
		// With nothing playing there is nothing to fade; the emptied queue still cancels any
		// pending schedule.
		if (SceneLists.tempListA.isEmpty()) {
			return;
		}

		SceneLists.requestQueue.add(new DelayFadeTask(new FadeOutTask(null, fadeOutTime), delay));
		// The track count is taken now, when reset is called, not when StopTask runs.
		SceneLists.requestQueue.add(new StopTask(SceneLists.tempListA.size()));
	}

	/**
	 * Plays a song (file of a group of the song archive) at the music volume: it becomes the one
	 * wanted song (SceneLists.tempListB, which a volume change restarts) and, unless the music is
	 * off, is scheduled with the default timings.
	 */
	public static void playSong(Archive archive, int group, int file, int volume, boolean restart) {
		FadeState state = new FadeState();
		state.archive = archive;
		state.groupId = group;
		state.fileId = file;
		state.targetVolume = volume;
		// tempListB holds exactly this one track afterwards, even when volume is 0 and nothing is
		// scheduled.
		SceneLists.tempListB.clear();
		SceneLists.tempListB.add(state);
		if (volume > 0) {
			ArrayList tracks = new ArrayList();
			tracks.add(state);
			// Because volume is positive here, the track keeps volume as its target and the static
			// targetVolume default does not apply to it.
			schedule(tracks, startDelay, fadeInTime, fadeOutTime, targetVolume, restart);
		}
	}

	/** Starts the title music once (ClientState2.musicPlaying), from the song archive. */
	public static void startTitleMusic() {
		if (!ClientState2.musicPlaying && ValueType.handler != null && FireEffect.engine != null) {
			// The flag is set before playSong, so later calls do nothing even if the song never
			// loads.
			ClientState2.musicPlaying = true;
			playSong(ValueType.handler, TITLE_SONG, 0, Mixer.settings.level, false);
		}
	}

	/**
	 * Runs the music tasks (SceneLists.requestQueue) in order, once a client cycle: the first task
	 * is polled, and when it is ready it gives way to the task chained behind it (its parent) or
	 * leaves the queue, and the next is polled at once. A failed task is reported and dropped.
	 */
	public static void processRequests() {
		// At most 16 queue steps run per call; a longer chain of ready tasks continues on the next
		// call.
		for (int polls = 0; polls < 16 && !SceneLists.requestQueue.isEmpty(); ++polls) {
			Task task = (Task)SceneLists.requestQueue.get(0);
			boolean ready;
			try {
				// A task already marked finished counts as ready without being polled again.
				ready = task.finished || task.isReady();
			} catch (Exception e) {
				task.fail(String.valueOf(e));
				ready = true;
			}

			// The exception text went to fail; this errorMessage check is what reports and drops a
			// failed task, whether or not it threw.
			if (task.errorMessage != null) {
				ErrorReporter.report(task.describeError(), null);
				SceneLists.requestQueue.remove(0);
				continue;
			}

			if (!ready) {
				// A task that is not ready blocks everything behind it until the next call.
				return;
			}

			if (task.parent != null) {
				// The chained task takes the front slot, so it runs ahead of everything queued
				// after the current task.
				SceneLists.requestQueue.set(0, task.parent);
			} else {
				SceneLists.requestQueue.remove(0);
			}
		}
	}

	/**
	 * Plays the queued sound effects (ClientState2.queuedSound*) whose delay has run out, one
	 * client cycle a delay step: at the effects volume, or, for a sound placed on a tile (tile x
	 * << 16 | tile y << 8 | radius), at the area volume falling off to nothing at radius tiles from
	 * the local player. loops is the number of plays. A sound whose data is not loaded yet waits.
	 */
	public static void playQueuedSounds() {
		int index = 0;
		// index advances only past entries that stay queued. When an entry is played, later
		// entries shift into its slot, so the same index is examined again. An entry whose volume
		// works out to 0 is still removed.
		while (index < ClientState2.queuedSoundCount) {
			if (ClientState2.queuedSoundDelays[index] > 0) {
				--ClientState2.queuedSoundDelays[index];
				++index;
				continue;
			}

			SoundEffect effect = ClientState2.queuedSounds[index];
			if (effect == null) {
				// If loading fails, the entry stays queued with delay 0 and is retried on every
				// call.
				effect = SoundEffect.load(RegionType.soundArchive, ClientState2.queuedSoundIds[index], 0);
				if (effect == null) {
					++index;
					continue;
				}

				ClientState2.queuedSounds[index] = effect;
				// The effect's leading silence, in whole 20 ms client cycles, is cut off it
				// (SoundEffect.trimSilence) and waited out in the queue instead; this cycle is
				// the first of them.
				int silence = effect.trimSilence();
				if (silence > 0) {
					// Example: trimSilence returns 3 and the delay becomes 2, so the sound plays
					// on the fourth call. Because the effect is stored now, trimming runs only
					// once per entry.
					ClientState2.queuedSoundDelays[index] = silence - 1;
					++index;
					continue;
				}
			}

			int location = ClientState2.queuedSoundLocations[index];
			int volume;
			if (location == 0) {
				volume = Mixer.settings.effectVolume;
			} else {
				int radius = location & 255;
				Navigator player = CombatLevels.localPlayer;
				int distance = 0;
				// With no local player, distance stays 0 and the sound plays at full area volume.
				if (player != null) {
					// Positions use 128 units per tile with 64 at a tile's centre: x = 320 gives
					// (320 - 64) / 128 = 2.
					int dx = Math.abs((location >> 16 & 255) - (player.x - 64) / 128);
					int dy = Math.abs((location >> 8 & 255) - (player.y - 64) / 128);
					distance = Math.max(dx, dy);
				}

				// Example: radius 5, distance 2 and areaVolume 200 give 200 * 3 / 5 = 120. A
				// radius of 0 always gives 0, because distance is never negative.
				volume = distance >= radius ? 0 : Mixer.settings.areaVolume * (radius - distance) / radius;
			}

			if (volume > 0 && FireEffect.engine != null) {
				PcmSample raw = effect.toPcmSample();
				raw.resample(SpriteSettings.resampler);
				SampleVoice voice = SampleVoice.createWithRate(raw, volume);
				if (voice != null) {
					int loops = ClientState2.queuedSoundLoops[index];
					// loops counts total plays, while the voice counts repeats after the first:
					// loops 3 sets 2, and 0 or 1 both set 0.
					voice.setLoopCount(loops > 1 ? loops - 1 : 0);
					FireEffect.engine.addNode(voice);
				}
			}

			// All five parallel arrays shift together to stay aligned; the last old slot keeps a
			// stale copy, which the reduced count excludes.
			--ClientState2.queuedSoundCount;
			for (int i = index; i < ClientState2.queuedSoundCount; ++i) {
				ClientState2.queuedSoundIds[i] = ClientState2.queuedSoundIds[i + 1];
				ClientState2.queuedSoundLoops[i] = ClientState2.queuedSoundLoops[i + 1];
				ClientState2.queuedSoundDelays[i] = ClientState2.queuedSoundDelays[i + 1];
				ClientState2.queuedSounds[i] = ClientState2.queuedSounds[i + 1];
				ClientState2.queuedSoundLocations[i] = ClientState2.queuedSoundLocations[i + 1];
			}
		}
	}

	/** Stops a track's synthesizer and gives it back for another track. */
	static void stop(FadeState state) {
		if (state != null) {
			MidiSynthesizer synth = state.synth;
			if (synth != null) {
				synth.clearState();
				synth.setVolume(0);
				// sustainState is decremented only while positive, so it never goes below zero.
				if (synth.sustainState > 0) {
					--synth.sustainState;
				}
			}

			// With synth cleared, StartTask skips this track, and schedule's already-playing check
			// can no longer match it.
			state.synth = null;
			state.active = false;
			state.finished = true;
		}
	}

	/**
	 * Starts the loaded tracks that have not started: the song from its start, looping, at volume
	 * 0 when it fades in; then queues the cross-fade from the song heard before (if any) and the
	 * stop of that song.
	 */
	static final class StartTask extends Task {

		final int startDelay;

		final int fadeInTime;

		final int fadeOutTime;

		StartTask(int startDelay, int fadeInTime, int fadeOutTime) {
			super(null);
			this.startDelay = startDelay;
			this.fadeInTime = fadeInTime;
			this.fadeOutTime = fadeOutTime;
			this.errorCode = "StartSongTask";
		}

		@Override
		public boolean isReady() {
			// firstNew is the list position of the first track started in this poll; any tracks
			// before it are older songs that must fade out.
			int firstNew = -1;
			for (int i = 0; i < SceneLists.tempListA.size(); ++i) {
				FadeState state = (FadeState)SceneLists.tempListA.get(i);
				if (state == null || state.started || state.synth == null || !state.loaded) {
					continue;
				}

				if (firstNew < 0) {
					firstNew = i;
				}

				// With a fade-in the track starts silent; with fadeInTime 0 it starts straight at
				// its targetVolume.
				state.volume = this.fadeInTime > 0 ? 0.0F : (float)state.targetVolume;
				state.synth.setVolume((int)state.volume);
				state.synth.seek(state.data, true);
				state.started = true;
			}

			// With no newly loaded track there is nothing to start or fade, and the task just
			// ends.
			if (firstNew < 0) {
				return true;
			}

			ArrayList fades = new ArrayList();
			fades.add(new DelayFadeTask(new FadeInTask(firstNew, false, this.fadeInTime), this.startDelay));
			if (firstNew > 0) {
				fades.add(new FadeOutTask(null, this.fadeOutTime));
			}

			// This task sits at index 0 while it is polled, so inserting at 1 and 2 puts the fades
			// directly behind it. Once it returns true it leaves the queue, and the fades come to
			// the front.
			SceneLists.requestQueue.add(1, new SequenceTask(fades));
			if (firstNew > 0) {
				// Stops exactly the tracks in front of the first new one; for example, firstNew 1
				// stops only the song heard before.
				SceneLists.requestQueue.add(2, new StopTask(firstNew));
			}

			return true;
		}
	}

	/** Stops the first count tracks (the songs faded out) and drops them from the list. */
	static final class StopTask extends Task {

		final int count;

		StopTask(int count) {
			super(null);
			this.count = count;
			this.errorCode = "StopSongTask";
		}

		@Override
		public boolean isReady() {
			// Tracks are always removed from the front, so count covers the oldest ones; the loop
			// ends early if the list runs out.
			for (int i = 0; i < this.count && !SceneLists.tempListA.isEmpty(); ++i) {
				stop((FadeState)SceneLists.tempListA.remove(0));
			}

			return true;
		}
	}
}
