/*
 * An immutable snapshot of a clip rectangle, made by save and read back by restore.
 */
package app.state;

/** What Painter.save keeps so that restore can put it back: the clip rectangle. */
public class PaintState {
    public final int clipX;
    public final int clipY;
    public final int clipWidth;
    public final int clipHeight;

    public PaintState(int clipX, int clipY, int clipWidth, int clipHeight) {
        this.clipX = clipX;
        this.clipY = clipY;
        this.clipWidth = clipWidth;
        this.clipHeight = clipHeight;
    }
}
