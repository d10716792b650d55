/*
 * Keeps a clip rectangle that subclasses honour when they draw. clipRect only narrows the clip, so
 * a caller saves the state before narrowing and restores it afterwards to widen it again.
 */
package app.paint;

import app.state.PaintState;
import imaging.ImageBuffer;

/**
 * Paints images onto a target surface, inside a clip rectangle. save and restore keep and put
 * back the clip.
 */
public abstract class Painter {
    protected int clipX;
    protected int clipY;
    protected int clipWidth;
    protected int clipHeight;

    protected Painter(int width, int height) {
        // The clip starts at 0,0 and covers the whole surface, since clipX and clipY default to 0.
        this.clipWidth = width;
        this.clipHeight = height;
    }

    /** Paints the image with its corner at the target's corner, inside the clip. */
    public abstract void drawImage(ImageBuffer image);

    public PaintState save() {
        // The snapshot holds values, so later clip changes leave the saved state as it was.
        return new PaintState(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
    }

    /** Narrows the clip to its intersection with the given rectangle. */
    public void clipRect(int x, int y, int width, int height) {
        // The result is the intersection. For example, a clip at 0,0 of 100x100 with a rectangle
        // at 50,50 of 100x100 gives 50,50 at 50x50.
        int left = Math.max(this.clipX, x);
        int top = Math.max(this.clipY, y);
        int right = Math.min(this.clipX + this.clipWidth, x + width);
        int bottom = Math.min(this.clipY + this.clipHeight, y + height);
        this.clipX = left;
        this.clipY = top;
        // Taking the larger of 0 keeps width and height from going negative when the rectangles do
        // not overlap. The clip is then empty, and drawImage copies nothing.
        this.clipWidth = Math.max(0, right - left);
        this.clipHeight = Math.max(0, bottom - top);
    }

    public void restore(PaintState state) {
        this.clipX = state.clipX;
        this.clipY = state.clipY;
        this.clipWidth = state.clipWidth;
        this.clipHeight = state.clipHeight;
    }
}
