/*
 * Describes a sprite's opaque pixels as one span per row: row r covers columns rowStarts[r] up to
 * rowStarts[r] + rowWidths[r] - 1. The arrays are stored as passed and are not checked against
 * height.
 */
package app.scene;

/**
 * The opaque area of a component's sprite, row by row: for each row the first opaque column and
 * the length of the opaque span (Widget2.buildSpriteMask). Used to clip the minimap and compass.
 */
@Obfuscation.MemberAlias("me")
public final class SpriteMask extends LinkNode {

    public final int width;

    public final int height;

    /** Per row: length of the opaque span. */
    public final int[] rowWidths;

    /** Per row: first opaque column. */
    public final int[] rowStarts;

    public SpriteMask(int width, int height, int[] rowWidths, int[] rowStarts) {
        this.width = width;
        this.height = height;
        this.rowWidths = rowWidths;
        this.rowStarts = rowStarts;
    }
}
