/*
 * Describes one location's area sound: the bounds and range in fine units (128 per tile), the
 * sounds, and the voices playing them. TileDecorator.decorate fills each one and appends it to
 * sharedBuffer.
 */
package app.scene;

/**
 * An area sound emitter of a location: its plane and bounds (fine units), the looping sound and
 * the random one-shot sounds with their delay range, and the voices playing them. GameLoop
 * adjusts them by the local player's distance each frame; all of them live in sharedBuffer.
 */
public final class UserList2 extends CacheNode {

    public static LinkedNodeList sharedBuffer = new LinkedNodeList();

    public int plane;
    public int minX;
    public int minY;
    public int maxX;
    public int maxY;
    public int range;
    /**
     * -1 means the location has no looping sound.
     */
    public int soundId = -1;
    public int[] soundIds;
    public int delay;
    /**
     * minDelay and maxDelay bound the one-shot delay, in client cycles.
     */
    public int minDelay;
    public int maxDelay;
    public SampleVoice voice;
    public SampleVoice randomVoice;

    public UserList2() {
    }
}
