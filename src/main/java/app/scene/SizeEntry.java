/*
 * An immutable width and height pair with two shared constant instances. Both constants are 0 by
 * 0, so taking the larger of the two on either axis yields 0.
 */
package app.scene;

/**
 * A width and height; SizeTables takes the larger of the two fixed entries on each axis (and
 * stores nothing). The code does not give the two entries' sizes, so both are 0 x 0 here.
 */
public final class SizeEntry {

    public static final SizeEntry DEFAULT = new SizeEntry(0, 0);

    public static final SizeEntry ALTERNATE = new SizeEntry(0, 0);

    public final int width;

    public final int height;

    public SizeEntry(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
