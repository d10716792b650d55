/*
 * Holds one overlay ground tile's corner data and draws it as two triangles. The constructor packs
 * per-corner heights and shades into four-entry arrays ordered south-west, south-east, north-east,
 * north-west. draw picks corners from the rotation and calls fill once per half, underlay first.
 * fill rasterises one triangle, Gouraud-shaded or, for a textured overlay, as a blended textured
 * triangle.
 */
package app.scene;

/**
 * A shaped (overlay) ground tile of the scene, as Mob.moveState holds it; Scene.addTile creates it.
 * The tile square is cut along one diagonal: with the rotation (0-3, quarter turns) choosing the
 * corner the overlay half starts from, one half is drawn in the overlay shades (or its texture)
 * and the other in the underlay shades. Shapes 2 and up share this cut.
 */
@Obfuscation.MemberAlias("kl")
public final class MoveState {

    public int shape;
    public int rotation;
    public int texture;
    public int tileX;
    public int tileY;
    public int[] heights;
    public int[] underlay;
    public int[] overlay;
    public int underlayRgb;
    public int overlayRgb;

    public MoveState(int shape, int rotation, int texture, int tileX, int tileY, int heightSw, int heightSe, int heightNe, int heightNw, int colorSw, int colorSe, int colorNe, int colorNw, int overlaySw, int overlaySe, int overlayNe, int overlayNw, int underlayRgb, int overlayRgb) {
        this.shape = shape;
        // Masking with 3 keeps the rotation in 0-3 for any input: 5 becomes 1 and -1 becomes 3.
        this.rotation = rotation & 3;
        this.texture = texture;
        this.tileX = tileX;
        this.tileY = tileY;
        // Corner arrays share one index order, so index i means the same corner in heights,
        // underlay, overlay and the projected arrays passed to draw.
        this.heights = new int[] {heightSw, heightSe, heightNe, heightNw};
        this.underlay = new int[] {colorSw, colorSe, colorNe, colorNw};
        this.overlay = new int[] {overlaySw, overlaySe, overlayNe, overlayNw};
        this.underlayRgb = underlayRgb;
        this.overlayRgb = overlayRgb;
    }

    /**
     * Draws the tile from its four projected corners (south-west, south-east, north-east,
     * north-west: columns, rows and depths).
     */
    public void draw(int[] columns, int[] rows, int[] depths) {
        // The overlay half holds corners r, r+1 and r+3; the underlay half r+1, r+2, r+3.
        int a = this.rotation;
        // Example: with rotation 1, a=1, b=2, c=3 and d=0, the overlay triangle uses corners 1, 2,
        // 0 and the underlay triangle uses 2, 3, 0.
        int b = a + 1 & 3;
        int c = a + 2 & 3;
        int d = a + 3 & 3;
        // The underlay half is filled before the overlay half, and the two triangles share the
        // edge from b to d.
        this.fill(columns, rows, depths, b, c, d, this.underlay);
        this.fill(columns, rows, depths, a, b, d, this.overlay);
    }

    private void fill(int[] columns, int[] rows, int[] depths, int a, int b, int c, int[] shades) {
        // If any corner shade equals this marker value, the whole triangle is skipped and that
        // half stays undrawn.
        if (shades[a] == 12345678 || shades[b] == 12345678 || shades[c] == 12345678) {
            return;
        }
        Rasterizer.checkBounds(columns[a], columns[b], columns[c]);
        float depthA = LocationLoader.computeScale(depths[a]);
        float depthB = LocationLoader.computeScale(depths[b]);
        float depthC = LocationLoader.computeScale(depths[c]);
        // Only the overlay half can be textured, and only when texture is 0 or more; a negative
        // texture draws it shaded like the underlay.
        if (shades == this.overlay && this.texture >= 0) {
            // The textured call passes only the low seven bits of each shade, zeros for six
            // arguments, and the raw depths alongside the scaled ones.
            Rasterizer.drawTriangleBlended(rows[a], rows[b], rows[c], columns[a], columns[b], columns[c], depthA, depthB, depthC, shades[a] & 127, shades[b] & 127, shades[c] & 127, 0, 0, 0, 0, 0, 0, depths[a], depths[b], depths[c], this.texture);
        } else {
            Rasterizer.drawTriangleGouraud(rows[a], rows[b], rows[c], columns[a], columns[b], columns[c], depthA, depthB, depthC, shades[a], shades[b], shades[c]);
        }
    }
}
