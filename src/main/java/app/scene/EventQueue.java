package app.scene;

/**
 * Queues a sound effect while the effects volume is non-zero, up to 50 entries.
 */
public final class EventQueue {

	/**
	 * The event is dropped when the effects volume is 0, src is 0, or 50 events are already queued.
	 * Each stored entry gets a null object and a 0 flag.
	 */
	public static void enqueue(int eventType, int src, int data) {
		if (Mixer.settings.effectVolume != 0 && src != 0 && ClientState2.queuedSoundCount < 50) {
			ClientState2.queuedSoundIds[ClientState2.queuedSoundCount] = eventType;
			ClientState2.queuedSoundLoops[ClientState2.queuedSoundCount] = src;
			ClientState2.queuedSoundDelays[ClientState2.queuedSoundCount] = data;
			ClientState2.queuedSounds[ClientState2.queuedSoundCount] = null;
			ClientState2.queuedSoundLocations[ClientState2.queuedSoundCount] = 0;
			ClientState2.queuedSoundCount++;
		}
	}

}
