/*
 * Holds line metrics as public mutable fields, all set at once by the constructor. The fields can
 * change after construction. clone gives an independent copy: super.clone copies each primitive
 * field, and only the shadowOffset array gets a separate copy of its own.
 */
package animation;

/**
 * The metrics of an animation's lines: centres, offsets and extents, and the shadow offsets per
 * baseline. A merged animation keeps the largest of its parts' values (the smallest for x and the
 * shadow offsets).
 */
public class Bounds implements Cloneable {

    public int shadowSize;
    public float[] shadowOffset;
    public float centreX;
    public float centreY;
    public float centreZ;
    public float x;
    public float y;
    /** width + depth + y. */
    public float height;
    public float width;
    public float depth;
    /** The largest width of the frame bounds. */
    public float maxFrameWidth;

    /**
     * Every argument is stored as given. shadowOffset is kept by reference, so until clone is
     * used, this object and the caller share one array.
     */
    public Bounds(int shadowSize, float[] shadowOffset, float centreX, float centreY, float centreZ, float x, float y,
            float height, float width, float depth, float maxFrameWidth) {
        this.shadowSize = shadowSize;
        this.shadowOffset = shadowOffset;
        this.centreX = centreX;
        this.centreY = centreY;
        this.centreZ = centreZ;
        this.x = x;
        this.y = y;
        this.height = height;
        this.width = width;
        this.depth = depth;
        this.maxFrameWidth = maxFrameWidth;
    }

    /** A copy with its own shadowOffset array, so changing the copy leaves this one as it is. */
    @Override
    public Object clone() {
        try {
            // super.clone copies every field as it stands. The floats and ints are therefore
            // already separate, and only the array would still be shared.
            Bounds copy = (Bounds) super.clone();
            // A null shadowOffset stays null in the copy.
            if (shadowOffset != null) {
                copy.shadowOffset = shadowOffset.clone();
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            // This cannot happen because Bounds implements Cloneable. The AssertionError marks the
            // branch as unreachable without adding a checked exception to clone.
            throw new AssertionError(e);
        }
    }
}
