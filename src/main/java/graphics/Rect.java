/*
 * Keeps an integer rectangle that can be copied, grown to take in points, or cut to its overlap
 * with another; its edges run from x to x + width and from y to y + height.
 */
package graphics;

/**
 * A rectangle with integer position and size; it is empty when width or height is not positive.
 */
public class Rect {

    public int x;
    public int y;
    public int width;
    public int height;

    /** A width by height rectangle at the origin. */
    public Rect(int width, int height) {
        this(0, 0, width, height);
    }

    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** A copy of this rectangle. */
    public Rect getBounds() {
        return new Rect(x, y, width, height);
    }

    /** Grows the rectangle just enough that (px, py) lies on or inside its edges. */
    public void add(int px, int py) {
        // Example: (0, 0, 10, 10) plus point (15, -5) gives x1 0, y1 -5, x2 15, y2 10, so the
        // rectangle becomes (0, -5, 15, 15).
        int x1 = Math.min(x, px);
        int y1 = Math.min(y, py);
        int x2 = Math.max(x + width, px);
        int y2 = Math.max(y + height, py);
        x = x1;
        y = y1;
        width = x2 - x1;
        height = y2 - y1;
    }

    /** The area both rectangles cover; empty (width or height not positive) when they do not meet. */
    public Rect intersection(Rect other) {
        int x1 = Math.max(x, other.x);
        int y1 = Math.max(y, other.y);
        int x2 = Math.min(x + width, other.x + other.width);
        int y2 = Math.min(y + height, other.y + other.height);
        // Disjoint rectangles yield a negative size: (0, 0, 5, 5) with (10, 0, 5, 5) gives x1 10
        // and x2 5, so width -5.
        return new Rect(x1, y1, x2 - x1, y2 - y1);
    }
}
