/*
 * Turns triangle draws into row-by-row span fills with no depth test. The draw overrides and
 * fillTextured all end in fill. fill solves the value gradients once per face, sorts the corners
 * by row, walks the long and short edges to get each row's span, and writes flat, palette-shaded
 * or blended pixels into RasterBuffers.pixels at the row offsets the target supplies. Each call is
 * independent; the only shared state is the target and the palette.
 */
package app.scene;

/**
 * The software triangle renderer without a depth buffer: Rasterizer's default renderer (the
 * alternate one, TriangleRasterizer, keeps a depth buffer). It fills flat, Gouraud-shaded and
 * textured triangles and lines into the active raster.
 */
public final class SoftRenderer extends Renderer {

    public SoftRenderer(StreamState target) {
        super(target);
    }

    @Override
    public void drawTexturedTriangle(int xA, int yA, int xB, int yB, int xC, int yC, float textCoordA, float textCoordB, float textCoordC, int texture, int shadeA, int shadeB, int shadeC, int depthA, int depthB, int depthC, int hslA, int hslB, int hslC, int fogA, int fogB, int fogC) {
        this.fillTextured(xA, yA, xB, yB, xC, yC, texture, shadeA, shadeB, fogC);
    }

    @Override
    public void drawTexturedTriangleAffine(int xA, int yA, int xB, int yB, int xC, int yC, float textCoordA, float textCoordB, float textCoordC, int texture, int shadeA, int shadeB, int shadeC, int depthA, int depthB, int depthC, int hslA, int hslB, int hslC, int fogA, int fogB, int fogC) {
        this.fillTextured(xA, yA, xB, yB, xC, yC, texture, shadeA, shadeB, fogC);
    }

    /**
     * Textured faces: the rows come first (xA, yA, xB), then the columns (yB, xC, yC), as in
     * TriangleRasterizer; the vertex shades (2..126) scale the texture's average colour, so a face
     * keeps its texture's tone and its lighting without a per-texel lookup.
     */
    private void fillTextured(int rowA, int rowB, int rowC, int colA, int colB, int colC, int shadeA, int shadeB, int shadeC, int texture) {
        int color = this.target.writer.getColor(texture);
        this.fill(rowA, rowB, rowC, colA, colB, colC, Renderer.scaleLightness(color, shadeA), Renderer.scaleLightness(color, shadeB), Renderer.scaleLightness(color, shadeC), true);
    }

    /** Gouraud fill: rows, columns, depths, then the three packed HSL shades (palette indices). */
    @Override
    public void drawLine(int xA, int yA, int xB, int yB, int textCoordA, int textCoordB, float scale, float offsetX, float offsetY, int texture, int shade, int depth) {
        this.fill(xA, yA, xB, yB, textCoordA, textCoordB, texture, shade, depth, true);
    }

    /** Flat fill: rows, columns, depths, then one RGB colour. */
    @Override
    public void drawFlatTriangle(int x, int y, int textCoordA, int textCoordB, int shade, int depth, float scale, float offsetX, float offsetY, int texture) {
        this.fill(x, y, textCoordA, textCoordB, shade, depth, texture, texture, texture, false);
    }

