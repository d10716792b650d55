/*
 * A plain static with no synchronisation; it is 0 until assigned.
 */
package game;

/** The angle (0..2047) that WavLoadThreadFactory.unwrapAngle unwraps other angles around. */
public final class AngleConfig {

    public static int center;
}
