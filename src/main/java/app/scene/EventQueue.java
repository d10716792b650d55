package app.scene;

/**
 * Queues an event entry while the level setting is non-zero, up to 50 entries.
 */
public final class EventQueue {

	/**
	 * The event is dropped when the level setting is 0, src is 0, or 50 events are already queued.
	 * Each stored entry gets a null object and a 0 flag.
	 */
	public static void enqueue(int eventType, int src, int data) {
		if (LevelTracker.defaults.level != 0 && src != 0 && ClientState2.eventCount < 50) {
			ClientState2.eventTypes[ClientState2.eventCount] = eventType;
			ClientState2.eventSources[ClientState2.eventCount] = src;
			ClientState2.eventData[ClientState2.eventCount] = data;
			ClientState2.eventObjects[ClientState2.eventCount] = null;
			ClientState2.eventFlags[ClientState2.eventCount] = 0;
			ClientState2.eventCount++;
		}
	}

}
