package render;

import graphics.Rect;

/**
 * A clip made of rectangles. rects[0] is the used length of the array; each rectangle follows as
 * four ints: left, top, right, bottom, with right and bottom inclusive.
 */
public class ClipRegion {

    public int[] rects;

    /** The region covered by the given rectangles; empty ones are left out. */
    public ClipRegion(Rect... areas) {
        int[] packed = new int[1 + areas.length * 4];
        int used = 1;
        for (Rect area : areas) {
            if (area.width <= 0 || area.height <= 0) {
                continue;
            }
            packed[used] = area.x;
            packed[used + 1] = area.y;
            packed[used + 2] = area.x + area.width - 1;
            packed[used + 3] = area.y + area.height - 1;
            used += 4;
        }
        packed[0] = used;
        this.rects = packed;
    }
}
