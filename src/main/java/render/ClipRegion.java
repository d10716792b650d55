/*
 * Only holds the array; rects is null until assigned.
 */
package render;

/**
 * A clip made of rectangles. rects[0] is the used length of the array; each rectangle follows as
 * four ints: left, top, right, bottom, with right and bottom inclusive.
 */
public class ClipRegion {

    public int[] rects;
}
