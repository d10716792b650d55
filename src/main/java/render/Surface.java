/*
 * Holds a size and the union of drawn regions; addDirtyRegion grows dirtyBounds by each new
 * region's two corners.
 */
package render;

import graphics.Rect;

/**
 * A width by height area that can be drawn on; it collects the bounds of what was drawn.
 */
public abstract class Surface {

    public int width;
    public int height;
    /** The bounds of every region marked dirty so far, or null when none was. */
    public Rect dirtyBounds;

    protected Surface(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Marks region as drawn; empty regions are ignored. */
    public void addDirtyRegion(Rect region) {
        if (region == null || region.width <= 0 || region.height <= 0) {
            return;
        }
        if (dirtyBounds == null) {
            // A copy, so changing region later does not move the bounds.
            dirtyBounds = region.getBounds();
            return;
        }
        // Example: bounds (0, 0, 10, 10) and region (20, 5, 5, 5) add (20, 5) then (25, 10),
        // giving (0, 0, 25, 10).
        dirtyBounds.add(region.x, region.y);
        dirtyBounds.add(region.x + region.width, region.y + region.height);
    }
}
