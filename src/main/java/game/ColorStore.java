/*
 * Null until assigned. The array is shared, so every reader sees each write.
 */
package game;

/** The colour table ColorPalette fills (2000 entries). */
public final class ColorStore {

    public static int[] colors;
}
