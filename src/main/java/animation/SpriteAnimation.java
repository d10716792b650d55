/*
 * Combines several part animations into one by merging their bounds. The constructor folds each
 * part's Bounds into one stored Bounds, getBounds hands out clones of it, and getFrameBounds
 * merges the parts' frame boxes on every call. frameCount counts the parts, not the frames array.
 * getTitle returns the constructor's first argument, while name holds the second.
 */
package animation;

import geometry.Box;
import geometry.BoxShape;

public final class SpriteAnimation extends Animation {
    public int frameCount;
    public String label;
    public Animation[] parts;
    public Bounds bounds = null;
    public Frame[] frames;

    /**
     * Requires a non-empty parts array whose first part returns a non-null frame box. An empty
     * array fails at parts[0], and Animation's default getFrameBounds of null fails on getWidth.
     */
    public SpriteAnimation(String animat_name, String title, int style, int duration, Frame[] frames, Animation[] parts) {
        this.duration = duration;
        this.name = title;
        this.label = animat_name;
        this.style = style;
        this.frames = frames;
        this.parts = parts;
        this.frameCount = parts.length;
        Bounds first_bounds = parts[0].getBounds();
        // The running height starts from the first part's frame-box width and is raised to the
        // largest such width among the parts.
        float bounds_height = (float) this.parts[0].getFrameBounds().getWidth();
        int i = this.frameCount;
        // With a single part, the first part's Bounds is stored as returned, with no merging.
        if (i != 1) {
            float bounds_centre_x = first_bounds.centreX;
            float bounds_centre_y = first_bounds.centreY;
            float bounds_centre_z = first_bounds.centreZ;
            float bounds_x = first_bounds.x;
            float bounds_y = first_bounds.y;
            float bounds_width = first_bounds.width;
            float bounds_depth = first_bounds.depth;
            float[] shadow_offset = first_bounds.shadowOffset;
            int shadow_size = first_bounds.shadowSize;
            // Parts from index 1 on must be non-null here. Centre coordinates, y, width, depth and
            // height keep their maxima, while x and each shadow offset keep their minima. Shadow
            // size comes from the first part only.
            for (int j = 1; j < i; j++) {
                Bounds current_bounds = this.parts[j].getBounds();
                float f = current_bounds.centreX;
                if (bounds_centre_x < f) {
                    bounds_centre_x = f;
                }
                float f2 = current_bounds.centreY;
                if (bounds_centre_y < f2) {
                    bounds_centre_y = f2;
                }
                float f3 = current_bounds.centreZ;
                if (bounds_centre_z < f3) {
                    bounds_centre_z = f3;
                }
                float f4 = current_bounds.x;
                if (bounds_x > f4) {
                    bounds_x = f4;
                }
                float f5 = current_bounds.y;
                if (bounds_y < f5) {
                    bounds_y = f5;
                }
                float f6 = current_bounds.width;
                if (bounds_width < f6) {
                    bounds_width = f6;
                }
                float f7 = current_bounds.depth;
                if (bounds_depth < f7) {
                    bounds_depth = f7;
                }
                float tmp_height = (float) this.parts[j].getFrameBounds().getWidth();
                if (bounds_height < tmp_height) {
                    bounds_height = tmp_height;
                }
                // shadow_offset is the array taken from the first part's Bounds, so lowering its
                // elements writes into that array directly; no copy is made here.
                for (int k = 0; k < shadow_offset.length; k++) {
                    if (shadow_offset[k] > current_bounds.shadowOffset[k]) {
                        shadow_offset[k] = current_bounds.shadowOffset[k];
                    }
                }
            }
            // The eighth argument is width plus depth plus y; for width 10, depth 4 and y 2 it is
            // 16.
            first_bounds = new Bounds(shadow_size, shadow_offset, bounds_centre_x, bounds_centre_y, bounds_centre_z, bounds_x, bounds_y, (bounds_width + bounds_depth) + bounds_y, bounds_width, bounds_depth, bounds_height);
        }
        this.bounds = first_bounds;
    }

    @Override
    public final void dispose() {
    }

    @Override
    public final String getTitle() {
        return this.label;
    }

    @Override
    public final Bounds getBounds() {
        // Returns a clone so callers do not receive the stored Bounds object itself.
        return (Bounds) this.bounds.clone();
    }

    @Override
    public final Box getFrameBounds() {
        // Merges each part's frame box from its Y, width and height, keeping the smallest Y and
        // the largest width and height, and skipping null parts.
        Box frame_bounds = this.parts[0].getFrameBounds();
        float x = (float) frame_bounds.getY();
        float y = (float) frame_bounds.getWidth();
        float z = (float) frame_bounds.getHeight();
        int i = this.frameCount;
        // A single part's box is returned as is rather than rebuilt.
        if (i == 1) {
            return frame_bounds;
        }
        for (int j = 1; j < i; j++) {
            if (this.parts[j] != null) {
                BoxShape part_frame = this.parts[j].getFrameBounds();
                float px = (float) part_frame.getY();
                float py = (float) part_frame.getWidth();
                float pz = (float) part_frame.getHeight();
                if (px < x) {
                    x = px;
                }
                if (py > y) {
                    y = py;
                }
                if (pz > z) {
                    z = pz;
                }
            }
        }
        // For example, Y values 3 and 1 with widths 5 and 8 give 1 and 8 here, placed after a
        // leading 0.
        return new Box.FloatBox(0.0f, x, y, z);
    }

    @Override
    public final String toString() {
        // The fps entry prints the frames array in the default array string form, not a frame
        // count.
        return new String(new StringBuilder().append(SpriteAnimation.class.getName()).append("[").append("name=").append(this.name).append(",").append("style=").append(this.style).append(",").append("fps=").append(this.frames).append("]").toString());
    }
}
