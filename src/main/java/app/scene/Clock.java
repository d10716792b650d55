/*
 * Two statics, kept between reads, that a time source which never runs backwards updates together.
 */
package app.scene;

/** State of the monotonic clock (ActorModel.monotonicTimeMillis): the last time read and the offset added after the system clock went back. */
public final class Clock {

    public static long lastTime;
    public static long offset;

    private Clock() {
    }
}
