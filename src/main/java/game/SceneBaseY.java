/*
 * A plain static with no synchronisation; it is 0 until first set.
 */
package game;

/** The tile y of the zone (8x8 tiles) that the following zone updates address. */
public final class SceneBaseY {

    public static int baseY;
}
