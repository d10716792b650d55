/*
 * Builds a colour tag from the gap between a combat level and one's own.
 */
package app.scene;

/** The colour tag put before a combat level in menus, chosen by the level difference. */
public final class LevelText {

    /**
     * The colour tag (ColourTag.colourTag) for a level against one's own: yellow when equal, then
     * in steps to green as it is lower and to red as it is higher. No file holds the colours; these
     * are plain steps of the red (lower) or green (higher) part: a difference of 1-2 gives c0, 3-5
     * gives 80, 6-9 gives 40 and 10 or more gives 00.
     */
    public static String levelColorTag(int level, int ownLevel) {
        int difference = Math.abs(level - ownLevel);
        int part = difference >= 10 ? 0x00 : difference >= 6 ? 0x40 : difference >= 3 ? 0x80 : difference >= 1 ? 0xc0 : 0xff;
        // Worked examples: level 50 against 45 differs by 5, giving part 0x80 and 0xff8000; level
        // 40 against 45 gives 0x80ff00; equal levels give part 0xff and 0xffff00.
        return ColourTag.colourTag(level < ownLevel ? part << 16 | 0x00ff00 : 0xff0000 | part << 8);
    }
}
