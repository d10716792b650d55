/*
 * A plain static with no synchronisation; it is 0 until first set.
 */
package game;

/** The tile x of the zone (8x8 tiles) that the following zone updates address. */
public final class SceneBaseX {

    public static int offsetX;
}