    /**
     * Fills the triangle with rows rowA..rowC and columns colA..colC (clip-relative, rows index
     * target.buffer). With palette set, the three values are HSL indices interpolated across the
     * face and looked up in the palette; otherwise valueA is an RGB colour. Each row is drawn from
     * the left edge up to, but not including, the right edge, clipped to the clip width.
     * target.state above 0 blends (the weight of what is under the face, out of 256).
     */
    private void fill(int rowA, int rowB, int rowC, int colA, int colB, int colC, int valueA, int valueB, int valueC, boolean palette) {
        // Twice the signed area of the face. Zero means the corners are collinear, so nothing is
        // drawn and the gradient divisions below never divide by zero.
        long area = (long) (colB - colA) * (rowC - rowA) - (long) (colC - colA) * (rowB - rowA);
        if (area == 0) {
            return;
        }
        // Value gradients per column and per row (8 fraction bits), as the span fills use them.
        int valueColStep = 0;
        int valueRowStep = 0;
        if (palette) {
            // Cramer's rule on the plane through the three corners, giving the value change per
            // column and per row, both times 256. Example: corners (row, col) (0,0), (0,10) and
            // (10,0) with values 0, 20 and 40 give area 100, valueColStep 512 (2 per column) and
            // valueRowStep 1024 (4 per row).
            valueColStep = (int) ((((long) (valueB - valueA) * (rowC - rowA) - (long) (valueC - valueA) * (rowB - rowA)) << 8) / area);
            valueRowStep = (int) ((((long) (valueC - valueA) * (colB - colA) - (long) (valueB - valueA) * (colC - colA)) << 8) / area);
        }
        // Sort the vertices by row.
        int r0 = rowA, c0 = colA, r1 = rowB, c1 = colB, r2 = rowC, c2 = colC;
        // Three compare-and-swaps leave r0 <= r1 <= r2, each column swapped with its row. The
        // values stay tied to the unsorted corner A.
        if (r1 < r0) { int t = r0; r0 = r1; r1 = t; t = c0; c0 = c1; c1 = t; }
        if (r2 < r0) { int t = r0; r0 = r2; r2 = t; t = c0; c0 = c2; c2 = t; }
        if (r2 < r1) { int t = r1; r1 = r2; r2 = t; t = c1; c1 = c2; c2 = t; }
        StreamState target = this.target;
        int rowLimit = target.pixelCount;
        int width = target.stride;
        int alpha = target.state;
        int[] pixels = RasterBuffers.pixels;
        int first = Math.max(r0, 0);
        // Rows run from r0 up to but not including r2, clamped to 0 and pixelCount. A face with r0
        // equal to r2 draws no rows, so the edge divisions never see a zero span.
        int last = Math.min(r2, rowLimit);
        for (int row = first; row < last; ++row) {
            // The long edge runs from vertex 0 to 2; the short one switches at the middle row.
            int left = c0 + (int) ((long) (c2 - c0) * (row - r0) / (r2 - r0));
            int right;
            if (row < r1) {
                right = c0 + (int) ((long) (c1 - c0) * (row - r0) / (r1 - r0));
            } else {
                // From the middle row down, the short edge runs from corner 1 to corner 2. Inside
                // the loop row < r1 implies r1 > r0, so the upper division is also never by zero.
                right = r2 == r1 ? c1 : c1 + (int) ((long) (c2 - c1) * (row - r1) / (r2 - r1));
            }
            // The long edge may lie on either side, so the two ends are put in order before
            // clipping.
            if (left > right) {
                int t = left;
                left = right;
                right = t;
            }
            if (left < 0) {
                left = 0;
            }
            if (right > width) {
                right = width;
            }
            // target.buffer maps a row to the index of its first pixel.
            int offset = target.buffer[row];
            for (int col = left; col < right; ++col) {
                int color;
                if (palette) {
                    // The shade is rebuilt from corner A's value plus both gradients at this
                    // pixel, then clamped to 0..65535 before the palette lookup.
                    int shade = (valueA << 8) + (col - colA) * valueColStep + (row - rowA) * valueRowStep >> 8;
                    color = this.palette[shade < 0 ? 0 : (shade > 65535 ? 65535 : shade)];
                } else {
                    color = valueA;
                }
                int index = offset + col;
                if (alpha == 0) {
                    pixels[index] = color;
                } else {
                    int under = pixels[index];
                    // The face colour is weighted by 256 - alpha and the old pixel by alpha. Red
                    // and blue share one multiply and green gets its own, each masked and shifted
                    // back by 8. With alpha 64 a pixel keeps a quarter of what was under it.
                    int keep = 256 - alpha;
                    pixels[index] = ((color & 0xff00ff) * keep + (under & 0xff00ff) * alpha & 0xff00ff00)
                            + ((color & 0xff00) * keep + (under & 0xff00) * alpha & 0xff0000) >>> 8;
                }
            }
        }
    }
}
