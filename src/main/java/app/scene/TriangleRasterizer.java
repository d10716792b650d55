/*
 * Fills triangles into the shared pixel and depth arrays in four styles: perspective-textured,
 * linearly textured, palette-shaded and single-colour. Each fill works out 14-bit fixed-point edge
 * steps, plus per-row and per-column steps for depth, shade and texture terms. It then picks a
 * case by the vertex with the smallest row, clips rows to 0 and target.pixelCount, and calls a
 * span method for each row. Span methods clip columns when target.closed is set and pass pixels to
 * plotPixel, writePixel or blendPixel, which test depth with isCloser. The textured fills set the
 * visible and dirty fields before any span reads them.
 */
package app.scene;

import app.obfuscation.Descriptor;
import app.obfuscation.MemberAlias;

/**
 * Software triangle filler that writes colours into RasterBuffers.pixels and depths into
 * RasterBuffers.depthBuffer. Throughout this class the parameters and locals named x pick a row: they
 * are checked against target.pixelCount, they index target.buffer to find a row's first pixel, and
 * a row's offset then advances by RasterBuffers.width. The y values are horizontal positions. Every
 * fill splits the triangle at its middle row into an upper and a lower part. It walks two edges
 * one row at a time and hands each row to a span routine, which draws from the left edge up to,
 * but not including, the right edge.
 */
@MemberAlias("kk")
public final class TriangleRasterizer extends Renderer {

    /**
     * Hands the target to the superclass. Every fill and span method here reads the row table, the
     * row and column limits, the flags and the texture source from this.target at the time it
     * runs. Changing those fields between calls therefore changes later output without any call on
     * this object.
     */
    @Descriptor(descriptor = "(Lkh;)V")
    public TriangleRasterizer(StreamState target) {
        super(target);
    }

    /**
     * Perspective-correct textured fill. Each vertex gives a row (x), a column (y), a depth (z)
     * and a shade that is scaled by 512, plus u, v and w values from which per-row and per-column
     * texture terms are built. The method picks a case by the top vertex, walks two edges one row
     * at a time and passes each row to drawTexturedSpan, whose texture terms step 8 columns at a
     * time. A triangle of zero area draws nothing.
     */
    @Override
    @MemberAlias("ac")
    public final void drawTexturedTriangle(int x0, int x1, int x2, int y0, int y1, int y2, float z0, float z1, float z2, int shade0, int shade1, int shade2, int u0, int u1, int u2, int v0, int v1, int v2, int w0, int w1, int w2, int textureIndex) {
        int clippedX0 = x0;
        int clippedX1 = x1;
        int clippedX2 = x2;
        // Texture pixels are fetched from target.writer by index. A null result means there is no
        // pixel array, so the triangle is filled by drawLine with three colours from
        // Renderer.scaleLightness, one for each vertex shade. The caller gets a shaded fill rather
        // than nothing, and the flags below are left untouched.
        int[] texture = this.target.writer.getPixels(textureIndex);
        if (texture == null) {
            int textureColor = this.target.writer.getColor(textureIndex);
            drawLine(x0, x1, x2, y0, y1, y2, z0, z1, z2,
                     Renderer.scaleLightness(textureColor, shade0),
                     Renderer.scaleLightness(textureColor, shade1),
                     Renderer.scaleLightness(textureColor, shade2));
            return;
        }
        // Both flags are fields that drawTexturedSpan reads on every row, so they must be set
        // here, before the first span. visible chooses between the 64-wide and the 128-wide texel
        // addressing. dirty chooses whether texels equal to 0 are drawn or skipped.
        visible = this.target.writer.isVisible();
        dirty = this.target.writer.isDirty(textureIndex);

        // Every plane and edge term uses vertex 0 as its origin. deltaY and deltaX are the column
        // and row differences to vertices 1 and 2, and deltaShade holds the matching shade
        // differences.
        int deltaY01 = y1 - y0;
        int deltaX01 = x1 - x0;
        int deltaY02 = y2 - y0;
        int deltaX02 = x2 - x0;
        int deltaShade01 = shade1 - shade0;
        int deltaShade02 = shade2 - shade0;
        int midX = 0;

        // An edge step is the number of columns the edge moves per row, in 14-bit fixed point. It
        // stays 0 when both ends share a row, which keeps the division away from zero. Example:
        // y0=5, y1=25, x0=0, x1=10 gives (20<<14)/10 = 32768, two columns per row. After 3 rows
        // the edge holds (5<<14)+3*32768, which shifted right by 14 is column 11.
        int xStep01 = 0;
        if (x1 != x0) {
            xStep01 = (deltaY01 << 14) / deltaX01;
        }
        int xStep12 = 0;
        if (x2 != x1) {
            xStep12 = (y2 - y1 << 14) / (x2 - x1);
        }
        int xStep20 = 0;
        // Java integer division truncates toward zero, so (y0 - y2)/(x0 - x2) equals (y2 - y0)/(x2
        // - x0). This is the step along edge 0-2 whichever end the walk starts from.
        if (x2 != x0) {
            xStep20 = (y0 - y2 << 14) / (x0 - x2);
        }

        // Twice the signed area in row and column units. It is the denominator of every shade and
        // depth plane step, so returning on zero (collinear or repeated vertices) has to happen
        // before those divisions. Example: rows 0, 10, 0 and columns 0, 0, 10 give 0*0 - 10*10 =
        // -100.
        int rasterArea = deltaY01 * deltaX02 - deltaY02 * deltaX01;
        if (rasterArea == 0) {
            return;
        }
        // Plane solve for how the shade changes per column, with 9 fraction bits; each span
        // receives it as shadeStep. With the example vertices and shades 0, 100, 0 it is (100*0 -
        // 0*10 << 9)/-100 = 0, so the shade is constant along each row.
        int textureXStep = (deltaShade01 * deltaX02 - deltaShade02 * deltaX01 << 9) / rasterArea;
        // Plane solve for how the shade changes per row; the row loops add it once per row. For
        // the same example, (0*0 - 100*10 << 9)/-100 = 5120, which is 10 shade units per row, so
        // the 10 rows from vertex 0 to vertex 1 take the shade from 0 to 100.
        int textureYStep = (deltaShade02 * deltaY01 - deltaShade01 * deltaY02 << 9) / rasterArea;

        float deltaZ01 = z1 - z0;
        float deltaZ02 = z2 - z0;
        float area = rasterArea;
        // Per-row depth step from the same plane solve. It is done in float so that fractional
        // depth changes survive; zYStep below is the per-column step that the spans add between
        // pixels.
        float zXStep = (deltaZ02 * deltaY01 - deltaZ01 * deltaY02) / area;

        StreamState target = this.target;
        int bufferSize = target.bufferSize;
        // The u, v and w differences to vertices 1 and 2 feed 2x2 cross-product terms. The three
        // origins are used as computed, while the six slopes are divided by target.bufferSize.
        int u01 = u0 - u1;
        int v01 = v0 - v1;
        int w01 = w0 - w1;
        int u20 = u2 - u0;
        int v20 = v2 - v0;
        int w20 = w2 - w0;
        // The origin terms carry 14 fraction bits and are not divided by bufferSize, unlike the
        // six slopes. Each one is the value at the reference row and column that the first drawn
        // row is measured from.
        int textureUOrigin = u20 * v0 - v20 * u0 << 14;
        // Per-column depth step. Each span gets it as depthStep and adds it once per pixel.
        float zYStep = (deltaX02 * deltaZ01 - deltaX01 * deltaZ02) / area;
        // The slopes are divided in long arithmetic, so the 14-bit shift (17-bit for column
        // slopes) cannot wrap before the divide; the quotient is then cast back to int. If
        // target.bufferSize is 0, this long division throws ArithmeticException.
        long divisor = bufferSize;
        // Column slopes get an extra shift by 3, so each is the change over 8 columns.
        // drawTexturedSpan shifts them right by 3 to move to its start column, then adds the full
        // value to reach the end of each 8-column block.
        int textureUXSlope = (int) (((long) (v20 * w0 - v0 * w20) << 3 << 14) / divisor);
        // Row slopes have no extra shift because the row loops add them exactly once per drawn
        // row.
        int textureUYSlope = (int) (((long) (u0 * w20 - w0 * u20) << 14) / divisor);
        int textureVOrigin = v0 * u01 - u0 * v01 << 14;
        int textureVXSlope = (int) (((long) (w0 * v01 - v0 * w01) << 3 << 14) / divisor);
        int textureVYSlope = (int) (((long) (u0 * w01 - w0 * u01) << 14) / divisor);
        int textureWOrigin = v01 * u20 - v20 * u01 << 14;
        int textureWXSlope = (int) (((long) (v20 * w01 - v01 * w20) << 3 << 14) / divisor);
        int textureWYSlope = (int) (((long) (w20 * u01 - u20 * w01) << 14) / divisor);

        // renderBuffer is the row table from target.buffer: renderBuffer[row] is the index of that
        // row's first pixel in RasterBuffers.pixels. It is read only once per fill, at the first
        // drawn row, after that row has been clipped to 0 or more.
        int[] renderBuffer = target.buffer;
        // screenSize starts as the row limit. In each case below it is reused to hold a vertex row
        // clipped to that limit, so rows from the limit onward are cut off by the clamps.
        int screenSize = target.pixelCount;
        // Case on the vertex with the smallest row. Ties go to vertex 0 first, then to vertex 1
        // (x1 <= x2); the last case is reached only when vertex 2 is strictly above both others.
        // Each case then tests which of the remaining two vertices is the middle row.
        if (x0 <= x1 && x0 <= x2) {
            // The top vertex is at or past the row limit, so the whole triangle is too and nothing
            // is drawn.
            if (x0 >= screenSize) {
                return;
            }
            // A vertex row past the limit is clamped to it so that row counts stop there. A vertex
            // row equal to the limit needs no clamp, because each part is drawn up to but not
            // including its last row.
            if (x1 > screenSize) {
                clippedX1 = screenSize;
            }
            // After this, screenSize is vertex 2's row, or still the limit when vertex 2 lies
            // beyond it. Example with limit 50: rows 20, 70, 40 clamp vertex 1 to 50 and set
            // screenSize to 40, so vertex 2 becomes the middle row.
            if (x2 <= screenSize) {
                screenSize = clippedX2;
            }
            // The row shade is seeded from the vertex shade in 9 fraction bits through
            // FixedMath.offset. The spans then add shadeStep * startX to it, so it serves as the
            // shade at column 0 of the first row.
            int textureLightness = FixedMath.offset(textureXStep, y0, shade0 << 9, textureXStep);
            // Depth is moved from vertex 0 back by y0 columns to column 0, plus one column step.
            // Example: z0=10, y0=4 and zYStep=0.5 give 10 - 2 + 0.5 = 8.5.
            float zCoordinate = z0 - y0 * zYStep + zYStep;
            // Vertex 1 is the middle row. The upper part runs from the top vertex to vertex 1 and
            // the lower part from vertex 1 to vertex 2, and edge 0-2 bounds both parts. Otherwise
            // vertex 2 is the middle row, or both lower vertices clamp to the limit, and the block
            // after this one takes over.
            if (clippedX1 < screenSize) {
                int edgeA = y0 << 14;
                int edgeB;
                // Rows above row 0 are skipped by advancing every stepped value by -x0 rows at
                // once rather than looping. Example: x0 = -3 moves both edges, depth and the row
                // shade on by three rows, and drawing then starts at row 0.
                if (x0 < 0) {
                    textureLightness -= textureYStep * x0;
                    clippedX0 = 0;
                    edgeB = edgeA - xStep01 * x0;
                    edgeA -= xStep20 * x0;
                    zCoordinate -= x0 * zXStep;
                } else {
                    edgeB = edgeA;
                }
                // Edge 1-2 starts at vertex 1's column. If vertex 1 is also above row 0, this edge
                // is advanced by the skipped rows and the split moves to row 0; upperRows then
                // works out to 0, so only the lower part is drawn.
                int edgeC = y1 << 14;
                if (clippedX1 < 0) {
                    edgeC -= clippedX1 * xStep12;
                    clippedX1 = 0;
                }
                // Texture values are linear in the row's distance from target.height, so the
                // first drawn row's offset from it seeds u, v and w.
                int renderY = clippedX0 - target.height;
                int textureU = textureUYSlope * renderY + textureUOrigin;
                int textureV = textureVYSlope * renderY + textureVOrigin;
                int textureW = renderY * textureWYSlope + textureWOrigin;
                // Decides which edge gives the span's start column. When the upper part has rows,
                // edge 0-2 is on the right if its step is at least that of edge 0-1. When it has
                // none, the two lower edges start apart and meet at vertex 2, so edge 1-2 is on
                // the left when its step is at least that of edge 0-2. A span with start at or
                // past its end draws nothing, so the wrong order would leave rows empty.
                if ((clippedX1 == clippedX0 || xStep20 >= xStep01) && (clippedX1 != clippedX0 || xStep20 <= xStep12)) {
                    // Row counts are differences, so each part leaves out its bottom vertex row.
                    // Example: rows 2, 5 and 9 with limit 100 give upperRows 3 (rows 2 to 4) and
                    // lowerRows 4 (rows 5 to 8); row 9 itself is not drawn.
                    int lowerRows = screenSize - clippedX1;
                    int upperRows = clippedX1 - clippedX0;
                    // pixelOffset is the first pixel of the first drawn row. Each later row adds
                    // RasterBuffers.width, so the row table must advance by exactly RasterBuffers.width per
                    // row.
                    int pixelOffset = renderBuffer[clippedX0];
                    // The predecrement loop runs exactly upperRows times, and not at all for 0 or
                    // a negative count. After each row, both edges, the row shade, the three
                    // texture terms and the depth all step by one row. They must move together, or
                    // later rows would take their texture or depth from the wrong row.
                    while (--upperRows >= 0) {
                        drawTexturedSpan(RasterBuffers.pixels, texture, pixelOffset, edgeB >> 14, edgeA >> 14, textureLightness, textureXStep, zCoordinate, zYStep, textureU, textureV, textureW, textureUXSlope, textureVXSlope, textureWXSlope);
                        edgeA += xStep20;
                        edgeB += xStep01;
                        textureLightness += textureYStep;
                        pixelOffset += RasterBuffers.width;
                        textureU += textureUYSlope;
                        textureV += textureVYSlope;
                        textureW += textureWYSlope;
                        zCoordinate += zXStep;
                    }
                    // The lower part keeps the long edge and every stepped value where the upper
                    // part left them, and uses edge 1-2 for the other side. Nothing is recomputed
                    // at the middle row.
                    while (--lowerRows >= 0) {
                        drawTexturedSpan(RasterBuffers.pixels, texture, pixelOffset, edgeC >> 14, edgeA >> 14, textureLightness, textureXStep, zCoordinate, zYStep, textureU, textureV, textureW, textureUXSlope, textureVXSlope, textureWXSlope);
                        edgeA += xStep20;
                        edgeC += xStep12;
                        textureLightness += textureYStep;
                        pixelOffset += RasterBuffers.width;
                        textureU += textureUYSlope;
                        textureV += textureVYSlope;
                        textureW += textureWYSlope;
                        zCoordinate += zXStep;
                    }
                    return;
                }
                // Mirror of the block above for a long edge on the left: edgeA (edge 0-2) gives
                // each span's start, and the short edges give its end.
                int lowerRows = screenSize - clippedX1;
                int upperRows = clippedX1 - clippedX0;
                int pixelOffset = renderBuffer[clippedX0];
                while (--upperRows >= 0) {
                    drawTexturedSpan(RasterBuffers.pixels, texture, pixelOffset, edgeA >> 14, edgeB >> 14, textureLightness, textureXStep, zCoordinate, zYStep, textureU, textureV, textureW, textureUXSlope, textureVXSlope, textureWXSlope);
                    edgeA += xStep20;
                    edgeB += xStep01;
                    textureLightness += textureYStep;
                    pixelOffset += RasterBuffers.width;
                    textureU += textureUYSlope;
                    textureV += textureVYSlope;
                    textureW += textureWYSlope;
                    zCoordinate += zXStep;
                }
                while (--lowerRows >= 0) {
                    drawTexturedSpan(RasterBuffers.pixels, texture, pixelOffset, edgeA >> 14, edgeC >> 14, textureLightness, textureXStep, zCoordinate, zYStep, textureU, textureV, textureW, textureUXSlope, textureVXSlope, textureWXSlope);
                    edgeA += xStep20;
                    edgeC += xStep12;
                    textureLightness += textureYStep;
                    pixelOffset += RasterBuffers.width;
                    textureU += textureUYSlope;
                    textureV += textureVYSlope;
                    textureW += textureWYSlope;
                    zCoordinate += zXStep;
                }
                return;
            }
            // Vertex 2 is the middle row, or both lower vertices clamped to the limit. Here edgeA
            // follows edge 0-1, which spans both parts, edgeB follows edge 0-2 in the upper part,
            // and edgeC follows edge 2-1 in the lower part. Example with limit 100: rows 10, 120
            // and 150 both clamp to 100, giving 90 upper rows and no lower rows.
            int edgeA = y0 << 14;
            int edgeB;
            if (x0 < 0) {
                edgeB = edgeA - xStep20 * x0;
                edgeA -= xStep01 * x0;
                textureLightness -= textureYStep * x0;
                zCoordinate -= x0 * zXStep;
                clippedX0 = 0;
            } else {
                edgeB = edgeA;
            }
            int edgeC = y2 << 14;
            // screenSize is vertex 2's row here. If it is negative, edge 2-1 is advanced past the
            // rows above 0 and the split is set to row 0, which makes upperRows 0.
            if (screenSize < 0) {
                edgeC -= screenSize * xStep12;
                screenSize = 0;
            }
            // The texture terms are seeded from the first drawn row, after clipping, so any
            // skipped rows are already left out of textureU, textureV and textureW.
            int renderY = clippedX0 - target.height;
            int textureU = textureUYSlope * renderY + textureUOrigin;
            int textureV = textureVYSlope * renderY + textureVOrigin;
            int textureW = renderY * textureWYSlope + textureWOrigin;
            // Same start-or-end choice for this arrangement. With an upper part, edge 0-2 is on
            // the left when its step is below that of edge 0-1. With none, edge 2-1 is on the left
            // when its step exceeds that of edge 0-1.
            if (screenSize != clippedX0 && xStep20 < xStep01 || screenSize == clippedX0 && xStep12 > xStep01) {
                // lowerRows runs from vertex 2's row to vertex 1's clamped row, and upperRows from
                // the first drawn row to vertex 2's row. Example from above: rows 20, 50 (clamped)
                // and 40 give 20 upper and 10 lower rows.
                int lowerRows = clippedX1 - screenSize;
                int upperRows = screenSize - clippedX0;
                int pixelOffset = renderBuffer[clippedX0];
                while (--upperRows >= 0) {
                    drawTexturedSpan(RasterBuffers.pixels, texture, pixelOffset, edgeB >> 14, edgeA >> 14, textureLightness, textureXStep, zCoordinate, zYStep, textureU, textureV, textureW, textureUXSlope, textureVXSlope, textureWXSlope);
                    edgeB += xStep20;
                    edgeA += xStep01;
                    textureLightness += textureYStep;
                    pixelOffset += RasterBuffers.width;
                    textureU += textureUYSlope;
                    textureV += textureVYSlope;
                    textureW += textureWYSlope;
                    zCoordinate += zXStep;
                }
                while (--lowerRows >= 0) {
                    drawTexturedSpan(RasterBuffers.pixels, texture, pixelOffset, edgeC >> 14, edgeA >> 14, textureLightness, textureXStep, zCoordinate, zYStep, textureU, textureV, textureW, textureUXSlope, textureVXSlope, textureWXSlope);
                    edgeC += xStep12;
                    edgeA += xStep01;
                    textureLightness += textureYStep;
                    pixelOffset += RasterBuffers.width;
                    textureU += textureUYSlope;
                    textureV += textureVYSlope;
                    textureW += textureWYSlope;
                    zCoordinate += zXStep;
                }
                return;
            }
            int lowerRows = clippedX1 - screenSize;
            int upperRows = screenSize - clippedX0;
            int pixelOffset = renderBuffer[clippedX0];
            while (--upperRows >= 0) {
                drawTexturedSpan(RasterBuffers.pixels, texture, pixelOffset, edgeA >> 14, edgeB >> 14, textureLightness, textureXStep, zCoordinate, zYStep, textureU, textureV, textureW, textureUXSlope, textureVXSlope, textureWXSlope);
                edgeB += xStep20;
                edgeA += xStep01;
                textureLightness += textureYStep;
                pixelOffset += RasterBuffers.width;
                textureU += textureUYSlope;
                textureV += textureVYSlope;
                textureW += textureWYSlope;
                zCoordinate += zXStep;
            }
            while (--lowerRows >= 0) {
                drawTexturedSpan(RasterBuffers.pixels, texture, pixelOffset, edgeA >> 14, edgeC >> 14, textureLightness, textureXStep, zCoordinate, zYStep, textureU, textureV, textureW, textureUXSlope, textureVXSlope, textureWXSlope);
                edgeC += xStep12;
                edgeA += xStep01;
                textureLightness += textureYStep;
                pixelOffset += RasterBuffers.width;
                textureU += textureUYSlope;
                textureV += textureVYSlope;
                textureW += textureWYSlope;
                zCoordinate += zXStep;
            }
            return;
        } else if (x1 <= x2) {
            // Nothing can be drawn when the top vertex is at or past the limit.
            if (x1 >= screenSize) {
                return;
            }
            if (x2 > screenSize) {
                clippedX2 = screenSize;
            }
            // screenSize becomes vertex 0's row when that row is within the limit. Vertex 2 was
            // clamped on the line above, so both lower vertices are bounded.
            if (x0 <= screenSize) {
                screenSize = clippedX0;
            }
            // The row shade and the column-0 depth are seeded from vertex 1's shade and depth.
            int textureLightness = FixedMath.offset(y1, textureXStep, shade1 << 9, textureXStep);
            float zCoordinate = z1 - y1 * zYStep + zYStep;
            int edgeA = y1 << 14;
            // Vertex 2 is the middle row. Edge 1-2 bounds the upper part, edge 2-0 the lower part,
            // and edge 1-0 spans both. Example: rows 5 (vertex 1), 9 (vertex 2) and 30 (vertex 0)
            // give 4 upper rows and 21 lower rows.
            if (clippedX2 < screenSize) {
                int edgeB;
                if (x1 < 0) {
                    textureLightness -= textureYStep * x1;
                    zCoordinate -= x1 * zXStep;
                    clippedX1 = 0;
                    edgeB = edgeA - xStep12 * x1;
                    edgeA -= xStep01 * x1;
                } else {
                    edgeB = edgeA;
                }
                int edgeC = y2 << 14;
                // When vertex 2 is also above row 0, edge 2-0 is advanced by the skipped rows and
                // the split is set to row 0, so only lower rows are drawn.
                if (clippedX2 < 0) {
                    edgeC -= clippedX2 * xStep20;
                    clippedX2 = 0;
                }
                int renderY = clippedX1 - target.height;
                int textureU = textureUYSlope * renderY + textureUOrigin;
                int textureV = textureVYSlope * renderY + textureVOrigin;
                int textureW = renderY * textureWYSlope + textureWOrigin;
                // With an upper part, edge 1-0 (edgeA) is on the left when its step is below that
                // of edge 1-2. With none, the two lower edges converge on vertex 0, and edge 1-0
                // is on the left when its step exceeds that of edge 2-0.
                if (clippedX2 != clippedX1 && xStep01 < xStep12 || clippedX2 == clippedX1 && xStep01 > xStep20) {
                    // Upper rows run from vertex 1 to vertex 2 and lower rows from vertex 2 to
                    // vertex 0's clamped row.
                    int lowerRows = screenSize - clippedX2;
                    int upperRows = clippedX2 - clippedX1;
                    int pixelOffset = renderBuffer[clippedX1];
                    while (--upperRows >= 0) {
                        drawTexturedSpan(RasterBuffers.pixels, texture, pixelOffset, edgeA >> 14, edgeB >> 14, textureLightness, textureXStep, zCoordinate, zYStep, textureU, textureV, textureW, textureUXSlope, textureVXSlope, textureWXSlope);
                        edgeA += xStep01;
                        edgeB += xStep12;
                        textureLightness += textureYStep;
                        pixelOffset += RasterBuffers.width;
                        textureU += textureUYSlope;
                        textureV += textureVYSlope;
                        textureW += textureWYSlope;
                        zCoordinate += zXStep;
                    }
                    while (--lowerRows >= 0) {
                        drawTexturedSpan(RasterBuffers.pixels, texture, pixelOffset, edgeA >> 14, edgeC >> 14, textureLightness, textureXStep, zCoordinate, zYStep, textureU, textureV, textureW, textureUXSlope, textureVXSlope, textureWXSlope);
                        edgeA += xStep01;
                        edgeC += xStep20;
                        textureLightness += textureYStep;
                        pixelOffset += RasterBuffers.width;
                        textureU += textureUYSlope;
                        textureV += textureVYSlope;
                        textureW += textureWYSlope;
                        zCoordinate += zXStep;
                    }
                    return;
                }
                // Mirror of the block above with edge 1-2 on the left in the upper part and edge
                // 2-0 on the left in the lower part.
                int lowerRows = screenSize - clippedX2;
                int upperRows = clippedX2 - clippedX1;
                int pixelOffset = renderBuffer[clippedX1];
                while (--upperRows >= 0) {
                    drawTexturedSpan(RasterBuffers.pixels, texture, pixelOffset, edgeB >> 14, edgeA >> 14, textureLightness, textureXStep, zCoordinate, zYStep, textureU, textureV, textureW, textureUXSlope, textureVXSlope, textureWXSlope);
                    edgeA += xStep01;
                    edgeB += xStep12;
                    textureLightness += textureYStep;
                    pixelOffset += RasterBuffers.width;
                    textureU += textureUYSlope;
                    textureV += textureVYSlope;
                    textureW += textureWYSlope;
                    zCoordinate += zXStep;
                }
                while (--lowerRows >= 0) {
                    drawTexturedSpan(RasterBuffers.pixels, texture, pixelOffset, edgeC >> 14, edgeA >> 14, textureLightness, textureXStep, zCoordinate, zYStep, textureU, textureV, textureW, textureUXSlope, textureVXSlope, textureWXSlope);
                    edgeA += xStep01;
                    edgeC += xStep20;
                    textureLightness += textureYStep;
                    pixelOffset += RasterBuffers.width;
                    textureU += textureUYSlope;
                    textureV += textureVYSlope;
                    textureW += textureWYSlope;
                    zCoordinate += zXStep;
                }
                return;
            }
            // Vertex 0 is the middle row. Unlike the first case, the split row is held in midX,
            // which stays 0 when vertex 0 lies above row 0, so the lower part then starts at row
            // 0.
            int edgeB;
            if (x1 < 0) {
                edgeB = edgeA - xStep01 * x1;
                edgeA -= xStep12 * x1;
                textureLightness -= textureYStep * x1;
                zCoordinate -= x1 * zXStep;
                clippedX1 = 0;
            } else {
                edgeB = edgeA;
            }
            // Edge 0-2 starts at vertex 0's column. If vertex 0 is above row 0, that edge is
            // advanced by those rows.
            int edgeC = y0 << 14;
            if (screenSize < 0) {
                edgeC -= screenSize * xStep20;
            } else {
                midX = screenSize;
            }
            int renderY = clippedX1 - target.height;
            int textureU = textureUYSlope * renderY + textureUOrigin;
            int textureV = textureVYSlope * renderY + textureVOrigin;
            int textureW = renderY * textureWYSlope + textureWOrigin;
            // Vertex 0 is strictly below vertex 1 in this case, so the upper part has rows unless
            // clipping moved both to row 0. Edge 1-0 (edgeB) gives the span start when its step is
            // below that of edge 1-2.
            if (xStep01 < xStep12) {
                int lowerRows = clippedX2 - midX;
                int upperRows = midX - clippedX1;
                int pixelOffset = renderBuffer[clippedX1];
                while (--upperRows >= 0) {
                    drawTexturedSpan(RasterBuffers.pixels, texture, pixelOffset, edgeB >> 14, edgeA >> 14, textureLightness, textureXStep, zCoordinate, zYStep, textureU, textureV, textureW, textureUXSlope, textureVXSlope, textureWXSlope);
                    edgeB += xStep01;
                    edgeA += xStep12;
                    textureLightness += textureYStep;
                    pixelOffset += RasterBuffers.width;
                    textureU += textureUYSlope;
                    textureV += textureVYSlope;
                    textureW += textureWYSlope;
                    zCoordinate += zXStep;
                }
                while (--lowerRows >= 0) {
                    drawTexturedSpan(RasterBuffers.pixels, texture, pixelOffset, edgeC >> 14, edgeA >> 14, textureLightness, textureXStep, zCoordinate, zYStep, textureU, textureV, textureW, textureUXSlope, textureVXSlope, textureWXSlope);
                    edgeC += xStep20;
                    edgeA += xStep12;
                    textureLightness += textureYStep;
                    pixelOffset += RasterBuffers.width;
                    textureU += textureUYSlope;
                    textureV += textureVYSlope;
                    textureW += textureWYSlope;
                    zCoordinate += zXStep;
                }
                return;
            }
            // Mirror for edge 1-2 on the left. Example: rows 3 (vertex 1), 7 (vertex 0) and 15
            // (vertex 2) give midX 7, 4 upper rows and 8 lower rows.
            int lowerRows = clippedX2 - midX;
            int upperRows = midX - clippedX1;
            int pixelOffset = renderBuffer[clippedX1];
            while (--upperRows >= 0) {
                drawTexturedSpan(RasterBuffers.pixels, texture, pixelOffset, edgeA >> 14, edgeB >> 14, textureLightness, textureXStep, zCoordinate, zYStep, textureU, textureV, textureW, textureUXSlope, textureVXSlope, textureWXSlope);
                edgeB += xStep01;
                edgeA += xStep12;
                textureLightness += textureYStep;
                pixelOffset += RasterBuffers.width;
                textureU += textureUYSlope;
                textureV += textureVYSlope;
                textureW += textureWYSlope;
                zCoordinate += zXStep;
            }
            while (--lowerRows >= 0) {
                drawTexturedSpan(RasterBuffers.pixels, texture, pixelOffset, edgeA >> 14, edgeC >> 14, textureLightness, textureXStep, zCoordinate, zYStep, textureU, textureV, textureW, textureUXSlope, textureVXSlope, textureWXSlope);
                edgeC += xStep20;
                edgeA += xStep12;
                textureLightness += textureYStep;
                pixelOffset += RasterBuffers.width;
                textureU += textureUYSlope;
                textureV += textureVYSlope;
                textureW += textureWYSlope;
                zCoordinate += zXStep;
            }
            return;
        } else if (x2 < screenSize) {
            // Vertex 0 is clamped to the limit, and screenSize becomes vertex 1's row when that
            // row is within the limit.
            if (x0 > screenSize) {
                clippedX0 = screenSize;
            }
            if (x1 <= screenSize) {
                screenSize = clippedX1;
            }
            // The row shade and the column-0 depth are seeded from vertex 2.
            int textureLightness = FixedMath.offset(textureXStep, y2, shade2 << 9, textureXStep);
            float zCoordinate = z2 - y2 * zYStep + zYStep;
            int edgeA = y2 << 14;
            // Vertex 0 is the middle row. Edge 2-0 bounds the upper part, edge 0-1 the lower part,
            // and edge 2-1 spans both.
            if (clippedX0 < screenSize) {
                int edgeB;
                if (x2 < 0) {
                    textureLightness -= x2 * textureYStep;
                    zCoordinate -= x2 * zXStep;
                    clippedX2 = 0;
                    edgeB = edgeA - x2 * xStep20;
                    edgeA -= x2 * xStep12;
                } else {
                    edgeB = edgeA;
                }
                // Edge 0-1 starts at vertex 0's column. When vertex 0 is above row 0, that edge is
                // advanced instead and midX stays 0, so the lower part starts at row 0.
                int edgeC = y0 << 14;
                if (clippedX0 < 0) {
                    edgeC -= clippedX0 * xStep01;
                } else {
                    midX = clippedX0;
                }
                int renderY = clippedX2 - target.height;
                int textureU = textureUYSlope * renderY + textureUOrigin;
                int textureV = textureVYSlope * renderY + textureVOrigin;
                int textureW = renderY * textureWYSlope + textureWOrigin;
                // The row counts are taken before the side test because both branches below use
                // them. Example: rows 4 (vertex 2), 12 (vertex 0) and 20 (vertex 1) give 8 upper
                // and 8 lower rows.
                int lowerRows = screenSize - midX;
                int upperRows = midX - clippedX2;
                // Edge 2-1 (edgeA) gives the span start when its step is below that of edge 2-0.
                // Vertex 2 is strictly above both others here, so the upper part is empty only
                // when clipping moves the split to row 0.
                if (xStep12 < xStep20) {
                    int pixelOffset = renderBuffer[clippedX2];
                    while (--upperRows >= 0) {
                        drawTexturedSpan(RasterBuffers.pixels, texture, pixelOffset, edgeA >> 14, edgeB >> 14, textureLightness, textureXStep, zCoordinate, zYStep, textureU, textureV, textureW, textureUXSlope, textureVXSlope, textureWXSlope);
                        edgeA += xStep12;
                        edgeB += xStep20;
                        textureLightness += textureYStep;
                        pixelOffset += RasterBuffers.width;
                        textureU += textureUYSlope;
                        textureV += textureVYSlope;
                        textureW += textureWYSlope;
                        zCoordinate += zXStep;
                    }
                    while (--lowerRows >= 0) {
                        drawTexturedSpan(RasterBuffers.pixels, texture, pixelOffset, edgeA >> 14, edgeC >> 14, textureLightness, textureXStep, zCoordinate, zYStep, textureU, textureV, textureW, textureUXSlope, textureVXSlope, textureWXSlope);
                        edgeA += xStep12;
                        edgeC += xStep01;
                        textureLightness += textureYStep;
                        pixelOffset += RasterBuffers.width;
                        textureU += textureUYSlope;
                        textureV += textureVYSlope;
                        textureW += textureWYSlope;
                        zCoordinate += zXStep;
                    }
                    return;
                }
                // Mirror for edge 2-0 on the left. edgeA still follows edge 2-1 in both parts and
                // now gives the span's end.
                int pixelOffset = renderBuffer[clippedX2];
                while (--upperRows >= 0) {
                    drawTexturedSpan(RasterBuffers.pixels, texture, pixelOffset, edgeB >> 14, edgeA >> 14, textureLightness, textureXStep, zCoordinate, zYStep, textureU, textureV, textureW, textureUXSlope, textureVXSlope, textureWXSlope);
                    edgeA += xStep12;
                    edgeB += xStep20;
                    textureLightness += textureYStep;
                    pixelOffset += RasterBuffers.width;
                    textureU += textureUYSlope;
                    textureV += textureVYSlope;
                    textureW += textureWYSlope;
                    zCoordinate += zXStep;
                }
                while (--lowerRows >= 0) {
                    drawTexturedSpan(RasterBuffers.pixels, texture, pixelOffset, edgeC >> 14, edgeA >> 14, textureLightness, textureXStep, zCoordinate, zYStep, textureU, textureV, textureW, textureUXSlope, textureVXSlope, textureWXSlope);
                    edgeA += xStep12;
                    edgeC += xStep01;
                    textureLightness += textureYStep;
                    pixelOffset += RasterBuffers.width;
                    textureU += textureUYSlope;
                    textureV += textureVYSlope;
                    textureW += textureWYSlope;
                    zCoordinate += zXStep;
                }
                return;
            }
            // Vertex 1 is the middle row. Edge 2-1 bounds the upper part, edge 1-0 the lower part,
            // and edge 2-0 spans both. edgeB follows the spanning edge, so the lower loops step
            // edgeB and edgeC.
            int edgeB;
            if (x2 < 0) {
                textureLightness -= x2 * textureYStep;
                zCoordinate -= x2 * zXStep;
                clippedX2 = 0;
                edgeB = edgeA - x2 * xStep20;
                edgeA -= x2 * xStep12;
            } else {
                edgeB = edgeA;
            }
            // Edge 1-0 starts at vertex 1's column. It is advanced past rows above 0 when vertex 1
            // is there, and midX keeps the split at 0 in that case.
            int edgeC = y1 << 14;
            if (screenSize < 0) {
                edgeC -= screenSize * xStep01;
            } else {
                midX = screenSize;
            }
            int renderY = clippedX2 - target.height;
            int textureU = textureUYSlope * renderY + textureUOrigin;
            int textureV = textureVYSlope * renderY + textureVOrigin;
            int textureW = renderY * textureWYSlope + textureWOrigin;
            // Edge 2-1 is on the left when its step is below that of edge 2-0, so edgeA gives the
            // upper start and edgeC the lower start.
            if (xStep12 < xStep20) {
                // Lower rows run from vertex 1 to vertex 0's clamped row, and upper rows from the
                // first drawn row to vertex 1.
                int lowerRows = clippedX0 - midX;
                int upperRows = midX - clippedX2;
                int pixelOffset = renderBuffer[clippedX2];
                while (--upperRows >= 0) {
                    drawTexturedSpan(RasterBuffers.pixels, texture, pixelOffset, edgeA >> 14, edgeB >> 14, textureLightness, textureXStep, zCoordinate, zYStep, textureU, textureV, textureW, textureUXSlope, textureVXSlope, textureWXSlope);
                    edgeA += xStep12;
                    edgeB += xStep20;
                    textureLightness += textureYStep;
                    pixelOffset += RasterBuffers.width;
                    textureU += textureUYSlope;
                    textureV += textureVYSlope;
                    textureW += textureWYSlope;
                    zCoordinate += zXStep;
                }
                while (--lowerRows >= 0) {
                    drawTexturedSpan(RasterBuffers.pixels, texture, pixelOffset, edgeC >> 14, edgeB >> 14, textureLightness, textureXStep, zCoordinate, zYStep, textureU, textureV, textureW, textureUXSlope, textureVXSlope, textureWXSlope);
                    edgeC += xStep01;
                    edgeB += xStep20;
                    textureLightness += textureYStep;
                    pixelOffset += RasterBuffers.width;
                    textureU += textureUYSlope;
                    textureV += textureVYSlope;
                    textureW += textureWYSlope;
                    zCoordinate += zXStep;
                }
                return;
            }
            // Mirror with edge 2-0 (edgeB) on the left in both parts.
            int lowerRows = clippedX0 - midX;
            int upperRows = midX - clippedX2;
            int pixelOffset = renderBuffer[clippedX2];
            while (--upperRows >= 0) {
                drawTexturedSpan(RasterBuffers.pixels, texture, pixelOffset, edgeB >> 14, edgeA >> 14, textureLightness, textureXStep, zCoordinate, zYStep, textureU, textureV, textureW, textureUXSlope, textureVXSlope, textureWXSlope);
                edgeA += xStep12;
                edgeB += xStep20;
                textureLightness += textureYStep;
                pixelOffset += RasterBuffers.width;
                textureU += textureUYSlope;
                textureV += textureVYSlope;
                textureW += textureWYSlope;
                zCoordinate += zXStep;
            }
            // The last lower loop uses edgeB as the start and edgeC (edge 1-0) as the end.
            while (--lowerRows >= 0) {
                drawTexturedSpan(RasterBuffers.pixels, texture, pixelOffset, edgeB >> 14, edgeC >> 14, textureLightness, textureXStep, zCoordinate, zYStep, textureU, textureV, textureW, textureUXSlope, textureVXSlope, textureWXSlope);
                edgeC += xStep01;
                edgeB += xStep20;
                textureLightness += textureYStep;
                pixelOffset += RasterBuffers.width;
                textureU += textureUYSlope;
                textureV += textureVYSlope;
                textureW += textureWYSlope;
                zCoordinate += zXStep;
            }
            return;
        }
    }

    /**
     * The same fill as drawTexturedTriangle, except that the texture column slopes are per single
     * column rather than per 8 columns. Each row goes to drawAffineTexturedSpan, which divides
     * only at the two ends of the span and steps the texture coordinate linearly in between.
     * Clipping, case selection, row counts and the shade and depth terms are computed as in the
     * perspective fill.
     */
    @Override
    @MemberAlias("al")
    public final void drawTexturedTriangleAffine(int x0, int x1, int x2, int y0, int y1, int y2, float z0, float z1, float z2, int shade0, int shade1, int shade2, int u0, int u1, int u2, int v0, int v1, int v2, int w0, int w1, int w2, int textureIndex) {
        int clippedX0 = x0;
        int clippedX1 = x1;
        int clippedX2 = x2;
        // A null pixel array means there is no texture, and drawLine fills the triangle with
        // scaled colours instead. visible and dirty are set only when a texture exists, so the
        // fallback leaves them as they were.
        int[] texture = this.target.writer.getPixels(textureIndex);
        if (texture == null) {
            int textureColor = this.target.writer.getColor(textureIndex);
            drawLine(x0, x1, x2, y0, y1, y2, z0, z1, z2,
                     Renderer.scaleLightness(textureColor, shade0),
                     Renderer.scaleLightness(textureColor, shade1),
                     Renderer.scaleLightness(textureColor, shade2));
            return;
        }
        // The span reads both flags on every row, so they are fixed for the whole triangle.
        visible = this.target.writer.isVisible();
        dirty = this.target.writer.isDirty(textureIndex);

        int deltaY01 = y1 - y0;
        int deltaX01 = x1 - x0;
        int deltaY02 = y2 - y0;
        int deltaX02 = x2 - x0;
        int deltaShade01 = shade1 - shade0;
        int deltaShade02 = shade2 - shade0;
        int midX = 0;

        // Example of an edge step: columns 40 down to 10 over rows 0 to 6 give (-30<<14)/6 =
        // -81920, five columns to the left per row.
        int xStep01 = 0;
        if (x1 != x0) {
            xStep01 = (deltaY01 << 14) / deltaX01;
        }
        int xStep12 = 0;
        if (x2 != x1) {
            xStep12 = (y2 - y1 << 14) / (x2 - x1);
        }
        int xStep20 = 0;
        if (x2 != x0) {
            xStep20 = (y0 - y2 << 14) / (x0 - x2);
        }

        // The degenerate check comes before both shade divisions. Example: rows 0, 4, 8 and
        // columns 0, 2, 4 lie on one line and give 2*8 - 4*4 = 0.
        int rasterArea = deltaY01 * deltaX02 - deltaY02 * deltaX01;
        if (rasterArea == 0) {
            return;
        }
        // Per-column shade step with 9 fraction bits, computed as in the perspective fill.
        int textureXStep = (deltaShade01 * deltaX02 - deltaShade02 * deltaX01 << 9) / rasterArea;
        int textureYStep = (deltaShade02 * deltaY01 - deltaShade01 * deltaY02 << 9) / rasterArea;

        float deltaZ01 = z1 - z0;
        float deltaZ02 = z2 - z0;
        float area = rasterArea;
        float zXStep = (deltaZ02 * deltaY01 - deltaZ01 * deltaY02) / area;

        StreamState target = this.target;
        int bufferSize = target.bufferSize;
        int u01 = u0 - u1;
        int v01 = v0 - v1;
        int w01 = w0 - w1;
        int u20 = u2 - u0;
        int v20 = v2 - v0;
        int w20 = w2 - w0;
        int textureUOrigin = u20 * v0 - v20 * u0 << 14;
        float zYStep = (deltaX02 * deltaZ01 - deltaX01 * deltaZ02) / area;
        long divisor = bufferSize;
        // There is no shift by 3 here, because drawAffineTexturedSpan multiplies these slopes by
        // the column offset to reach its start and by the span length to reach its far end, so
        // they must be per-column values.
        int textureUXSlope = (int) (((long) (v20 * w0 - v0 * w20) << 14) / divisor);
        int textureUYSlope = (int) (((long) (u0 * w20 - w0 * u20) << 14) / divisor);
        int textureVOrigin = v0 * u01 - u0 * v01 << 14;
        int textureVXSlope = (int) (((long) (w0 * v01 - v0 * w01) << 14) / divisor);
        int textureVYSlope = (int) (((long) (u0 * w01 - w0 * u01) << 14) / divisor);
        int textureWOrigin = v01 * u20 - v20 * u01 << 14;
        int textureWXSlope = (int) (((long) (v20 * w01 - v01 * w20) << 14) / divisor);
        int textureWYSlope = (int) (((long) (w20 * u01 - u20 * w01) << 14) / divisor);

        // The row table and the row limit are read once from the target for the whole fill.
        int[] renderBuffer = target.buffer;
        int screenSize = target.pixelCount;
        // Case on the vertex with the smallest row. Vertex 0 wins ties with either other vertex.
        if (x0 <= x1 && x0 <= x2) {
            if (x0 >= screenSize) {
                return;
            }
            if (x1 > screenSize) {
                clippedX1 = screenSize;
            }
            // Example with limit 50: rows 20, 70 and 40 clamp vertex 1 to 50 and set screenSize to
            // 40. The else path below then draws rows 20 to 39 and then rows 40 to 49.
            if (x2 <= screenSize) {
                screenSize = clippedX2;
            }
            // Shade and depth are seeded from vertex 0 at column 0, as in the perspective fill.
            int textureLightness = FixedMath.offset(textureXStep, y0, shade0 << 9, textureXStep);
            float zCoordinate = z0 - y0 * zYStep + zYStep;
            // Vertex 1 is the middle row. Edge 0-2 spans both parts, and edge 0-1, then edge 1-2,
            // bound the other side.
            if (clippedX1 < screenSize) {
                int edgeA = y0 << 14;
                int edgeB;
                // Example x0 = -2: both edges, the depth and the row shade move two rows on,
                // clippedX0 becomes 0, and the first drawn row is entry 0 of the row table.
                if (x0 < 0) {
                    textureLightness -= x0 * textureYStep;
                    clippedX0 = 0;
                    edgeB = edgeA - xStep01 * x0;
                    edgeA -= xStep20 * x0;
                    zCoordinate -= x0 * zXStep;
                } else {
                    edgeB = edgeA;
                }
                int edgeC = y1 << 14;
                // When vertex 1 is above row 0 as well, the split moves to row 0, upperRows
                // becomes 0, and only the lower part is drawn.
                if (clippedX1 < 0) {
                    edgeC -= clippedX1 * xStep12;
                    clippedX1 = 0;
                }
                // The texture terms are seeded at the clipped first row, so skipped rows need no
                // separate texture adjustment.
                int renderY = clippedX0 - target.height;
                int textureU = textureUYSlope * renderY + textureUOrigin;
                int textureV = textureVYSlope * renderY + textureVOrigin;
                int textureW = renderY * textureWYSlope + textureWOrigin;
                // Example: an edge 0-2 step of 16384 (one column per row) against an edge 0-1 step
                // of 8192 puts the long edge on the right, so edgeB (edge 0-1) starts each upper
                // span.
                if ((clippedX1 == clippedX0 || xStep20 >= xStep01) && (clippedX1 != clippedX0 || xStep20 <= xStep12)) {
                    int lowerRows = screenSize - clippedX1;
                    int upperRows = clippedX1 - clippedX0;
                    // The row table is indexed only after the first row has been clipped to 0 or
                    // more, so a negative vertex row never indexes it.
                    int pixelOffset = renderBuffer[clippedX0];
                    while (--upperRows >= 0) {
                        drawAffineTexturedSpan(RasterBuffers.pixels, texture, pixelOffset, edgeB >> 14, edgeA >> 14, textureLightness, textureXStep, zCoordinate, zYStep, textureU, textureV, textureW, textureUXSlope, textureVXSlope, textureWXSlope);
                        edgeA += xStep20;
                        edgeB += xStep01;
                        textureLightness += textureYStep;
                        pixelOffset += RasterBuffers.width;
                        textureU += textureUYSlope;
                        textureV += textureVYSlope;
                        textureW += textureWYSlope;
                        zCoordinate += zXStep;
                    }
                    // In the lower part of a triangle whose long edge is on the right, edgeC (edge
                    // 1-2) gives the start column while edgeA keeps stepping along edge 0-2 as the
                    // end.
                    while (--lowerRows >= 0) {
                        drawAffineTexturedSpan(RasterBuffers.pixels, texture, pixelOffset, edgeC >> 14, edgeA >> 14, textureLightness, textureXStep, zCoordinate, zYStep, textureU, textureV, textureW, textureUXSlope, textureVXSlope, textureWXSlope);
                        edgeA += xStep20;
                        edgeC += xStep12;
                        textureLightness += textureYStep;
                        pixelOffset += RasterBuffers.width;
                        textureU += textureUYSlope;
                        textureV += textureVYSlope;
                        textureW += textureWYSlope;
                        zCoordinate += zXStep;
                    }
                    return;
                }
                // Mirror with edge 0-2 on the left: edgeA gives the start and the short edges give
                // the end.
                int lowerRows = screenSize - clippedX1;
                int upperRows = clippedX1 - clippedX0;
                int pixelOffset = renderBuffer[clippedX0];
                while (--upperRows >= 0) {
                    drawAffineTexturedSpan(RasterBuffers.pixels, texture, pixelOffset, edgeA >> 14, edgeB >> 14, textureLightness, textureXStep, zCoordinate, zYStep, textureU, textureV, textureW, textureUXSlope, textureVXSlope, textureWXSlope);
                    edgeA += xStep20;
                    edgeB += xStep01;
                    textureLightness += textureYStep;
                    pixelOffset += RasterBuffers.width;
                    textureU += textureUYSlope;
                    textureV += textureVYSlope;
                    textureW += textureWYSlope;
                    zCoordinate += zXStep;
                }
                while (--lowerRows >= 0) {
                    drawAffineTexturedSpan(RasterBuffers.pixels, texture, pixelOffset, edgeA >> 14, edgeC >> 14, textureLightness, textureXStep, zCoordinate, zYStep, textureU, textureV, textureW, textureUXSlope, textureVXSlope, textureWXSlope);
                    edgeA += xStep20;
                    edgeC += xStep12;
                    textureLightness += textureYStep;
                    pixelOffset += RasterBuffers.width;
                    textureU += textureUYSlope;
                    textureV += textureVYSlope;
                    textureW += textureWYSlope;
                    zCoordinate += zXStep;
                }
                return;
            }
            // Vertex 2 is the middle row, or vertex 1 was clamped to the limit. edgeA follows edge
            // 0-1 through both parts, while edgeB follows edge 0-2 above the split and edgeC
            // follows edge 2-1 below it.
            int edgeA = y0 << 14;
            int edgeB;
            if (x0 < 0) {
                edgeB = edgeA - xStep20 * x0;
                zCoordinate -= x0 * zXStep;
                textureLightness -= x0 * textureYStep;
                edgeA -= xStep01 * x0;
                clippedX0 = 0;
            } else {
                edgeB = edgeA;
            }
            int edgeC = y2 << 14;
            // A negative vertex-2 row advances edge 2-1 past the hidden rows and sets the split to
            // row 0.
            if (screenSize < 0) {
                edgeC -= screenSize * xStep12;
                screenSize = 0;
            }
            int renderY = clippedX0 - target.height;
            int textureU = textureUYSlope * renderY + textureUOrigin;
            int textureV = textureVYSlope * renderY + textureVOrigin;
            int textureW = renderY * textureWYSlope + textureWOrigin;
            // With an upper part, edge 0-2 is on the left when its step is below that of edge 0-1.
            // With a flat top, edge 2-1 is on the left when its step exceeds that of edge 0-1.
            if (screenSize != clippedX0 && xStep20 < xStep01 || screenSize == clippedX0 && xStep12 > xStep01) {
                int lowerRows = clippedX1 - screenSize;
                int upperRows = screenSize - clippedX0;
                int pixelOffset = renderBuffer[clippedX0];
                while (--upperRows >= 0) {
                    drawAffineTexturedSpan(RasterBuffers.pixels, texture, pixelOffset, edgeB >> 14, edgeA >> 14, textureLightness, textureXStep, zCoordinate, zYStep, textureU, textureV, textureW, textureUXSlope, textureVXSlope, textureWXSlope);
                    edgeB += xStep20;
                    edgeA += xStep01;
                    textureLightness += textureYStep;
                    pixelOffset += RasterBuffers.width;
                    textureU += textureUYSlope;
                    textureV += textureVYSlope;
                    textureW += textureWYSlope;
                    zCoordinate += zXStep;
                }
                while (--lowerRows >= 0) {
                    drawAffineTexturedSpan(RasterBuffers.pixels, texture, pixelOffset, edgeC >> 14, edgeA >> 14, textureLightness, textureXStep, zCoordinate, zYStep, textureU, textureV, textureW, textureUXSlope, textureVXSlope, textureWXSlope);
                    edgeC += xStep12;
                    edgeA += xStep01;
                    textureLightness += textureYStep;
                    pixelOffset += RasterBuffers.width;
                    textureU += textureUYSlope;
                    textureV += textureVYSlope;
                    textureW += textureWYSlope;
                    zCoordinate += zXStep;
                }
                return;
            }
            // Mirror with edge 0-1 on the left for both parts.
            int lowerRows = clippedX1 - screenSize;
            int upperRows = screenSize - clippedX0;
            int pixelOffset = renderBuffer[clippedX0];
            while (--upperRows >= 0) {
                drawAffineTexturedSpan(RasterBuffers.pixels, texture, pixelOffset, edgeA >> 14, edgeB >> 14, textureLightness, textureXStep, zCoordinate, zYStep, textureU, textureV, textureW, textureUXSlope, textureVXSlope, textureWXSlope);
                edgeB += xStep20;
                edgeA += xStep01;
                textureLightness += textureYStep;
                pixelOffset += RasterBuffers.width;
                textureU += textureUYSlope;
                textureV += textureVYSlope;
                textureW += textureWYSlope;
                zCoordinate += zXStep;
            }
            while (--lowerRows >= 0) {
                drawAffineTexturedSpan(RasterBuffers.pixels, texture, pixelOffset, edgeA >> 14, edgeC >> 14, textureLightness, textureXStep, zCoordinate, zYStep, textureU, textureV, textureW, textureUXSlope, textureVXSlope, textureWXSlope);
                edgeC += xStep12;
                edgeA += xStep01;
                textureLightness += textureYStep;
                pixelOffset += RasterBuffers.width;
                textureU += textureUYSlope;
                textureV += textureVYSlope;
                textureW += textureWYSlope;
                zCoordinate += zXStep;
            }
            return;
        } else if (x1 <= x2) {
            if (x1 >= screenSize) {
                return;
            }
            if (x2 > screenSize) {
                clippedX2 = screenSize;
            }
            // screenSize becomes vertex 0's row when it is within the limit.
            if (x0 <= screenSize) {
                screenSize = clippedX0;
            }
            // Row shade and depth are seeded from vertex 1.
            int textureLightness = FixedMath.offset(y1, textureXStep, shade1 << 9, textureXStep);
            float zCoordinate = z1 - y1 * zYStep + zYStep;
            // Example: rows 5 (vertex 1), 9 (vertex 2) and 30 (vertex 0) within limit 100 make
            // clippedX2 = 9 < 30, so vertex 2 is the middle row, with 4 upper rows and 21 lower
            // rows.
            if (clippedX2 < screenSize) {
                int edgeA = y1 << 14;
                int edgeB;
                if (x1 < 0) {
                    edgeB = edgeA - xStep12 * x1;
                    zCoordinate -= x1 * zXStep;
                    textureLightness -= x1 * textureYStep;
                    clippedX1 = 0;
                    edgeA -= xStep01 * x1;
                } else {
                    edgeB = edgeA;
                }
                int edgeC = y2 << 14;
                if (clippedX2 < 0) {
                    edgeC -= clippedX2 * xStep20;
                    clippedX2 = 0;
                }
                int renderY = clippedX1 - target.height;
                int textureU = textureUYSlope * renderY + textureUOrigin;
                int textureV = textureVYSlope * renderY + textureVOrigin;
                int textureW = renderY * textureWYSlope + textureWOrigin;
                // With an upper part, edge 1-0 (edgeA) gives the start when its step is below that
                // of edge 1-2. With a flat top, edge 1-0 is on the left when its step exceeds that
                // of edge 2-0.
                if (clippedX2 != clippedX1 && xStep01 < xStep12 || clippedX2 == clippedX1 && xStep01 > xStep20) {
                    int lowerRows = screenSize - clippedX2;
                    int upperRows = clippedX2 - clippedX1;
                    int pixelOffset = renderBuffer[clippedX1];
                    while (--upperRows >= 0) {
                        drawAffineTexturedSpan(RasterBuffers.pixels, texture, pixelOffset, edgeA >> 14, edgeB >> 14, textureLightness, textureXStep, zCoordinate, zYStep, textureU, textureV, textureW, textureUXSlope, textureVXSlope, textureWXSlope);
                        edgeA += xStep01;
                        edgeB += xStep12;
                        textureLightness += textureYStep;
                        pixelOffset += RasterBuffers.width;
                        textureU += textureUYSlope;
                        textureV += textureVYSlope;
                        textureW += textureWYSlope;
                        zCoordinate += zXStep;
                    }
                    while (--lowerRows >= 0) {
                        drawAffineTexturedSpan(RasterBuffers.pixels, texture, pixelOffset, edgeA >> 14, edgeC >> 14, textureLightness, textureXStep, zCoordinate, zYStep, textureU, textureV, textureW, textureUXSlope, textureVXSlope, textureWXSlope);
                        edgeA += xStep01;
                        edgeC += xStep20;
                        textureLightness += textureYStep;
                        pixelOffset += RasterBuffers.width;
                        textureU += textureUYSlope;
                        textureV += textureVYSlope;
                        textureW += textureWYSlope;
                        zCoordinate += zXStep;
                    }
                    return;
                }
                // Mirror with edge 1-2 on the left above the split and edge 2-0 on the left below
                // it.
                int lowerRows = screenSize - clippedX2;
                int upperRows = clippedX2 - clippedX1;
                int pixelOffset = renderBuffer[clippedX1];
                while (--upperRows >= 0) {
                    drawAffineTexturedSpan(RasterBuffers.pixels, texture, pixelOffset, edgeB >> 14, edgeA >> 14, textureLightness, textureXStep, zCoordinate, zYStep, textureU, textureV, textureW, textureUXSlope, textureVXSlope, textureWXSlope);
                    edgeA += xStep01;
                    edgeB += xStep12;
                    textureLightness += textureYStep;
                    pixelOffset += RasterBuffers.width;
                    textureU += textureUYSlope;
                    textureV += textureVYSlope;
                    textureW += textureWYSlope;
                    zCoordinate += zXStep;
                }
                while (--lowerRows >= 0) {
                    drawAffineTexturedSpan(RasterBuffers.pixels, texture, pixelOffset, edgeC >> 14, edgeA >> 14, textureLightness, textureXStep, zCoordinate, zYStep, textureU, textureV, textureW, textureUXSlope, textureVXSlope, textureWXSlope);
                    edgeA += xStep01;
                    edgeC += xStep20;
                    textureLightness += textureYStep;
                    pixelOffset += RasterBuffers.width;
                    textureU += textureUYSlope;
                    textureV += textureVYSlope;
                    textureW += textureWYSlope;
                    zCoordinate += zXStep;
                }
                return;
            }
            // Vertex 0 is the middle row. midX holds the split row and stays 0 when vertex 0 is
            // above row 0.
            int edgeA = y1 << 14;
            int edgeB;
            if (x1 < 0) {
                edgeB = edgeA - xStep01 * x1;
                zCoordinate -= x1 * zXStep;
                textureLightness -= x1 * textureYStep;
                edgeA -= xStep12 * x1;
                clippedX1 = 0;
            } else {
                edgeB = edgeA;
            }
            // Edge 0-2 starts at vertex 0's column. It is advanced by the hidden rows when vertex
            // 0 is above row 0, and midX is set otherwise.
            int edgeC = y0 << 14;
            if (screenSize < 0) {
                edgeC -= screenSize * xStep20;
            } else {
                midX = screenSize;
            }
            int renderY = clippedX1 - target.height;
            int textureU = textureUYSlope * renderY + textureUOrigin;
            int textureV = textureVYSlope * renderY + textureVOrigin;
            int textureW = renderY * textureWYSlope + textureWOrigin;
            // Edge 1-0 (edgeB) gives the start when its step is below that of edge 1-2, and edge
            // 0-2 takes its place below the split.
            if (xStep01 < xStep12) {
                int lowerRows = clippedX2 - midX;
                int upperRows = midX - clippedX1;
                int pixelOffset = renderBuffer[clippedX1];
                while (--upperRows >= 0) {
                    drawAffineTexturedSpan(RasterBuffers.pixels, texture, pixelOffset, edgeB >> 14, edgeA >> 14, textureLightness, textureXStep, zCoordinate, zYStep, textureU, textureV, textureW, textureUXSlope, textureVXSlope, textureWXSlope);
                    edgeB += xStep01;
                    edgeA += xStep12;
                    textureLightness += textureYStep;
                    pixelOffset += RasterBuffers.width;
                    textureU += textureUYSlope;
                    textureV += textureVYSlope;
                    textureW += textureWYSlope;
                    zCoordinate += zXStep;
                }
                while (--lowerRows >= 0) {
                    drawAffineTexturedSpan(RasterBuffers.pixels, texture, pixelOffset, edgeC >> 14, edgeA >> 14, textureLightness, textureXStep, zCoordinate, zYStep, textureU, textureV, textureW, textureUXSlope, textureVXSlope, textureWXSlope);
                    edgeC += xStep20;
                    edgeA += xStep12;
                    textureLightness += textureYStep;
                    pixelOffset += RasterBuffers.width;
                    textureU += textureUYSlope;
                    textureV += textureVYSlope;
                    textureW += textureWYSlope;
                    zCoordinate += zXStep;
                }
                return;
            }
            // Mirror with edge 1-2 on the left through both parts.
            int lowerRows = clippedX2 - midX;
            int upperRows = midX - clippedX1;
            int pixelOffset = renderBuffer[clippedX1];
            while (--upperRows >= 0) {
                drawAffineTexturedSpan(RasterBuffers.pixels, texture, pixelOffset, edgeA >> 14, edgeB >> 14, textureLightness, textureXStep, zCoordinate, zYStep, textureU, textureV, textureW, textureUXSlope, textureVXSlope, textureWXSlope);
                edgeB += xStep01;
                edgeA += xStep12;
                textureLightness += textureYStep;
                pixelOffset += RasterBuffers.width;
                textureU += textureUYSlope;
                textureV += textureVYSlope;
                textureW += textureWYSlope;
                zCoordinate += zXStep;
            }
            while (--lowerRows >= 0) {
                drawAffineTexturedSpan(RasterBuffers.pixels, texture, pixelOffset, edgeA >> 14, edgeC >> 14, textureLightness, textureXStep, zCoordinate, zYStep, textureU, textureV, textureW, textureUXSlope, textureVXSlope, textureWXSlope);
                edgeC += xStep20;
                edgeA += xStep12;
                textureLightness += textureYStep;
                pixelOffset += RasterBuffers.width;
                textureU += textureUYSlope;
                textureV += textureVYSlope;
                textureW += textureWYSlope;
                zCoordinate += zXStep;
            }
            return;
        } else if (x2 < screenSize) {
            // Vertex 0 is clamped to the limit, and screenSize takes vertex 1's row when that row
            // is within the limit.
            if (x0 > screenSize) {
                clippedX0 = screenSize;
            }
            if (x1 <= screenSize) {
                screenSize = clippedX1;
            }
            int textureLightness = FixedMath.offset(textureXStep, y2, shade2 << 9, textureXStep);
            float zCoordinate = z2 - y2 * zYStep + zYStep;
            int edgeA = y2 << 14;
            // Vertex 0 is the middle row when it lies above vertex 1's clamped row.
            if (clippedX0 < screenSize) {
                int edgeB;
                if (x2 < 0) {
                    zCoordinate -= x2 * zXStep;
                    textureLightness -= x2 * textureYStep;
                    clippedX2 = 0;
                    edgeB = edgeA - x2 * xStep20;
                    edgeA -= x2 * xStep12;
                } else {
                    edgeB = edgeA;
                }
                // Edge 0-1 starts at vertex 0's column. When vertex 0 is above row 0, that edge is
                // advanced and midX stays 0.
                int edgeC = y0 << 14;
                if (clippedX0 < 0) {
                    edgeC -= clippedX0 * xStep01;
                } else {
                    midX = clippedX0;
                }
                int renderY = clippedX2 - target.height;
                int textureU = textureUYSlope * renderY + textureUOrigin;
                int textureV = textureVYSlope * renderY + textureVOrigin;
                int textureW = renderY * textureWYSlope + textureWOrigin;
                // Row counts are shared by both branches. Example: rows 4, 12 (vertex 0) and 20
                // give 8 rows above the split and 8 below.
                int lowerRows = screenSize - midX;
                int upperRows = midX - clippedX2;
                // Edge 2-1 (edgeA) is on the left when its step is below that of edge 2-0.
                if (xStep12 < xStep20) {
                    int pixelOffset = renderBuffer[clippedX2];
                    while (--upperRows >= 0) {
                        drawAffineTexturedSpan(RasterBuffers.pixels, texture, pixelOffset, edgeA >> 14, edgeB >> 14, textureLightness, textureXStep, zCoordinate, zYStep, textureU, textureV, textureW, textureUXSlope, textureVXSlope, textureWXSlope);
                        edgeA += xStep12;
                        edgeB += xStep20;
                        textureLightness += textureYStep;
                        pixelOffset += RasterBuffers.width;
                        textureU += textureUYSlope;
                        textureV += textureVYSlope;
                        textureW += textureWYSlope;
                        zCoordinate += zXStep;
                    }
                    while (--lowerRows >= 0) {
                        drawAffineTexturedSpan(RasterBuffers.pixels, texture, pixelOffset, edgeA >> 14, edgeC >> 14, textureLightness, textureXStep, zCoordinate, zYStep, textureU, textureV, textureW, textureUXSlope, textureVXSlope, textureWXSlope);
                        edgeA += xStep12;
                        edgeC += xStep01;
                        textureLightness += textureYStep;
                        pixelOffset += RasterBuffers.width;
                        textureU += textureUYSlope;
                        textureV += textureVYSlope;
                        textureW += textureWYSlope;
                        zCoordinate += zXStep;
                    }
                    return;
                }
                // Mirror with edge 2-0 (edgeB) on the left and edge 2-1 then edge 0-1 on the
                // right.
                int pixelOffset = renderBuffer[clippedX2];
                while (--upperRows >= 0) {
                    drawAffineTexturedSpan(RasterBuffers.pixels, texture, pixelOffset, edgeB >> 14, edgeA >> 14, textureLightness, textureXStep, zCoordinate, zYStep, textureU, textureV, textureW, textureUXSlope, textureVXSlope, textureWXSlope);
                    edgeA += xStep12;
                    edgeB += xStep20;
                    textureLightness += textureYStep;
                    pixelOffset += RasterBuffers.width;
                    textureU += textureUYSlope;
                    textureV += textureVYSlope;
                    textureW += textureWYSlope;
                    zCoordinate += zXStep;
                }
                while (--lowerRows >= 0) {
                    drawAffineTexturedSpan(RasterBuffers.pixels, texture, pixelOffset, edgeC >> 14, edgeA >> 14, textureLightness, textureXStep, zCoordinate, zYStep, textureU, textureV, textureW, textureUXSlope, textureVXSlope, textureWXSlope);
                    edgeA += xStep12;
                    edgeC += xStep01;
                    textureLightness += textureYStep;
                    pixelOffset += RasterBuffers.width;
                    textureU += textureUYSlope;
                    textureV += textureVYSlope;
                    textureW += textureWYSlope;
                    zCoordinate += zXStep;
                }
                return;
            }
            // Vertex 1 is the middle row. edgeB follows edge 2-0 through both parts, edgeA follows
            // edge 2-1 above the split and edgeC follows edge 1-0 below it.
            int edgeB;
            if (x2 < 0) {
                edgeB = edgeA - x2 * xStep20;
                zCoordinate -= x2 * zXStep;
                textureLightness -= x2 * textureYStep;
                edgeA -= x2 * xStep12;
                clippedX2 = 0;
            } else {
                edgeB = edgeA;
            }
            // A negative vertex-1 row advances edge 1-0 past the hidden rows, and midX then stays
            // 0.
            int edgeC = y1 << 14;
            if (screenSize < 0) {
                edgeC -= screenSize * xStep01;
            } else {
                midX = screenSize;
            }
            int renderY = clippedX2 - target.height;
            int textureU = textureUYSlope * renderY + textureUOrigin;
            int textureV = textureVYSlope * renderY + textureVOrigin;
            int textureW = renderY * textureWYSlope + textureWOrigin;
            // Edge 2-1 is on the left when its step is below that of edge 2-0; below the split,
            // edge 1-0 takes over as the start.
            if (xStep12 < xStep20) {
                int lowerRows = clippedX0 - midX;
                int upperRows = midX - clippedX2;
                int pixelOffset = renderBuffer[clippedX2];
                while (--upperRows >= 0) {
                    drawAffineTexturedSpan(RasterBuffers.pixels, texture, pixelOffset, edgeA >> 14, edgeB >> 14, textureLightness, textureXStep, zCoordinate, zYStep, textureU, textureV, textureW, textureUXSlope, textureVXSlope, textureWXSlope);
                    edgeA += xStep12;
                    edgeB += xStep20;
                    textureLightness += textureYStep;
                    pixelOffset += RasterBuffers.width;
                    textureU += textureUYSlope;
                    textureV += textureVYSlope;
                    textureW += textureWYSlope;
                    zCoordinate += zXStep;
                }
                while (--lowerRows >= 0) {
                    drawAffineTexturedSpan(RasterBuffers.pixels, texture, pixelOffset, edgeC >> 14, edgeB >> 14, textureLightness, textureXStep, zCoordinate, zYStep, textureU, textureV, textureW, textureUXSlope, textureVXSlope, textureWXSlope);
                    edgeC += xStep01;
                    edgeB += xStep20;
                    textureLightness += textureYStep;
                    pixelOffset += RasterBuffers.width;
                    textureU += textureUYSlope;
                    textureV += textureVYSlope;
                    textureW += textureWYSlope;
                    zCoordinate += zXStep;
                }
                return;
            }
            // Mirror with edge 2-0 on the left in both parts.
            int lowerRows = clippedX0 - midX;
            int upperRows = midX - clippedX2;
            int pixelOffset = renderBuffer[clippedX2];
            while (--upperRows >= 0) {
                drawAffineTexturedSpan(RasterBuffers.pixels, texture, pixelOffset, edgeB >> 14, edgeA >> 14, textureLightness, textureXStep, zCoordinate, zYStep, textureU, textureV, textureW, textureUXSlope, textureVXSlope, textureWXSlope);
                edgeA += xStep12;
                edgeB += xStep20;
                textureLightness += textureYStep;
                pixelOffset += RasterBuffers.width;
                textureU += textureUYSlope;
                textureV += textureVYSlope;
                textureW += textureWYSlope;
                zCoordinate += zXStep;
            }
            // In the last lower loop, edgeB (edge 2-0) gives the start and edgeC (edge 1-0) the
            // end.
            while (--lowerRows >= 0) {
                drawAffineTexturedSpan(RasterBuffers.pixels, texture, pixelOffset, edgeB >> 14, edgeC >> 14, textureLightness, textureXStep, zCoordinate, zYStep, textureU, textureV, textureW, textureUXSlope, textureVXSlope, textureWXSlope);
                edgeC += xStep01;
                edgeB += xStep20;
                textureLightness += textureYStep;
                pixelOffset += RasterBuffers.width;
                textureU += textureUYSlope;
                textureV += textureVYSlope;
                textureW += textureWYSlope;
                zCoordinate += zXStep;
            }
            return;
        }
    }

    /**
     * The depth test shared by every pixel writer here. A larger depth value counts as closer, and
     * an equal value does not, so a pixel already holding the same depth keeps its colour. A NaN
     * on either side compares false and never wins.
     */
    @MemberAlias("bw")
    public static final boolean isCloser(float currentDepth, float newDepth) {
        return newDepth > currentDepth;
    }

    /**
     * Depth-tested write of one texel from a 64-wide texture, scaled by shade. textureIndex is
     * used as the pixel position in both arrays. The texel is looked up only after the test
     * passes, and texels equal to 0 are written like any other.
     */
    @MemberAlias("bj")
    public static final void plotPixel(int[] renderBuffer, float[] depthBuffer, int[] texture, int textureIndex, int shade, int textureU, float depth) {
        if (isCloser(depthBuffer[textureIndex], depth)) {
            // textureU is the packed coordinate. Its top 6 bits (>>> 26) give the texel column,
            // and bits 6 to 11 of the low part (mask 4032) give the row times 64. Example: U 3000
            // and V 400 packed as (3000 << 20) + 400 give 384 + 46 = 430, which is row 6, column
            // 46.
            int color = texture[(textureU & 4032) + (textureU >>> 26)];
            // Green is multiplied in one product and red with blue in another, and each is masked
            // to its product's high byte before the shift by 8, so shade acts as a multiplier out
            // of 256. Example: 0x804020 with shade 128 gives 0x402010.
            renderBuffer[textureIndex] = ((0xFF00 & color) * shade & 0xFF0000) + ((color & 0xFF00FF) * shade & ~0xFF00FF) >> 8;
            depthBuffer[textureIndex] = depth;
        }
    }

    /**
     * Like plotPixel, but the texel is read first, and a texel of 0 is skipped before the depth
     * test, leaving both colour and depth unchanged.
     */
    @MemberAlias("bn")
    public static final void plotNonZeroPixel(int[] renderBuffer, float[] depthBuffer, int[] texture, int pixel, int shade, int textureU, float depth) {
        // The same 64-wide addressing as plotPixel.
        int color = texture[(textureU & 4032) + (textureU >>> 26)];
        if (color != 0 && isCloser(depthBuffer[pixel], depth)) {
            renderBuffer[pixel] = ((0xFF00 & color) * shade & 0xFF0000) + ((color & 0xFF00FF) * shade & ~0xFF00FF) >> 8;
            depthBuffer[pixel] = depth;
        }
    }

    /**
     * Depth-tested write from a 128-wide texture, scaled by shade like plotPixel.
     */
    @MemberAlias("bo")
    public static final void plotPixelWide(int[] renderBuffer, float[] depthBuffer, int[] texture, int pixel, int shade, int textureU, float depth) {
        if (isCloser(depthBuffer[pixel], depth)) {
            // The top 7 bits (>>> 25) give the column, and bits 7 to 13 (mask 16256) give the row
            // times 128. Example: U 10000 and V 300 packed as (10000 << 18) + 300 give 256 + 78 =
            // 334, which is row 2, column 78.
            int color = texture[(textureU >>> 25) + (textureU & 16256)];
            renderBuffer[pixel] = ((0xFF00 & color) * shade & 0xFF0000) + ((color & 0xFF00FF) * shade & ~0xFF00FF) >> 8;
            depthBuffer[pixel] = depth;
        }
    }

    /**
     * The 128-wide variant of plotNonZeroPixel: texels of 0 leave the pixel and its depth
     * untouched.
     */
    @MemberAlias("bt")
    public static final void plotNonZeroPixelWide(int[] renderBuffer, float[] depthBuffer, int[] texture, int pixel, int shade, int textureU, float textureDepth) {
        int color = texture[(textureU >>> 25) + (textureU & 16256)];
        if (color != 0 && isCloser(depthBuffer[pixel], textureDepth)) {
            renderBuffer[pixel] = ((0xFF00 & color) * shade & 0xFF0000) + ((color & 0xFF00FF) * shade & ~0xFF00FF) >> 8;
            depthBuffer[pixel] = textureDepth;
        }
    }

    /**
     * Palette-shaded span used by drawLine. textureU is the row's shade at column 0 with 8
     * fraction bits, textureUXSlope is its per-column step, and palette[shade >> 8] is the colour.
     * target.ready picks a path that reuses one colour for each group of 4 pixels; the other path
     * looks up the colour for every pixel.
     */
    @MemberAlias("bm")
    public final void drawSpan(int[] renderBuffer, int pixelOffset, int startX, int endX, int textureU, int textureUXSlope, float depthStart, float depthXStep) {
        StreamState target = this.target;
        int spanEnd;
        // With closed set, the span is clipped to columns 0 up to target.stride. Without it there
        // is no clipping, so both ends must already lie within the row.
        if (target.closed) {
            spanEnd = target.stride;
            if (endX <= spanEnd) {
                spanEnd = endX;
            }
            if (startX < 0) {
                startX = 0;
            }
        } else {
            spanEnd = endX;
        }
        // A span whose start is at or past its end after clipping draws nothing, which is why the
        // callers must choose the edge order correctly.
        if (startX < spanEnd) {
            int index = pixelOffset + startX;
            // Shade and depth at the first drawn column come from the column-0 values plus startX
            // steps, so clipping startX to 0 needs no other adjustment.
            int shade = startX * textureUXSlope + textureU;
            float depth = startX * depthXStep + depthStart;
            // When ready is set, pixels go through writePixel or blendPixel in groups of 4.
            // Otherwise each pixel is tested and written inline.
            boolean ready = target.ready;
            int spanLength = spanEnd - startX;
            if (ready) {
                // Example: a 10-pixel span has 2 groups of 4 and 2 leftover pixels. Each group
                // uses the palette colour taken at its first pixel, and the shade advances by 4
                // column steps per group.
                int quads = spanLength >> 2;
                int quadStep = textureUXSlope << 2;
                // target.state is read as a blend weight out of 256: 0 writes opaque colour, and
                // any other value mixes the old pixel with the new one.
                int alpha = target.state;
                if (alpha == 0) {
                    if (quads > 0) {
                        do {
                            // negative shade values clamp to palette index 0
                            int paletteIndex = ((shade >> 31 & 1) - 1 & shade) >> 8;
                            // The colour for the whole group of 4 is chosen here; the shade then
                            // jumps straight to the next group.
                            int color = palette[paletteIndex];
                            shade += quadStep;
                            writePixel(renderBuffer, RasterBuffers.depthBuffer, index, color, depth);
                            float depth2 = depth + depthXStep;
                            index++;
                            writePixel(renderBuffer, RasterBuffers.depthBuffer, index, color, depth2);
                            float depth3 = depth2 + depthXStep;
                            int index3 = index + 1;
                            writePixel(renderBuffer, RasterBuffers.depthBuffer, index3, color, depth3);
                            float depth4 = depth3 + depthXStep;
                            int index4 = index3 + 1;
                            writePixel(renderBuffer, RasterBuffers.depthBuffer, index4, color, depth4);
                            depth = depth4 + depthXStep;
                            index = index4 + 1;
                        } while (--quads > 0);
                    }
                    // The leftover pixels share one colour, taken from the shade reached after the
                    // last group.
                    int remaining = spanLength & 3;
                    if (remaining > 0) {
                        int color = palette[((shade >> 31 & 1) - 1 & shade) >> 8];
                        do {
                            writePixel(renderBuffer, RasterBuffers.depthBuffer, index, color, depth);
                            depth += depthXStep;
                            index++;
                        } while (--remaining > 0);
                    }
                } else {
                    // Translucent grouped path. The palette colour is scaled by inverseAlpha once
                    // per group, and blendPixel adds the old pixel scaled by alpha. Example: alpha
                    // 64 mixes 192/256 of the new colour with 64/256 of the old pixel.
                    int inverseAlpha = 256 - alpha;
                    if (quads > 0) {
                        do {
                            int paletteIndex = ((shade >> 31 & 1) - 1 & shade) >> 8;
                            int texel = palette[paletteIndex];
                            shade += quadStep;
                            float[] depthBuffer = RasterBuffers.depthBuffer;
                            // The source is pre-scaled here because blendPixel adds color
                            // unchanged.
                            int color = ((texel & 0xff00) * inverseAlpha >> 8 & 0xff00) + ((texel & 0xff00ff) * inverseAlpha >> 8 & 0xff00ff);
                            blendPixel(renderBuffer, depthBuffer, index, color, alpha, depth);
                            index++;
                            float depth2 = depth + depthXStep;
                            blendPixel(renderBuffer, RasterBuffers.depthBuffer, index, color, alpha, depth2);
                            int index3 = index + 1;
                            float depth3 = depth2 + depthXStep;
                            blendPixel(renderBuffer, RasterBuffers.depthBuffer, index3, color, alpha, depth3);
                            int index4 = index3 + 1;
                            float depth4 = depth3 + depthXStep;
                            blendPixel(renderBuffer, RasterBuffers.depthBuffer, index4, color, alpha, depth4);
                            index = index4 + 1;
                            depth = depth4 + depthXStep;
                        } while (--quads > 0);
                    }
                    int remaining = spanLength & 3;
                    if (remaining > 0) {
                        int texel = palette[((shade >> 31 & 1) - 1 & shade) >> 8];
                        int color = ((texel & 0xff00ff) * inverseAlpha >> 8 & 0xff00ff) + (inverseAlpha * (texel & 0xff00) >> 8 & 0xff00);
                        do {
                            blendPixel(renderBuffer, RasterBuffers.depthBuffer, index, color, alpha, depth);
                            index++;
                            depth += depthXStep;
                        } while (--remaining > 0);
                    }
                }
            } else {
                // Per-pixel path: the colour is looked up for every pixel, and the shade advances
                // one column step each time. The do-while runs spanLength times, which is at least
                // 1 here because startX < spanEnd.
                int alpha = target.state;
                if (alpha == 0) {
                    do {
                        float[] depthBuffer = RasterBuffers.depthBuffer;
                        // Opaque per-pixel writes store both colour and depth when the new depth
                        // is closer.
                        if (isCloser(depthBuffer[index], depth)) {
                            renderBuffer[index] = palette[((shade >> 31 & 1) - 1 & shade) >> 8];
                            depthBuffer[index] = depth;
                        }
                        depth += depthXStep;
                        index++;
                        shade += textureUXSlope;
                    } while (--spanLength > 0);
                } else {
                    // The translucent per-pixel path blends in place after the depth test and does
                    // not store the new depth, so the depth array keeps the value of the surface
                    // behind.
                    int inverseAlpha = 256 - alpha;
                    do {
                        if (isCloser(RasterBuffers.depthBuffer[index], depth)) {
                            int source = palette[((shade >> 31 & 1) - 1 & shade) >> 8];
                            int destination = renderBuffer[index];
                            renderBuffer[index] = ((source & 0xff00) * inverseAlpha >> 8 & 0xff00) + ((source & 0xff00ff) * inverseAlpha >> 8 & 0xff00ff)
                                    + ((destination & 0xff00ff) * alpha >> 8 & 0xff00ff) + ((destination & 0xff00) * alpha >> 8 & 0xff00);
                        }
                        depth += depthXStep;
                        index++;
                        shade += textureUXSlope;
                    } while (--spanLength > 0);
                }
            }
        }
    }

    /**
     * Adds a pre-scaled colour to the old pixel weighted by alpha/256, after the depth test. The
     * caller must first scale color by 256 - alpha, as drawSpan and drawFlatSpan do. The depth
     * array is only read, so blended pixels leave it unchanged.
     */
    @MemberAlias("bg")
    public final void blendPixel(int[] renderBuffer, float[] depthBuffer, int pixel, int color, int alpha, float depth) {
        if (isCloser(depthBuffer[pixel], depth)) {
            int destination = renderBuffer[pixel];
            // Example: alpha 64 over an old 0xFF0000 contributes 0x3F0000 from the red channel,
            // and that is added to the pre-scaled colour.
            renderBuffer[pixel] = (0xff00ff & (destination & 0xff00ff) * alpha >> 8) + color + (alpha * (destination & 0xff00) >> 8 & 0xff00);
        }
    }

    /**
     * Single-colour span used by drawFlatTriangle. target.state selects opaque depth-tested writes
     * (0), a one-pixel leftward copy (254), or a blend weighted by that value out of 256.
     */
    @MemberAlias("bp")
    public final void drawFlatSpan(int[] renderBuffer, int pixelOffset, int color, int startX, int endX, float depthStart, float depthXStep) {
        StreamState target = this.target;
        int spanEnd;
        // With closed set the span is clipped to columns 0 up to target.stride. Without it the
        // ends are used unchanged.
        if (target.closed) {
            spanEnd = target.stride;
            if (endX <= spanEnd) {
                spanEnd = endX;
            }
            if (startX < 0) {
                startX = 0;
            }
        } else {
            spanEnd = endX;
        }
        // A span left empty after clipping draws nothing. Otherwise the pixel index starts at
        // pixelOffset + startX, and the depth starts startX column steps past depthStart.
        if (startX < spanEnd) {
            int index = pixelOffset + startX;
            int spanLength = spanEnd - startX;
            int quads = spanLength >> 2;
            float depth = startX * depthXStep + depthStart;
            // The blend weight is read once for the whole span.
            int alpha = target.state;
            if (alpha != 0) {
                // This mode does no depth test and writes no depth. Each pixel takes the old value
                // of its right neighbour, so the pixel at pixelOffset + spanEnd is read but not
                // written.
                if (alpha == 254) {
                    // copies each following pixel one step back over the span
                    while (--quads >= 0) {
                        int next = index + 1;
                        renderBuffer[index] = renderBuffer[next];
                        int next2 = next + 1;
                        renderBuffer[next] = renderBuffer[next2];
                        int next3 = next2 + 1;
                        renderBuffer[next2] = renderBuffer[next3];
                        index = next3 + 1;
                        renderBuffer[next3] = renderBuffer[index];
                    }
                    // Leftover pixels after the groups of 4 are shifted one at a time.
                    int remaining = spanLength & 3;
                    while (--remaining >= 0) {
                        int next = index + 1;
                        renderBuffer[index] = renderBuffer[next];
                        index = next;
                    }
                    return;
                }
                // The colour is scaled by 256 - alpha once for the whole span, since it does not
                // change; only the old pixel differs per write. Example: alpha 128 halves the
                // colour here, and blendPixel adds half of each old pixel.
                int inverseAlpha = 256 - alpha;
                int blended = (0xff00ff & (color & 0xff00ff) * inverseAlpha >> 8) + (inverseAlpha * (color & 0xff00) >> 8 & 0xff00);
                // Groups of 4 are blended first, then spanLength & 3 leftover pixels. The loop
                // returns once both counts run out.
                while (true) {
                    quads--;
                    if (quads < 0) {
                        int remaining = spanLength & 3;
                        while (true) {
                            remaining--;
                            if (remaining < 0) {
                                return;
                            }
                            blendPixel(renderBuffer, RasterBuffers.depthBuffer, index, blended, alpha, depth);
                            index++;
                            depth += depthXStep;
                        }
                    }
                    blendPixel(renderBuffer, RasterBuffers.depthBuffer, index, blended, alpha, depth);
                    index++;
                    float depth2 = depth + depthXStep;
                    blendPixel(renderBuffer, RasterBuffers.depthBuffer, index, blended, alpha, depth2);
                    int index3 = index + 1;
                    float depth3 = depth2 + depthXStep;
                    blendPixel(renderBuffer, RasterBuffers.depthBuffer, index3, blended, alpha, depth3);
                    int index4 = index3 + 1;
                    float depth4 = depth3 + depthXStep;
                    blendPixel(renderBuffer, RasterBuffers.depthBuffer, index4, blended, alpha, depth4);
                    index = index4 + 1;
                    depth = depth4 + depthXStep;
                }
            }
            // Opaque path in groups of 4, then spanLength & 3 leftovers; example: 7 pixels give
            // one group and 3 leftovers. writePixel keeps the old pixel and depth when the new
            // depth is not closer.
            while (true) {
                quads--;
                if (quads < 0) {
                    int remaining = spanLength & 3;
                    while (true) {
                        remaining--;
                        if (remaining < 0) {
                            return;
                        }
                        writePixel(renderBuffer, RasterBuffers.depthBuffer, index, color, depth);
                        depth += depthXStep;
                        index++;
                    }
                }
                writePixel(renderBuffer, RasterBuffers.depthBuffer, index, color, depth);
                float depth2 = depth + depthXStep;
                index++;
                writePixel(renderBuffer, RasterBuffers.depthBuffer, index, color, depth2);
                float depth3 = depth2 + depthXStep;
                int index3 = index + 1;
                writePixel(renderBuffer, RasterBuffers.depthBuffer, index3, color, depth3);
                float depth4 = depth3 + depthXStep;
                int index4 = index3 + 1;
                writePixel(renderBuffer, RasterBuffers.depthBuffer, index4, color, depth4);
                depth = depth4 + depthXStep;
                index = index4 + 1;
            }
        }
    }

    /**
     * Draws one perspective-textured row from startX up to but not including endX. textureU,
     * textureV and textureW are the row's values at column target.width before the divide, and
     * their steps cover 8 columns. shade carries 9 fraction bits and lightness = shade >> 8
     * multiplies each texel. Example: a vertex shade of 64 becomes 32768 and then a multiplier of
     * 128, which halves each channel.
     */
    @MemberAlias("bu")
    public final void drawTexturedSpan(int[] renderBuffer, int[] texture, int pixelOffset, int startX, int endX, int shade, int shadeStep, float depth, float depthStep, int textureU, int textureV, int textureW, int textureUStep, int textureVStep, int textureWStep) {
        // Reads the clipping flag, the column limit and target.width from the target for this row.
        StreamState target = this.target;
        int spanEnd;
        // With closed set the span is clipped to columns 0 up to target.stride. Without it both
        // ends must already lie within the row.
        if (target.closed) {
            spanEnd = target.stride;
            if (endX <= spanEnd) {
                spanEnd = endX;
            }
            if (startX < 0) {
                startX = 0;
            }
        } else {
            spanEnd = endX;
        }
        // Once startX < spanEnd holds, spanLength is at least 1.
        if (startX < spanEnd) {
            int index = pixelOffset + startX;
            // The shade at startX is the column-0 shade plus startX column steps.
            int shadeValue = shadeStep * startX + shade;
            float depthValue = startX * depthStep + depth;
            int spanLength = spanEnd - startX;
            boolean visible = this.visible;
            // The texture terms were set for column target.width, so they are moved to startX
            // using the one-column step, which is the 8-column step shifted right by 3.
            int relativeX = startX - target.width;
            int u = (textureUStep >> 3) * relativeX + textureU;
            // When visible is set, this branch uses w >> 12, the 0 to 4032 clamp and 64-wide
            // addressing; the else branch uses the 128-wide form.
            if (visible) {
                int v = (textureVStep >> 3) * relativeX + textureV;
                int w = relativeX * (textureWStep >> 3) + textureW;
                // Divide for the start of the first block. A w from 0 to 4095 gives a divisor of
                // 0, which is caught and maps the block start to texel 0,0. Example: w 8192, u
                // 6000 and v 800 give divisor 2, startU 3000 and startV 400.
                int startDivisor = w >> 12;
                int startU;
                int startV;
                // U is clamped to 0 through 4032 so that U << 20 stays within 32 bits. V is not
                // clamped, and only its masked bits choose the row.
                if (startDivisor != 0) {
                    startU = u / startDivisor;
                    startV = v / startDivisor;
                    if (startU >= 0) {
                        if (startU > 4032) {
                            startU = 4032;
                        }
                    } else {
                        startU = 0;
                    }
                } else {
                    startV = 0;
                    startU = 0;
                }
                // The end of the first 8-column block: adding the full 8-column steps once gives
                // u, v and w at startX + 8, which are divided and clamped in the same way.
                int nextU = u + textureUStep;
                int nextV = v + textureVStep;
                int nextW = w + textureWStep;
                int nextDivisor = nextW >> 12;
                int endU;
                int endV;
                if (nextDivisor != 0) {
                    endU = nextU / nextDivisor;
                    endV = nextV / nextDivisor;
                    if (endU >= 0) {
                        if (endU > 4032) {
                            endU = 4032;
                        }
                    } else {
                        endU = 0;
                    }
                } else {
                    endV = 0;
                    endU = 0;
                }
                // perspective correction is recomputed every 8 pixels and interpolated between
                int coordinate = (startU << 20) + startV;
                // U's per-pixel step sits above bit 20 and V's in the low bits, so one addition
                // steps both. Example: U from 3000 to 3160 and V from 400 to 480 over the block
                // give (20 << 20) + 10 per pixel.
                int coordinateStep = (endV - startV >> 3) + (endU - startU >> 3 << 20);
                // Example: a 19-pixel span has 2 full blocks of 8 and 3 leftover pixels.
                int blocks = spanLength >> 3;
                // Lightness stays fixed within a block and moves by 8 column steps after each one.
                // Example: a shadeStep of 64 raises shadeValue by 512 and lightness by 2 per
                // block.
                int blockShadeStep = shadeStep << 3;
                int lightness = shadeValue >> 8;
                // The dirty path draws every texel, including those equal to 0. The else path uses
                // plotNonZeroPixel, which skips them.
                if (dirty) {
                    if (blocks > 0) {
                        while (true) {
                            plotPixel(renderBuffer, RasterBuffers.depthBuffer, texture, index, lightness, coordinate, depthValue);
                            index++;
                            int coordinate2 = coordinate + coordinateStep;
                            float depth2 = depthValue + depthStep;
                            plotPixel(renderBuffer, RasterBuffers.depthBuffer, texture, index, lightness, coordinate2, depth2);
                            int index3 = index + 1;
                            int coordinate3 = coordinate2 + coordinateStep;
                            float depth3 = depth2 + depthStep;
                            plotPixel(renderBuffer, RasterBuffers.depthBuffer, texture, index3, lightness, coordinate3, depth3);
                            int index4 = index3 + 1;
                            int coordinate4 = coordinate3 + coordinateStep;
                            float depth4 = depth3 + depthStep;
                            plotPixel(renderBuffer, RasterBuffers.depthBuffer, texture, index4, lightness, coordinate4, depth4);
                            int index5 = index4 + 1;
                            int coordinate5 = coordinate4 + coordinateStep;
                            float depth5 = depth4 + depthStep;
                            plotPixel(renderBuffer, RasterBuffers.depthBuffer, texture, index5, lightness, coordinate5, depth5);
                            int index6 = index5 + 1;
                            int coordinate6 = coordinate5 + coordinateStep;
                            float depth6 = depth5 + depthStep;
                            plotPixel(renderBuffer, RasterBuffers.depthBuffer, texture, index6, lightness, coordinate6, depth6);
                            int index7 = index6 + 1;
                            int coordinate7 = coordinate6 + coordinateStep;
                            float depth7 = depth6 + depthStep;
                            plotPixel(renderBuffer, RasterBuffers.depthBuffer, texture, index7, lightness, coordinate7, depth7);
                            int index8 = index7 + 1;
                            float depth8 = depth7 + depthStep;
                            // The eighth pixel uses coordinate7 + coordinateStep without keeping
                            // it, because the next block restarts from the exactly divided end
                            // point rather than from the accumulated one.
                            plotPixel(renderBuffer, RasterBuffers.depthBuffer, texture, index8, lightness, coordinate7 + coordinateStep, depth8);
                            index = index8 + 1;
                            depthValue = depth8 + depthStep;
                            // The numerators move on one more block and are divided to give the
                            // end of the following block. The coordinate restarts at this block's
                            // end (endU, endV), so rounding in the >> 3 steps does not add up
                            // across blocks.
                            nextU += textureUStep;
                            nextV += textureVStep;
                            nextW += textureWStep;
                            int blockDivisor = nextW >> 12;
                            int blockU;
                            int blockV;
                            if (blockDivisor != 0) {
                                blockU = nextU / blockDivisor;
                                blockV = nextV / blockDivisor;
                                if (blockU >= 0) {
                                    if (blockU > 4032) {
                                        blockU = 4032;
                                    }
                                } else {
                                    blockU = 0;
                                }
                            } else {
                                blockV = 0;
                                blockU = 0;
                            }
                            // The coordinate restarts at the exact start of the next block, and
                            // the new step leads toward the block after it.
                            coordinate = (endU << 20) + endV;
                            coordinateStep = (blockV - endV >> 3) + (blockU - endU >> 3 << 20);
                            shadeValue += blockShadeStep;
                            lightness = shadeValue >> 8;
                            // On the last block, endU and endV are left unchanged. The leftover
                            // pixels continue from coordinate with the step just computed.
                            if (--blocks <= 0) {
                                break;
                            }
                            endU = blockU;
                            endV = blockV;
                        }
                    }
                    // Up to 7 leftover pixels reuse the last lightness and coordinate step.
                    int remaining = spanLength & 7;
                    if (remaining > 0) {
                        do {
                            plotPixel(renderBuffer, RasterBuffers.depthBuffer, texture, index, lightness, coordinate, depthValue);
                            index++;
                            coordinate += coordinateStep;
                            depthValue += depthStep;
                        } while (--remaining > 0);
                    }
                } else {
                    // The same block loop with plotNonZeroPixel, so texels of 0 leave both the
                    // pixel and its depth untouched.
                    if (blocks > 0) {
                        while (true) {
                            plotNonZeroPixel(renderBuffer, RasterBuffers.depthBuffer, texture, index, lightness, coordinate, depthValue);
                            index++;
                            int coordinate2 = coordinate + coordinateStep;
                            float depth2 = depthValue + depthStep;
                            plotNonZeroPixel(renderBuffer, RasterBuffers.depthBuffer, texture, index, lightness, coordinate2, depth2);
                            int index3 = index + 1;
                            int coordinate3 = coordinate2 + coordinateStep;
                            float depth3 = depth2 + depthStep;
                            plotNonZeroPixel(renderBuffer, RasterBuffers.depthBuffer, texture, index3, lightness, coordinate3, depth3);
                            int index4 = index3 + 1;
                            int coordinate4 = coordinate3 + coordinateStep;
                            float depth4 = depth3 + depthStep;
                            plotNonZeroPixel(renderBuffer, RasterBuffers.depthBuffer, texture, index4, lightness, coordinate4, depth4);
                            int index5 = index4 + 1;
                            int coordinate5 = coordinate4 + coordinateStep;
                            float depth5 = depth4 + depthStep;
                            plotNonZeroPixel(renderBuffer, RasterBuffers.depthBuffer, texture, index5, lightness, coordinate5, depth5);
                            int index6 = index5 + 1;
                            int coordinate6 = coordinate5 + coordinateStep;
                            float depth6 = depth5 + depthStep;
                            plotNonZeroPixel(renderBuffer, RasterBuffers.depthBuffer, texture, index6, lightness, coordinate6, depth6);
                            int index7 = index6 + 1;
                            int coordinate7 = coordinate6 + coordinateStep;
                            float depth7 = depth6 + depthStep;
                            plotNonZeroPixel(renderBuffer, RasterBuffers.depthBuffer, texture, index7, lightness, coordinate7, depth7);
                            int index8 = index7 + 1;
                            float depth8 = depth7 + depthStep;
                            plotNonZeroPixel(renderBuffer, RasterBuffers.depthBuffer, texture, index8, lightness, coordinate7 + coordinateStep, depth8);
                            index = index8 + 1;
                            depthValue = depth8 + depthStep;
                            nextU += textureUStep;
                            nextV += textureVStep;
                            nextW += textureWStep;
                            int blockDivisor = nextW >> 12;
                            int blockU;
                            int blockV;
                            if (blockDivisor != 0) {
                                blockU = nextU / blockDivisor;
                                blockV = nextV / blockDivisor;
                                if (blockU >= 0) {
                                    if (blockU > 4032) {
                                        blockU = 4032;
                                    }
                                } else {
                                    blockU = 0;
                                }
                            } else {
                                blockV = 0;
                                blockU = 0;
                            }
                            coordinate = (endU << 20) + endV;
                            coordinateStep = (blockV - endV >> 3) + (blockU - endU >> 3 << 20);
                            shadeValue += blockShadeStep;
                            lightness = shadeValue >> 8;
                            if (--blocks <= 0) {
                                break;
                            }
                            endU = blockU;
                            endV = blockV;
                        }
                    }
                    int remaining = spanLength & 7;
                    if (remaining > 0) {
                        do {
                            plotNonZeroPixel(renderBuffer, RasterBuffers.depthBuffer, texture, index, lightness, coordinate, depthValue);
                            index++;
                            coordinate += coordinateStep;
                            depthValue += depthStep;
                        } while (--remaining > 0);
                    }
                }
            } else {
                // 128-wide addressing when visible is false. w is shifted by 14 rather than 12, so
                // the same u and v give a quotient 4 times larger, which suits the larger texture.
                int v = (textureVStep >> 3) * relativeX + textureV;
                int w = relativeX * (textureWStep >> 3) + textureW;
                // A w from 0 to 16383 gives a divisor of 0 here, which maps the block start to
                // texel 0,0.
                int startDivisor = w >> 14;
                int startU;
                int startV;
                if (startDivisor != 0) {
                    startU = u / startDivisor;
                    startV = v / startDivisor;
                    if (startU >= 0) {
                        // U is clamped to 0 through 16256 so that U << 18 fits in 32 bits and >>>
                        // 25 gives a column from 0 to 127.
                        if (startU > 16256) {
                            startU = 16256;
                        }
                    } else {
                        startU = 0;
                    }
                } else {
                    startV = 0;
                    startU = 0;
                }
                int nextU = u + textureUStep;
                int nextV = v + textureVStep;
                int nextW = w + textureWStep;
                int nextDivisor = nextW >> 14;
                int endV;
                int endU;
                if (nextDivisor != 0) {
                    endU = nextU / nextDivisor;
                    endV = nextV / nextDivisor;
                    if (endU >= 0) {
                        if (endU > 16256) {
                            endU = 16256;
                        }
                    } else {
                        endU = 0;
                    }
                } else {
                    endV = 0;
                    endU = 0;
                }
                // U sits above bit 18 in the packed coordinate, matching plotPixelWide's >>> 25
                // and its 16256 mask.
                int coordinate = (startU << 18) + startV;
                // As in the 64-wide branch, one per-pixel addition steps U and V together, each
                // changing by an eighth of its difference over the block.
                int coordinateStep = (endV - startV >> 3) + (endU - startU >> 3 << 18);
                int blocks = spanLength >> 3;
                int blockShadeStep = shadeStep << 3;
                int lightness = shadeValue >> 8;
                // The dirty path draws every texel; the else path skips texels equal to 0.
                if (dirty) {
                    if (blocks > 0) {
                        while (true) {
                            plotPixelWide(renderBuffer, RasterBuffers.depthBuffer, texture, index, lightness, coordinate, depthValue);
                            index++;
                            int coordinate2 = coordinate + coordinateStep;
                            float depth2 = depthValue + depthStep;
                            plotPixelWide(renderBuffer, RasterBuffers.depthBuffer, texture, index, lightness, coordinate2, depth2);
                            int index3 = index + 1;
                            int coordinate3 = coordinate2 + coordinateStep;
                            float depth3 = depth2 + depthStep;
                            plotPixelWide(renderBuffer, RasterBuffers.depthBuffer, texture, index3, lightness, coordinate3, depth3);
                            int index4 = index3 + 1;
                            int coordinate4 = coordinate3 + coordinateStep;
                            float depth4 = depth3 + depthStep;
                            plotPixelWide(renderBuffer, RasterBuffers.depthBuffer, texture, index4, lightness, coordinate4, depth4);
                            int index5 = index4 + 1;
                            int coordinate5 = coordinate4 + coordinateStep;
                            float depth5 = depth4 + depthStep;
                            plotPixelWide(renderBuffer, RasterBuffers.depthBuffer, texture, index5, lightness, coordinate5, depth5);
                            int index6 = index5 + 1;
                            int coordinate6 = coordinate5 + coordinateStep;
                            float depth6 = depth5 + depthStep;
                            plotPixelWide(renderBuffer, RasterBuffers.depthBuffer, texture, index6, lightness, coordinate6, depth6);
                            int index7 = index6 + 1;
                            int coordinate7 = coordinate6 + coordinateStep;
                            float depth7 = depth6 + depthStep;
                            plotPixelWide(renderBuffer, RasterBuffers.depthBuffer, texture, index7, lightness, coordinate7, depth7);
                            int index8 = index7 + 1;
                            float depth8 = depth7 + depthStep;
                            // The eighth pixel's coordinate is not kept, since the next block
                            // restarts from its exact start.
                            plotPixelWide(renderBuffer, RasterBuffers.depthBuffer, texture, index8, lightness, coordinate7 + coordinateStep, depth8);
                            index = index8 + 1;
                            depthValue = depth8 + depthStep;
                            nextU += textureUStep;
                            nextV += textureVStep;
                            nextW += textureWStep;
                            int blockDivisor = nextW >> 14;
                            int blockU;
                            int blockV;
                            if (blockDivisor != 0) {
                                blockU = nextU / blockDivisor;
                                blockV = nextV / blockDivisor;
                                // The same clamp as the start and first end values, written as one
                                // if/else chain.
                                if (blockU < 0) {
                                    blockU = 0;
                                } else if (blockU > 16256) {
                                    blockU = 16256;
                                }
                            } else {
                                blockU = 0;
                                blockV = 0;
                            }
                            // The restart at the exact block end keeps the rounding from the >> 3
                            // steps within one block.
                            coordinate = (endU << 18) + endV;
                            coordinateStep = (blockV - endV >> 3) + (blockU - endU >> 3 << 18);
                            shadeValue += blockShadeStep;
                            lightness = shadeValue >> 8;
                            if (--blocks <= 0) {
                                break;
                            }
                            endU = blockU;
                            endV = blockV;
                        }
                    }
                    // The leftover pixels continue with the last coordinate step and lightness.
                    int remaining = spanLength & 7;
                    if (remaining > 0) {
                        do {
                            plotPixelWide(renderBuffer, RasterBuffers.depthBuffer, texture, index, lightness, coordinate, depthValue);
                            index++;
                            coordinate += coordinateStep;
                            depthValue += depthStep;
                        } while (--remaining > 0);
                    }
                } else {
                    // Non-dirty 128-wide path: texels of 0 are skipped.
                    if (blocks > 0) {
                        while (true) {
                            plotNonZeroPixelWide(renderBuffer, RasterBuffers.depthBuffer, texture, index, lightness, coordinate, depthValue);
                            index++;
                            int coordinate2 = coordinate + coordinateStep;
                            float depth2 = depthValue + depthStep;
                            plotNonZeroPixelWide(renderBuffer, RasterBuffers.depthBuffer, texture, index, lightness, coordinate2, depth2);
                            int index3 = index + 1;
                            int coordinate3 = coordinate2 + coordinateStep;
                            float depth3 = depth2 + depthStep;
                            plotNonZeroPixelWide(renderBuffer, RasterBuffers.depthBuffer, texture, index3, lightness, coordinate3, depth3);
                            int index4 = index3 + 1;
                            int coordinate4 = coordinate3 + coordinateStep;
                            float depth4 = depth3 + depthStep;
                            plotNonZeroPixelWide(renderBuffer, RasterBuffers.depthBuffer, texture, index4, lightness, coordinate4, depth4);
                            int index5 = index4 + 1;
                            int coordinate5 = coordinate4 + coordinateStep;
                            float depth5 = depth4 + depthStep;
                            plotNonZeroPixelWide(renderBuffer, RasterBuffers.depthBuffer, texture, index5, lightness, coordinate5, depth5);
                            int index6 = index5 + 1;
                            int coordinate6 = coordinate5 + coordinateStep;
                            float depth6 = depth5 + depthStep;
                            plotNonZeroPixelWide(renderBuffer, RasterBuffers.depthBuffer, texture, index6, lightness, coordinate6, depth6);
                            int index7 = index6 + 1;
                            int coordinate7 = coordinate6 + coordinateStep;
                            float depth7 = depth6 + depthStep;
                            plotNonZeroPixelWide(renderBuffer, RasterBuffers.depthBuffer, texture, index7, lightness, coordinate7, depth7);
                            int index8 = index7 + 1;
                            float depth8 = depth7 + depthStep;
                            plotNonZeroPixelWide(renderBuffer, RasterBuffers.depthBuffer, texture, index8, lightness, coordinate7 + coordinateStep, depth8);
                            index = index8 + 1;
                            depthValue = depth8 + depthStep;
                            nextU += textureUStep;
                            nextV += textureVStep;
                            nextW += textureWStep;
                            int blockDivisor = nextW >> 14;
                            int blockU;
                            int blockV;
                            if (blockDivisor != 0) {
                                blockU = nextU / blockDivisor;
                                blockV = nextV / blockDivisor;
                                if (blockU < 0) {
                                    blockU = 0;
                                } else if (blockU > 16256) {
                                    blockU = 16256;
                                }
                            } else {
                                blockU = 0;
                                blockV = 0;
                            }
                            coordinate = (endU << 18) + endV;
                            coordinateStep = (blockV - endV >> 3) + (blockU - endU >> 3 << 18);
                            shadeValue += blockShadeStep;
                            lightness = shadeValue >> 8;
                            if (--blocks <= 0) {
                                break;
                            }
                            endU = blockU;
                            endV = blockV;
                        }
                    }
                    // Up to 7 leftover pixels follow the last full block.
                    int remaining = spanLength & 7;
                    if (remaining > 0) {
                        do {
                            plotNonZeroPixelWide(renderBuffer, RasterBuffers.depthBuffer, texture, index, lightness, coordinate, depthValue);
                            index++;
                            coordinate += coordinateStep;
                            depthValue += depthStep;
                        } while (--remaining > 0);
                    }
                }
            }
        }
    }

    /**
     * Texture span that divides by w only at its two ends and steps the packed coordinate linearly
     * in between, with the same clipping, shade, depth, flag and addressing rules as
     * drawTexturedSpan. Its texture steps are per single column. The shade step is still applied
     * once per 8 pixels, so lightness changes in blocks.
     */
    @MemberAlias("by")
    public final void drawAffineTexturedSpan(int[] renderBuffer, int[] texture, int pixelOffset, int startX, int endX, int shade, int shadeStep, float depth, float depthStep, int textureU, int textureV, int textureW, int textureUStep, int textureVStep, int textureWStep) {
        StreamState target = this.target;
        boolean closed = target.closed;
        // endV keeps this 0 when the end divisor is zero, since that branch resets only endU.
        int endV = 0;
        int spanEnd;
        if (closed) {
            spanEnd = target.stride;
            if (endX <= spanEnd) {
                spanEnd = endX;
            }
            if (startX < 0) {
                startX = 0;
            }
        } else {
            spanEnd = endX;
        }
        // With startX < spanEnd, spanLength is at least 1, which the divisions by spanLength below
        // rely on.
        if (startX < spanEnd) {
            int index = pixelOffset + startX;
            int shadeValue = shadeStep * startX + shade;
            float depthValue = startX * depthStep + depth;
            int spanLength = spanEnd - startX;
            boolean visible = this.visible;
            int relativeX = startX - target.width;
            // The steps are per column here, so they are used without the shift by 3 that
            // drawTexturedSpan applies.
            int u = relativeX * textureUStep + textureU;
            if (visible) {
                int v = relativeX * textureVStep + textureV;
                int w = relativeX * textureWStep + textureW;
                // Start of the span, divided as in the perspective span. A w from 0 to 4095 gives
                // divisor 0, and the start then maps to texel 0,0.
                int startDivisor = w >> 12;
                int startU;
                int startV;
                if (startDivisor != 0) {
                    startU = u / startDivisor;
                    startV = v / startDivisor;
                } else {
                    startV = 0;
                    startU = 0;
                }
                // The far end is reached by multiplying the per-column steps by spanLength, so
                // there is one divide for each end instead of one every 8 pixels. Example:
                // spanLength 10 and textureUStep 50 put the end numerator 500 past u.
                int endUNumerator = spanLength * textureUStep + u;
                int endVNumerator = spanLength * textureVStep + v;
                int endDivisor = textureWStep * spanLength + w >> 12;
                int endU;
                // A zero divisor at the far end sets endU to 0, and endV stays 0.
                if (endDivisor != 0) {
                    endU = endUNumerator / endDivisor;
                    endV = endVNumerator / endDivisor;
                } else {
                    endU = 0;
                }
                // texture coordinates are interpolated linearly between the span's end points
                int coordinate = (startU << 20) + startV;
                // Example: startU 100 and endU 600 over 10 pixels give (500 / 10) << 20, so U
                // grows by 50 per pixel, while V's own step is added in the low bits.
                int coordinateStep = (endV - startV) / spanLength + ((endU - startU) / spanLength << 20);
                // Blocks of 8 set when the shade updates, not when the texture coordinate is
                // recomputed.
                int blocks = spanLength >> 3;
                int blockShadeStep = shadeStep << 3;
                // dirty is copied into a local once for the whole span.
                boolean dirty = this.dirty;
                int lightness = shadeValue >> 8;
                if (dirty) {
                    if (blocks > 0) {
                        do {
                            plotPixel(renderBuffer, RasterBuffers.depthBuffer, texture, index, lightness, coordinate, depthValue);
                            index++;
                            int coordinate2 = coordinate + coordinateStep;
                            float depth2 = depthValue + depthStep;
                            plotPixel(renderBuffer, RasterBuffers.depthBuffer, texture, index, lightness, coordinate2, depth2);
                            int index3 = index + 1;
                            int coordinate3 = coordinate2 + coordinateStep;
                            float depth3 = depth2 + depthStep;
                            plotPixel(renderBuffer, RasterBuffers.depthBuffer, texture, index3, lightness, coordinate3, depth3);
                            int index4 = index3 + 1;
                            int coordinate4 = coordinate3 + coordinateStep;
                            float depth4 = depth3 + depthStep;
                            plotPixel(renderBuffer, RasterBuffers.depthBuffer, texture, index4, lightness, coordinate4, depth4);
                            int index5 = index4 + 1;
                            int coordinate5 = coordinate4 + coordinateStep;
                            float depth5 = depth4 + depthStep;
                            plotPixel(renderBuffer, RasterBuffers.depthBuffer, texture, index5, lightness, coordinate5, depth5);
                            int index6 = index5 + 1;
                            int coordinate6 = coordinate5 + coordinateStep;
                            float depth6 = depth5 + depthStep;
                            plotPixel(renderBuffer, RasterBuffers.depthBuffer, texture, index6, lightness, coordinate6, depth6);
                            int index7 = index6 + 1;
                            int coordinate7 = coordinate6 + coordinateStep;
                            float depth7 = depth6 + depthStep;
                            plotPixel(renderBuffer, RasterBuffers.depthBuffer, texture, index7, lightness, coordinate7, depth7);
                            int index8 = index7 + 1;
                            int coordinate8 = coordinate7 + coordinateStep;
                            float depth8 = depth7 + depthStep;
                            // Unlike the perspective span, the eighth coordinate is kept and
                            // carried on, because the linear step runs unbroken across blocks.
                            plotPixel(renderBuffer, RasterBuffers.depthBuffer, texture, index8, lightness, coordinate8, depth8);
                            index = index8 + 1;
                            coordinate = coordinate8 + coordinateStep;
                            depthValue = depth8 + depthStep;
                            shadeValue += blockShadeStep;
                            lightness = shadeValue >> 8;
                        } while (--blocks > 0);
                    }
                    // The leftover pixels continue the same linear step.
                    int remaining = spanLength & 7;
                    if (remaining > 0) {
                        do {
                            plotPixel(renderBuffer, RasterBuffers.depthBuffer, texture, index, lightness, coordinate, depthValue);
                            index++;
                            coordinate += coordinateStep;
                            depthValue += depthStep;
                        } while (--remaining > 0);
                    }
                } else {
                    // The non-dirty path skips texels equal to 0.
                    if (blocks > 0) {
                        do {
                            plotNonZeroPixel(renderBuffer, RasterBuffers.depthBuffer, texture, index, lightness, coordinate, depthValue);
                            index++;
                            int coordinate2 = coordinate + coordinateStep;
                            float depth2 = depthValue + depthStep;
                            plotNonZeroPixel(renderBuffer, RasterBuffers.depthBuffer, texture, index, lightness, coordinate2, depth2);
                            int index3 = index + 1;
                            int coordinate3 = coordinate2 + coordinateStep;
                            float depth3 = depth2 + depthStep;
                            plotNonZeroPixel(renderBuffer, RasterBuffers.depthBuffer, texture, index3, lightness, coordinate3, depth3);
                            int index4 = index3 + 1;
                            int coordinate4 = coordinate3 + coordinateStep;
                            float depth4 = depth3 + depthStep;
                            plotNonZeroPixel(renderBuffer, RasterBuffers.depthBuffer, texture, index4, lightness, coordinate4, depth4);
                            int index5 = index4 + 1;
                            int coordinate5 = coordinate4 + coordinateStep;
                            float depth5 = depth4 + depthStep;
                            plotNonZeroPixel(renderBuffer, RasterBuffers.depthBuffer, texture, index5, lightness, coordinate5, depth5);
                            int index6 = index5 + 1;
                            int coordinate6 = coordinate5 + coordinateStep;
                            float depth6 = depth5 + depthStep;
                            plotNonZeroPixel(renderBuffer, RasterBuffers.depthBuffer, texture, index6, lightness, coordinate6, depth6);
                            int index7 = index6 + 1;
                            int coordinate7 = coordinate6 + coordinateStep;
                            float depth7 = depth6 + depthStep;
                            plotNonZeroPixel(renderBuffer, RasterBuffers.depthBuffer, texture, index7, lightness, coordinate7, depth7);
                            int index8 = index7 + 1;
                            int coordinate8 = coordinate7 + coordinateStep;
                            float depth8 = depth7 + depthStep;
                            plotNonZeroPixel(renderBuffer, RasterBuffers.depthBuffer, texture, index8, lightness, coordinate8, depth8);
                            index = index8 + 1;
                            coordinate = coordinate8 + coordinateStep;
                            depthValue = depth8 + depthStep;
                            shadeValue += blockShadeStep;
                            lightness = shadeValue >> 8;
                        } while (--blocks > 0);
                    }
                    int remaining = spanLength & 7;
                    if (remaining > 0) {
                        do {
                            plotNonZeroPixel(renderBuffer, RasterBuffers.depthBuffer, texture, index, lightness, coordinate, depthValue);
                            index++;
                            coordinate += coordinateStep;
                            depthValue += depthStep;
                        } while (--remaining > 0);
                    }
                }
            } else {
                int v = relativeX * textureVStep + textureV;
                int w = relativeX * textureWStep + textureW;
                // 128-wide form of the end-point divide: w is shifted by 14, and the packed
                // coordinate places U above bit 18.
                int startDivisor = w >> 14;
                int startU;
                int startV;
                if (startDivisor != 0) {
                    startU = u / startDivisor;
                    startV = v / startDivisor;
                } else {
                    startV = 0;
                    startU = 0;
                }
                // Far-end numerators for the 128-wide addressing, computed as in the branch above.
                int endUNumerator = spanLength * textureUStep + u;
                int endVNumerator = spanLength * textureVStep + v;
                int endDivisor = textureWStep * spanLength + w >> 14;
                int endU;
                if (endDivisor != 0) {
                    endU = endUNumerator / endDivisor;
                    endV = endVNumerator / endDivisor;
                } else {
                    endU = 0;
                }
                // The start is packed for plotPixelWide's >>> 25 and its 16256 mask.
                int coordinate = (startU << 18) + startV;
                // spanLength is at least 1 here, so both divisions are defined.
                int coordinateStep = (endV - startV) / spanLength + ((endU - startU) / spanLength << 18);
                int blocks = spanLength >> 3;
                int blockShadeStep = shadeStep << 3;
                boolean dirty = this.dirty;
                int lightness = shadeValue >> 8;
                // The dirty path writes texels of 0 as well.
                if (dirty) {
                    if (blocks > 0) {
                        do {
                            plotPixelWide(renderBuffer, RasterBuffers.depthBuffer, texture, index, lightness, coordinate, depthValue);
                            index++;
                            int coordinate2 = coordinate + coordinateStep;
                            float depth2 = depthValue + depthStep;
                            plotPixelWide(renderBuffer, RasterBuffers.depthBuffer, texture, index, lightness, coordinate2, depth2);
                            int index3 = index + 1;
                            int coordinate3 = coordinate2 + coordinateStep;
                            float depth3 = depth2 + depthStep;
                            plotPixelWide(renderBuffer, RasterBuffers.depthBuffer, texture, index3, lightness, coordinate3, depth3);
                            int index4 = index3 + 1;
                            int coordinate4 = coordinate3 + coordinateStep;
                            float depth4 = depth3 + depthStep;
                            plotPixelWide(renderBuffer, RasterBuffers.depthBuffer, texture, index4, lightness, coordinate4, depth4);
                            int index5 = index4 + 1;
                            int coordinate5 = coordinate4 + coordinateStep;
                            float depth5 = depth4 + depthStep;
                            plotPixelWide(renderBuffer, RasterBuffers.depthBuffer, texture, index5, lightness, coordinate5, depth5);
                            int index6 = index5 + 1;
                            int coordinate6 = coordinate5 + coordinateStep;
                            float depth6 = depth5 + depthStep;
                            plotPixelWide(renderBuffer, RasterBuffers.depthBuffer, texture, index6, lightness, coordinate6, depth6);
                            int index7 = index6 + 1;
                            int coordinate7 = coordinate6 + coordinateStep;
                            float depth7 = depth6 + depthStep;
                            plotPixelWide(renderBuffer, RasterBuffers.depthBuffer, texture, index7, lightness, coordinate7, depth7);
                            int index8 = index7 + 1;
                            int coordinate8 = coordinate7 + coordinateStep;
                            float depth8 = depth7 + depthStep;
                            plotPixelWide(renderBuffer, RasterBuffers.depthBuffer, texture, index8, lightness, coordinate8, depth8);
                            index = index8 + 1;
                            coordinate = coordinate8 + coordinateStep;
                            depthValue = depth8 + depthStep;
                            shadeValue += blockShadeStep;
                            lightness = shadeValue >> 8;
                        } while (--blocks > 0);
                    }
                    int remaining = spanLength & 7;
                    if (remaining > 0) {
                        do {
                            plotPixelWide(renderBuffer, RasterBuffers.depthBuffer, texture, index, lightness, coordinate, depthValue);
                            index++;
                            coordinate += coordinateStep;
                            depthValue += depthStep;
                        } while (--remaining > 0);
                    }
                } else {
                    // The non-dirty 128-wide path skips texels of 0.
                    if (blocks > 0) {
                        do {
                            plotNonZeroPixelWide(renderBuffer, RasterBuffers.depthBuffer, texture, index, lightness, coordinate, depthValue);
                            index++;
                            int coordinate2 = coordinate + coordinateStep;
                            float depth2 = depthValue + depthStep;
                            plotNonZeroPixelWide(renderBuffer, RasterBuffers.depthBuffer, texture, index, lightness, coordinate2, depth2);
                            int index3 = index + 1;
                            int coordinate3 = coordinate2 + coordinateStep;
                            float depth3 = depth2 + depthStep;
                            plotNonZeroPixelWide(renderBuffer, RasterBuffers.depthBuffer, texture, index3, lightness, coordinate3, depth3);
                            int index4 = index3 + 1;
                            int coordinate4 = coordinate3 + coordinateStep;
                            float depth4 = depth3 + depthStep;
                            plotNonZeroPixelWide(renderBuffer, RasterBuffers.depthBuffer, texture, index4, lightness, coordinate4, depth4);
                            int index5 = index4 + 1;
                            int coordinate5 = coordinate4 + coordinateStep;
                            float depth5 = depth4 + depthStep;
                            plotNonZeroPixelWide(renderBuffer, RasterBuffers.depthBuffer, texture, index5, lightness, coordinate5, depth5);
                            int index6 = index5 + 1;
                            int coordinate6 = coordinate5 + coordinateStep;
                            float depth6 = depth5 + depthStep;
                            plotNonZeroPixelWide(renderBuffer, RasterBuffers.depthBuffer, texture, index6, lightness, coordinate6, depth6);
                            int index7 = index6 + 1;
                            int coordinate7 = coordinate6 + coordinateStep;
                            float depth7 = depth6 + depthStep;
                            plotNonZeroPixelWide(renderBuffer, RasterBuffers.depthBuffer, texture, index7, lightness, coordinate7, depth7);
                            int index8 = index7 + 1;
                            int coordinate8 = coordinate7 + coordinateStep;
                            float depth8 = depth7 + depthStep;
                            plotNonZeroPixelWide(renderBuffer, RasterBuffers.depthBuffer, texture, index8, lightness, coordinate8, depth8);
                            index = index8 + 1;
                            coordinate = coordinate8 + coordinateStep;
                            depthValue = depth8 + depthStep;
                            shadeValue += blockShadeStep;
                            lightness = shadeValue >> 8;
                        } while (--blocks > 0);
                    }
                    // Up to 7 leftover pixels follow the last block.
                    int remaining = spanLength & 7;
                    if (remaining > 0) {
                        do {
                            plotNonZeroPixelWide(renderBuffer, RasterBuffers.depthBuffer, texture, index, lightness, coordinate, depthValue);
                            index++;
                            coordinate += coordinateStep;
                            depthValue += depthStep;
                        } while (--remaining > 0);
                    }
                }
            }
        }
    }

    /**
     * Opaque depth-tested write that always stores to both arrays. It writes back the old colour
     * and depth when the new depth is not closer.
     */
    @MemberAlias("bv")
    public final void writePixel(int[] renderBuffer, float[] depthBuffer, int pixel, int color, float depth) {
        // branch-free select: keeps the old pixel unless the new depth is closer
        int closer = isCloser(depthBuffer[pixel], depth) ? 1 : 0;
        // closer and farther are each 0 or 1 and always sum to 1.
        int farther = 1 - closer;
        // Example: closer = 1 gives color*1 + old*0; closer = 0 gives color*0 + old*1, so the
        // stored colour stays the same.
        renderBuffer[pixel] = color * closer + renderBuffer[pixel] * farther;
        // The depth uses the same select, so only a closer write changes it.
        depthBuffer[pixel] = farther * depthBuffer[pixel] + closer * depth;
    }

    /**
     * Shade-interpolated fill that sends each row to drawSpan. It uses the same case selection,
     * clipping and edge walk as the textured fills, with the shade carried in 8 fraction bits.
     * drawTexturedTriangle and drawTexturedTriangleAffine call it when their texture has no
     * pixels.
     */
    @Override
    @MemberAlias("au")
    public final void drawLine(int x0, int x1, int x2, int y0, int y1, int y2, float z0, float z1, float z2, int shade0, int shade1, int shade2) {
        // Only the row parameters that are clamped get copies; x0 itself is overwritten when
        // clipped.
        int clippedX1 = x1;
        int clippedX2 = x2;
        int deltaY01 = y1 - y0;
        int deltaX01 = x1 - x0;
        int deltaY02 = y2 - y0;
        int deltaX02 = x2 - x0;
        int deltaShade01 = shade1 - shade0;
        int deltaShade02 = shade2 - shade0;
        float deltaZ01 = z1 - z0;
        float deltaZ02 = z2 - z0;
        // Columns per row in 14-bit fixed point, or 0 when both ends share a row.
        int xStep12 = x2 != x1 ? (y2 - y1 << 14) / (x2 - x1) : 0;
        int xStep01;
        if (x1 != x0) {
            xStep01 = (deltaY01 << 14) / deltaX01;
        } else {
            xStep01 = 0;
        }
        // Computed from vertex 0 toward vertex 2, which gives the same value as the reversed
        // differences used in the textured fills.
        int xStep20 = x2 != x0 ? (deltaY02 << 14) / deltaX02 : 0;
        int rasterArea = deltaY01 * deltaX02 - deltaY02 * deltaX01;
        // A zero area skips everything, including the divisions by rasterArea below.
        if (rasterArea != 0) {
            // Per-column shade step with 8 fraction bits, passed to drawSpan as its texture-step
            // argument. Example: rows 0, 0, 8, columns 0, 8, 0 and shades 0, 64, 0 give (64*8 <<
            // 8)/64 = 2048, which is 8 shade units per column.
            int shadeYStep = (deltaShade01 * deltaX02 - deltaShade02 * deltaX01 << 8) / rasterArea;
            // Per-row shade step; the same example gives (0*8 - 64*0 << 8)/64 = 0, so the shade
            // does not change from row to row.
            int shadeXStep = (deltaShade02 * deltaY01 - deltaShade01 * deltaY02 << 8) / rasterArea;
            float area = rasterArea;
            // Per-column depth step. zXStep below is the per-row depth step.
            float zYStep = (deltaX02 * deltaZ01 - deltaX01 * deltaZ02) / area;
            float zXStep = (deltaZ02 * deltaY01 - deltaZ01 * deltaY02) / area;
            StreamState target = this.target;
            int[] renderBuffer = target.buffer;
            // Row table and row limit come from the target; screenSize later holds a clamped
            // vertex row.
            int screenSize = target.pixelCount;
            // Vertex 0 has the smallest row and wins ties. The two cases after it handle vertex 1
            // and then vertex 2 at the top.
            if (x0 <= x1 && x0 <= x2) {
                // When the top vertex is at or past the limit, this case draws nothing.
                if (x0 < screenSize) {
                    if (x1 > screenSize) {
                        clippedX1 = screenSize;
                    }
                    if (x2 <= screenSize) {
                        screenSize = clippedX2;
                    }
                    // The row shade is seeded from vertex 0's shade in 8 fraction bits through
                    // FixedMath.offset, and drawSpan treats it as the column-0 shade.
                    int shade = FixedMath.offset(shadeYStep, y0, shade0 << 8, shadeYStep);
                    float zCoordinate = z0 - y0 * zYStep + zYStep;
                    // Vertex 1 is the middle row; otherwise vertex 2 is, or both lower vertices
                    // clamped to the limit.
                    if (clippedX1 < screenSize) {
                        int edgeA = y0 << 14;
                        int edgeB;
                        // Here edgeB follows edge 0-2 and edgeA edge 0-1. Skipping -x0 rows moves
                        // both edges, the shade and the depth at once, and drawing starts at row
                        // 0.
                        if (x0 < 0) {
                            edgeB = edgeA - xStep20 * x0;
                            edgeA -= xStep01 * x0;
                            shade -= shadeXStep * x0;
                            zCoordinate -= x0 * zXStep;
                            x0 = 0;
                        } else {
                            edgeB = edgeA;
                        }
                        int edgeC = y1 << 14;
                        if (clippedX1 < 0) {
                            edgeC -= clippedX1 * xStep12;
                            clippedX1 = 0;
                        }
                        // With an upper part, edge 0-1 (edgeA) is the start when the step of edge
                        // 0-2 is at least its own. With a flat top, edge 1-2 starts when its step
                        // is at least that of edge 0-2.
                        if ((clippedX1 == x0 || xStep20 >= xStep01) && (clippedX1 != x0 || xStep20 <= xStep12)) {
                            int lowerRows = screenSize - clippedX1;
                            int upperRows = clippedX1 - x0;
                            // The row table gives the first pixel of the first drawn row, and each
                            // later row adds RasterBuffers.width.
                            int pixelOffset = renderBuffer[x0];
                            while (--upperRows >= 0) {
                                // drawSpan gets the row's column-0 shade and the per-column step,
                                // and works out the start shade from the clipped start column
                                // itself.
                                drawSpan(RasterBuffers.pixels, pixelOffset, edgeA >> 14, edgeB >> 14, shade, shadeYStep, zCoordinate, zYStep);
                                edgeB += xStep20;
                                edgeA += xStep01;
                                shade += shadeXStep;
                                pixelOffset += RasterBuffers.width;
                                zCoordinate += zXStep;
                            }
                            // Below vertex 1, edgeC (edge 1-2) replaces edge 0-1 as the start,
                            // while edgeB continues along edge 0-2.
                            while (--lowerRows >= 0) {
                                drawSpan(RasterBuffers.pixels, pixelOffset, edgeC >> 14, edgeB >> 14, shade, shadeYStep, zCoordinate, zYStep);
                                edgeB += xStep20;
                                edgeC += xStep12;
                                shade += shadeXStep;
                                pixelOffset += RasterBuffers.width;
                                zCoordinate += zXStep;
                            }
                            return;
                        }
                        // Mirror with edge 0-2 (edgeB) on the left in both parts.
                        int lowerRows = screenSize - clippedX1;
                        int upperRows = clippedX1 - x0;
                        int pixelOffset = renderBuffer[x0];
                        while (--upperRows >= 0) {
                            drawSpan(RasterBuffers.pixels, pixelOffset, edgeB >> 14, edgeA >> 14, shade, shadeYStep, zCoordinate, zYStep);
                            edgeB += xStep20;
                            edgeA += xStep01;
                            shade += shadeXStep;
                            pixelOffset += RasterBuffers.width;
                            zCoordinate += zXStep;
                        }
                        while (--lowerRows >= 0) {
                            drawSpan(RasterBuffers.pixels, pixelOffset, edgeB >> 14, edgeC >> 14, shade, shadeYStep, zCoordinate, zYStep);
                            edgeB += xStep20;
                            edgeC += xStep12;
                            shade += shadeXStep;
                            pixelOffset += RasterBuffers.width;
                            zCoordinate += zXStep;
                        }
                        return;
                    }
                    // Vertex 2 is the middle row: edgeA follows edge 0-1 through both parts, edgeB
                    // follows edge 0-2 above the split, and edgeC follows edge 2-1 below it.
                    int edgeA = y0 << 14;
                    int edgeB;
                    if (x0 < 0) {
                        edgeB = edgeA - xStep20 * x0;
                        edgeA -= xStep01 * x0;
                        shade -= shadeXStep * x0;
                        zCoordinate -= x0 * zXStep;
                        x0 = 0;
                    } else {
                        edgeB = edgeA;
                    }
                    int edgeC = y2 << 14;
                    // A negative split advances edge 2-1 and sets the split to row 0, so upperRows
                    // becomes 0.
                    if (screenSize < 0) {
                        edgeC -= screenSize * xStep12;
                        screenSize = 0;
                    }
                    // With an upper part, edge 0-2 is the start when its step is below that of
                    // edge 0-1. With a flat top, edge 2-1 starts when its step exceeds that of
                    // edge 0-1.
                    if (screenSize != x0 && xStep20 < xStep01 || screenSize == x0 && xStep12 > xStep01) {
                        int lowerRows = clippedX1 - screenSize;
                        int upperRows = screenSize - x0;
                        int pixelOffset = renderBuffer[x0];
                        while (--upperRows >= 0) {
                            drawSpan(RasterBuffers.pixels, pixelOffset, edgeB >> 14, edgeA >> 14, shade, shadeYStep, zCoordinate, zYStep);
                            edgeB += xStep20;
                            edgeA += xStep01;
                            shade += shadeXStep;
                            pixelOffset += RasterBuffers.width;
                            zCoordinate += zXStep;
                        }
                        while (--lowerRows >= 0) {
                            drawSpan(RasterBuffers.pixels, pixelOffset, edgeC >> 14, edgeA >> 14, shade, shadeYStep, zCoordinate, zYStep);
                            edgeC += xStep12;
                            edgeA += xStep01;
                            shade += shadeXStep;
                            pixelOffset += RasterBuffers.width;
                            zCoordinate += zXStep;
                        }
                        return;
                    }
                    // Mirror with edge 0-1 (edgeA) on the left in both parts.
                    int lowerRows = clippedX1 - screenSize;
                    int upperRows = screenSize - x0;
                    int pixelOffset = renderBuffer[x0];
                    while (--upperRows >= 0) {
                        drawSpan(RasterBuffers.pixels, pixelOffset, edgeA >> 14, edgeB >> 14, shade, shadeYStep, zCoordinate, zYStep);
                        edgeB += xStep20;
                        edgeA += xStep01;
                        shade += shadeXStep;
                        pixelOffset += RasterBuffers.width;
                        zCoordinate += zXStep;
                    }
                    while (--lowerRows >= 0) {
                        drawSpan(RasterBuffers.pixels, pixelOffset, edgeA >> 14, edgeC >> 14, shade, shadeYStep, zCoordinate, zYStep);
                        edgeC += xStep12;
                        edgeA += xStep01;
                        shade += shadeXStep;
                        pixelOffset += RasterBuffers.width;
                        zCoordinate += zXStep;
                    }
                    return;
                }
            } else if (x1 <= x2) {
                if (x1 < screenSize) {
                    if (x2 > screenSize) {
                        clippedX2 = screenSize;
                    }
                    // screenSize becomes vertex 0's row when that row is within the limit.
                    if (x0 <= screenSize) {
                        screenSize = x0;
                    }
                    // Shade and depth are seeded from vertex 1.
                    int shade = FixedMath.offset(y1, shadeYStep, shade1 << 8, shadeYStep);
                    float zCoordinate = z1 - y1 * zYStep + zYStep;
                    // Vertex 2 is the middle row: edge 1-2 bounds the upper part, edge 2-0 the
                    // lower part, and edge 1-0 spans both.
                    if (clippedX2 < screenSize) {
                        int edgeA = y1 << 14;
                        int edgeB;
                        if (x1 < 0) {
                            shade -= shadeXStep * x1;
                            zCoordinate -= x1 * zXStep;
                            clippedX1 = 0;
                            edgeB = edgeA - xStep12 * x1;
                            edgeA -= xStep01 * x1;
                        } else {
                            edgeB = edgeA;
                        }
                        int edgeC = y2 << 14;
                        if (clippedX2 < 0) {
                            edgeC -= clippedX2 * xStep20;
                            clippedX2 = 0;
                        }
                        // With an upper part, edge 1-0 is the start when its step is below that of
                        // edge 1-2. With a flat top, edge 1-0 starts when its step exceeds that of
                        // edge 2-0.
                        if (clippedX2 != clippedX1 && xStep01 < xStep12 || clippedX2 == clippedX1 && xStep01 > xStep20) {
                            int lowerRows = screenSize - clippedX2;
                            int upperRows = clippedX2 - clippedX1;
                            int pixelOffset = renderBuffer[clippedX1];
                            while (--upperRows >= 0) {
                                drawSpan(RasterBuffers.pixels, pixelOffset, edgeA >> 14, edgeB >> 14, shade, shadeYStep, zCoordinate, zYStep);
                                edgeA += xStep01;
                                edgeB += xStep12;
                                shade += shadeXStep;
                                pixelOffset += RasterBuffers.width;
                                zCoordinate += zXStep;
                            }
                            while (--lowerRows >= 0) {
                                drawSpan(RasterBuffers.pixels, pixelOffset, edgeA >> 14, edgeC >> 14, shade, shadeYStep, zCoordinate, zYStep);
                                edgeA += xStep01;
                                edgeC += xStep20;
                                shade += shadeXStep;
                                pixelOffset += RasterBuffers.width;
                                zCoordinate += zXStep;
                            }
                            return;
                        }
                        int lowerRows = screenSize - clippedX2;
                        int upperRows = clippedX2 - clippedX1;
                        int pixelOffset = renderBuffer[clippedX1];
                        while (--upperRows >= 0) {
                            drawSpan(RasterBuffers.pixels, pixelOffset, edgeB >> 14, edgeA >> 14, shade, shadeYStep, zCoordinate, zYStep);
                            edgeA += xStep01;
                            edgeB += xStep12;
                            shade += shadeXStep;
                            pixelOffset += RasterBuffers.width;
                            zCoordinate += zXStep;
                        }
                        while (--lowerRows >= 0) {
                            drawSpan(RasterBuffers.pixels, pixelOffset, edgeC >> 14, edgeA >> 14, shade, shadeYStep, zCoordinate, zYStep);
                            edgeA += xStep01;
                            edgeC += xStep20;
                            shade += shadeXStep;
                            pixelOffset += RasterBuffers.width;
                            zCoordinate += zXStep;
                        }
                        return;
                    }
                    // Vertex 0 is the middle row. This fill moves a negative split straight to 0
                    // instead of keeping it in a separate variable.
                    int edgeA = y1 << 14;
                    int edgeB;
                    if (x1 < 0) {
                        edgeB = edgeA - xStep01 * x1;
                        edgeA -= xStep12 * x1;
                        shade -= shadeXStep * x1;
                        zCoordinate -= x1 * zXStep;
                        clippedX1 = 0;
                    } else {
                        edgeB = edgeA;
                    }
                    int edgeC = y0 << 14;
                    // When vertex 0 is above row 0, edge 0-2 is advanced past the hidden rows.
                    if (screenSize < 0) {
                        edgeC -= screenSize * xStep20;
                        screenSize = 0;
                    }
                    // Edge 1-0 (edgeB) is the start when its step is below that of edge 1-2; below
                    // the split, edge 0-2 takes its place.
                    if (xStep01 < xStep12) {
                        int lowerRows = clippedX2 - screenSize;
                        int upperRows = screenSize - clippedX1;
                        int pixelOffset = renderBuffer[clippedX1];
                        while (--upperRows >= 0) {
                            drawSpan(RasterBuffers.pixels, pixelOffset, edgeB >> 14, edgeA >> 14, shade, shadeYStep, zCoordinate, zYStep);
                            edgeB += xStep01;
                            edgeA += xStep12;
                            shade += shadeXStep;
                            pixelOffset += RasterBuffers.width;
                            zCoordinate += zXStep;
                        }
                        while (--lowerRows >= 0) {
                            drawSpan(RasterBuffers.pixels, pixelOffset, edgeC >> 14, edgeA >> 14, shade, shadeYStep, zCoordinate, zYStep);
                            edgeC += xStep20;
                            edgeA += xStep12;
                            shade += shadeXStep;
                            pixelOffset += RasterBuffers.width;
                            zCoordinate += zXStep;
                        }
                        return;
                    }
                    int lowerRows = clippedX2 - screenSize;
                    int upperRows = screenSize - clippedX1;
                    int pixelOffset = renderBuffer[clippedX1];
                    while (--upperRows >= 0) {
                        drawSpan(RasterBuffers.pixels, pixelOffset, edgeA >> 14, edgeB >> 14, shade, shadeYStep, zCoordinate, zYStep);
                        edgeB += xStep01;
                        edgeA += xStep12;
                        shade += shadeXStep;
                        pixelOffset += RasterBuffers.width;
                        zCoordinate += zXStep;
                    }
                    while (--lowerRows >= 0) {
                        drawSpan(RasterBuffers.pixels, pixelOffset, edgeA >> 14, edgeC >> 14, shade, shadeYStep, zCoordinate, zYStep);
                        edgeC += xStep20;
                        edgeA += xStep12;
                        shade += shadeXStep;
                        pixelOffset += RasterBuffers.width;
                        zCoordinate += zXStep;
                    }
                    return;
                }
            } else if (x2 < screenSize) {
                // x0 is clamped in place, and screenSize takes vertex 1's row when that row is
                // within the limit.
                if (x0 > screenSize) {
                    x0 = screenSize;
                }
                if (x1 <= screenSize) {
                    screenSize = clippedX1;
                }
                // Shade and depth are seeded from vertex 2.
                int shade = FixedMath.offset(shadeYStep, y2, shade2 << 8, shadeYStep);
                float zCoordinate = z2 - y2 * zYStep + zYStep;
                // Vertex 0 is the middle row: edge 2-0 bounds the upper part, edge 0-1 the lower
                // part, and edge 2-1 spans both.
                if (x0 < screenSize) {
                    int edgeA = y2 << 14;
                    int edgeB;
                    if (x2 < 0) {
                        shade -= x2 * shadeXStep;
                        zCoordinate -= x2 * zXStep;
                        clippedX2 = 0;
                        edgeB = edgeA - x2 * xStep20;
                        edgeA -= x2 * xStep12;
                    } else {
                        edgeB = edgeA;
                    }
                    int edgeC = y0 << 14;
                    // When vertex 0 is above row 0, edge 0-1 is advanced by the hidden rows and
                    // the split is set to row 0.
                    if (x0 < 0) {
                        edgeC -= x0 * xStep01;
                        x0 = 0;
                    }
                    // Example: rows 4 (vertex 2), 12 (vertex 0) and 20 (vertex 1) give 8 rows
                    // above the split and 8 below.
                    int lowerRows = screenSize - x0;
                    int upperRows = x0 - clippedX2;
                    // Edge 2-1 (edgeA) is the start when its step is below that of edge 2-0.
                    if (xStep12 < xStep20) {
                        int pixelOffset = renderBuffer[clippedX2];
                        while (--upperRows >= 0) {
                            drawSpan(RasterBuffers.pixels, pixelOffset, edgeA >> 14, edgeB >> 14, shade, shadeYStep, zCoordinate, zYStep);
                            edgeA += xStep12;
                            edgeB += xStep20;
                            shade += shadeXStep;
                            pixelOffset += RasterBuffers.width;
                            zCoordinate += zXStep;
                        }
                        while (--lowerRows >= 0) {
                            drawSpan(RasterBuffers.pixels, pixelOffset, edgeA >> 14, edgeC >> 14, shade, shadeYStep, zCoordinate, zYStep);
                            edgeA += xStep12;
                            edgeC += xStep01;
                            shade += shadeXStep;
                            pixelOffset += RasterBuffers.width;
                            zCoordinate += zXStep;
                        }
                        return;
                    }
                    int pixelOffset = renderBuffer[clippedX2];
                    while (--upperRows >= 0) {
                        drawSpan(RasterBuffers.pixels, pixelOffset, edgeB >> 14, edgeA >> 14, shade, shadeYStep, zCoordinate, zYStep);
                        edgeA += xStep12;
                        edgeB += xStep20;
                        shade += shadeXStep;
                        pixelOffset += RasterBuffers.width;
                        zCoordinate += zXStep;
                    }
                    while (--lowerRows >= 0) {
                        drawSpan(RasterBuffers.pixels, pixelOffset, edgeC >> 14, edgeA >> 14, shade, shadeYStep, zCoordinate, zYStep);
                        edgeA += xStep12;
                        edgeC += xStep01;
                        shade += shadeXStep;
                        pixelOffset += RasterBuffers.width;
                        zCoordinate += zXStep;
                    }
                    return;
                }
                // Vertex 1 is the middle row: edgeB follows edge 2-0 through both parts, edgeA
                // edge 2-1 above the split, and edgeC edge 1-0 below it.
                int edgeA = y2 << 14;
                int edgeB;
                if (x2 < 0) {
                    shade -= x2 * shadeXStep;
                    zCoordinate -= x2 * zXStep;
                    clippedX2 = 0;
                    edgeB = edgeA - x2 * xStep20;
                    edgeA -= x2 * xStep12;
                } else {
                    edgeB = edgeA;
                }
                int edgeC = y1 << 14;
                // A negative split advances edge 1-0 past the hidden rows and is set to row 0.
                if (screenSize < 0) {
                    edgeC -= screenSize * xStep01;
                    screenSize = 0;
                }
                // Edge 2-1 is the start when its step is below that of edge 2-0; below the split,
                // edge 1-0 starts instead.
                if (xStep12 < xStep20) {
                    int lowerRows = x0 - screenSize;
                    int upperRows = screenSize - clippedX2;
                    int pixelOffset = renderBuffer[clippedX2];
                    while (--upperRows >= 0) {
                        drawSpan(RasterBuffers.pixels, pixelOffset, edgeA >> 14, edgeB >> 14, shade, shadeYStep, zCoordinate, zYStep);
                        edgeA += xStep12;
                        edgeB += xStep20;
                        shade += shadeXStep;
                        pixelOffset += RasterBuffers.width;
                        zCoordinate += zXStep;
                    }
                    while (--lowerRows >= 0) {
                        drawSpan(RasterBuffers.pixels, pixelOffset, edgeC >> 14, edgeB >> 14, shade, shadeYStep, zCoordinate, zYStep);
                        edgeC += xStep01;
                        edgeB += xStep20;
                        shade += shadeXStep;
                        pixelOffset += RasterBuffers.width;
                        zCoordinate += zXStep;
                    }
                    return;
                }
                // Mirror with edge 2-0 (edgeB) on the left in both parts.
                int lowerRows = x0 - screenSize;
                int upperRows = screenSize - clippedX2;
                int pixelOffset = renderBuffer[clippedX2];
                while (--upperRows >= 0) {
                    drawSpan(RasterBuffers.pixels, pixelOffset, edgeB >> 14, edgeA >> 14, shade, shadeYStep, zCoordinate, zYStep);
                    edgeA += xStep12;
                    edgeB += xStep20;
                    shade += shadeXStep;
                    pixelOffset += RasterBuffers.width;
                    zCoordinate += zXStep;
                }
                while (--lowerRows >= 0) {
                    drawSpan(RasterBuffers.pixels, pixelOffset, edgeB >> 14, edgeC >> 14, shade, shadeYStep, zCoordinate, zYStep);
                    edgeC += xStep01;
                    edgeB += xStep20;
                    shade += shadeXStep;
                    pixelOffset += RasterBuffers.width;
                    zCoordinate += zXStep;
                }
                return;
            }
        }
    }

    /**
     * Single-colour fill: the same edge walk and clipping as the other fills, with only depth
     * interpolated. color goes unchanged to every drawFlatSpan call.
     */
    @Override
    @MemberAlias("aa")
    public final void drawFlatTriangle(int x0, int x1, int x2, int y0, int y1, int y2, float z0, float z1, float z2, int color) {
        // Only the clamped row parameters get copies; x0 is overwritten in place.
        int clippedX1 = x1;
        int clippedX2 = x2;
        int deltaY01 = y1 - y0;
        int deltaX01 = x1 - x0;
        int deltaY02 = y2 - y0;
        int deltaX02 = x2 - x0;
        float deltaZ01 = z1 - z0;
        float deltaZ02 = z2 - z0;
        int xStep12;
        if (x2 != x1) {
            xStep12 = (y2 - y1 << 14) / (x2 - x1);
        } else {
            xStep12 = 0;
        }
        int xStep01;
        if (x1 != x0) {
            xStep01 = (deltaY01 << 14) / deltaX01;
        } else {
            xStep01 = 0;
        }
        int xStep20;
        if (x2 != x0) {
            xStep20 = (deltaY02 << 14) / deltaX02;
        } else {
            xStep20 = 0;
        }
        // A zero area skips the depth-plane divisions and draws nothing.
        int rasterArea = deltaY01 * deltaX02 - deltaY02 * deltaX01;
        if (rasterArea != 0) {
            float area = rasterArea;
            // Per-column depth step for the spans, with the per-row step below; both are divided
            // in float.
            float zYStep = (deltaX02 * deltaZ01 - deltaX01 * deltaZ02) / area;
            float zXStep = (deltaZ02 * deltaY01 - deltaZ01 * deltaY02) / area;
            StreamState target = this.target;
            int[] renderBuffer = target.buffer;
            int screenSize = target.pixelCount;
            // Vertex 0 has the smallest row and wins ties.
            if (x0 <= x1 && x0 <= x2) {
                if (x0 < screenSize) {
                    if (x1 > screenSize) {
                        clippedX1 = screenSize;
                    }
                    // screenSize becomes vertex 2's row when it is within the limit.
                    if (x2 <= screenSize) {
                        screenSize = clippedX2;
                    }
                    // Depth is moved back to column 0 of vertex 0's row, plus one column step.
                    float zCoordinate = z0 - y0 * zYStep + zYStep;
                    int edgeA = y0 << 14;
                    // Vertex 1 is the middle row, and edge 0-2 spans both parts.
                    if (clippedX1 < screenSize) {
                        int edgeB;
                        // edgeB follows edge 0-2 and edgeA edge 0-1. Skipping -x0 rows moves both
                        // edges and the depth.
                        if (x0 < 0) {
                            edgeB = edgeA - xStep20 * x0;
                            edgeA -= xStep01 * x0;
                            zCoordinate -= x0 * zXStep;
                            x0 = 0;
                        } else {
                            edgeB = edgeA;
                        }
                        int edgeC = y1 << 14;
                        if (clippedX1 < 0) {
                            edgeC -= clippedX1 * xStep12;
                            clippedX1 = 0;
                        }
                        // With an upper part, edge 0-2 (edgeB) is the start when its step is below
                        // that of edge 0-1. With a flat top, it starts when its step exceeds that
                        // of edge 1-2.
                        if (clippedX1 != x0 && xStep20 < xStep01 || clippedX1 == x0 && xStep20 > xStep12) {
                            int lowerRows = screenSize - clippedX1;
                            int upperRows = clippedX1 - x0;
                            int pixelOffset = renderBuffer[x0];
                            while (--upperRows >= 0) {
                                drawFlatSpan(RasterBuffers.pixels, pixelOffset, color, edgeB >> 14, edgeA >> 14, zCoordinate, zYStep);
                                edgeB += xStep20;
                                edgeA += xStep01;
                                pixelOffset += RasterBuffers.width;
                                zCoordinate += zXStep;
                            }
                            while (--lowerRows >= 0) {
                                drawFlatSpan(RasterBuffers.pixels, pixelOffset, color, edgeB >> 14, edgeC >> 14, zCoordinate, zYStep);
                                edgeB += xStep20;
                                edgeC += xStep12;
                                pixelOffset += RasterBuffers.width;
                                zCoordinate += zXStep;
                            }
                            return;
                        }
                        // Mirror with edge 0-1 (edgeA) on the left above vertex 1 and edge 1-2 on
                        // the left below it.
                        int lowerRows = screenSize - clippedX1;
                        int upperRows = clippedX1 - x0;
                        int pixelOffset = renderBuffer[x0];
                        while (--upperRows >= 0) {
                            drawFlatSpan(RasterBuffers.pixels, pixelOffset, color, edgeA >> 14, edgeB >> 14, zCoordinate, zYStep);
                            edgeB += xStep20;
                            edgeA += xStep01;
                            pixelOffset += RasterBuffers.width;
                            zCoordinate += zXStep;
                        }
                        while (--lowerRows >= 0) {
                            drawFlatSpan(RasterBuffers.pixels, pixelOffset, color, edgeC >> 14, edgeB >> 14, zCoordinate, zYStep);
                            edgeB += xStep20;
                            edgeC += xStep12;
                            pixelOffset += RasterBuffers.width;
                            zCoordinate += zXStep;
                        }
                        return;
                    }
                    // Vertex 2 is the middle row, or both lower vertices clamped to the limit.
                    int edgeB;
                    if (x0 < 0) {
                        edgeB = edgeA - xStep20 * x0;
                        edgeA -= xStep01 * x0;
                        zCoordinate -= x0 * zXStep;
                        x0 = 0;
                    } else {
                        edgeB = edgeA;
                    }
                    int edgeC = y2 << 14;
                    // A negative split advances edge 2-1 and is set to row 0.
                    if (screenSize < 0) {
                        edgeC -= screenSize * xStep12;
                        screenSize = 0;
                    }
                    // With an upper part, edge 0-2 starts when its step is below that of edge 0-1.
                    // With a flat top, edge 2-1 starts when its step exceeds that of edge 0-1.
                    if (screenSize != x0 && xStep20 < xStep01 || screenSize == x0 && xStep12 > xStep01) {
                        int lowerRows = clippedX1 - screenSize;
                        int upperRows = screenSize - x0;
                        int pixelOffset = renderBuffer[x0];
                        while (--upperRows >= 0) {
                            drawFlatSpan(RasterBuffers.pixels, pixelOffset, color, edgeB >> 14, edgeA >> 14, zCoordinate, zYStep);
                            edgeB += xStep20;
                            edgeA += xStep01;
                            pixelOffset += RasterBuffers.width;
                            zCoordinate += zXStep;
                        }
                        while (--lowerRows >= 0) {
                            drawFlatSpan(RasterBuffers.pixels, pixelOffset, color, edgeC >> 14, edgeA >> 14, zCoordinate, zYStep);
                            edgeC += xStep12;
                            edgeA += xStep01;
                            pixelOffset += RasterBuffers.width;
                            zCoordinate += zXStep;
                        }
                        return;
                    }
                    int lowerRows = clippedX1 - screenSize;
                    int upperRows = screenSize - x0;
                    int pixelOffset = renderBuffer[x0];
                    while (--upperRows >= 0) {
                        drawFlatSpan(RasterBuffers.pixels, pixelOffset, color, edgeA >> 14, edgeB >> 14, zCoordinate, zYStep);
                        edgeB += xStep20;
                        edgeA += xStep01;
                        pixelOffset += RasterBuffers.width;
                        zCoordinate += zXStep;
                    }
                    while (--lowerRows >= 0) {
                        drawFlatSpan(RasterBuffers.pixels, pixelOffset, color, edgeA >> 14, edgeC >> 14, zCoordinate, zYStep);
                        edgeC += xStep12;
                        edgeA += xStep01;
                        pixelOffset += RasterBuffers.width;
                        zCoordinate += zXStep;
                    }
                    return;
                }
            } else if (x1 <= x2) {
                // Vertex 1 has the smallest row; it draws nothing when it is at or past the limit.
                if (x1 < screenSize) {
                    if (x2 > screenSize) {
                        clippedX2 = screenSize;
                    }
                    // screenSize takes vertex 0's row when that row is within the limit.
                    if (x0 <= screenSize) {
                        screenSize = x0;
                    }
                    // Depth is seeded from vertex 1.
                    float zCoordinate = z1 - y1 * zYStep + zYStep;
                    if (clippedX2 < screenSize) {
                        int edgeA = y1 << 14;
                        int edgeB;
                        if (x1 < 0) {
                            zCoordinate -= x1 * zXStep;
                            clippedX1 = 0;
                            edgeB = edgeA - xStep12 * x1;
                            edgeA -= xStep01 * x1;
                        } else {
                            edgeB = edgeA;
                        }
                        int edgeC = y2 << 14;
                        if (clippedX2 < 0) {
                            edgeC -= clippedX2 * xStep20;
                            clippedX2 = 0;
                        }
                        // With an upper part, edge 1-0 is the start when its step is below that of
                        // edge 1-2. With a flat top, edge 1-0 starts when its step exceeds that of
                        // edge 2-0.
                        if (clippedX2 != clippedX1 && xStep01 < xStep12 || clippedX2 == clippedX1 && xStep01 > xStep20) {
                            int lowerRows = screenSize - clippedX2;
                            int upperRows = clippedX2 - clippedX1;
                            int pixelOffset = renderBuffer[clippedX1];
                            while (--upperRows >= 0) {
                                drawFlatSpan(RasterBuffers.pixels, pixelOffset, color, edgeA >> 14, edgeB >> 14, zCoordinate, zYStep);
                                edgeA += xStep01;
                                edgeB += xStep12;
                                pixelOffset += RasterBuffers.width;
                                zCoordinate += zXStep;
                            }
                            while (--lowerRows >= 0) {
                                drawFlatSpan(RasterBuffers.pixels, pixelOffset, color, edgeA >> 14, edgeC >> 14, zCoordinate, zYStep);
                                edgeA += xStep01;
                                edgeC += xStep20;
                                pixelOffset += RasterBuffers.width;
                                zCoordinate += zXStep;
                            }
                            return;
                        }
                        int lowerRows = screenSize - clippedX2;
                        int upperRows = clippedX2 - clippedX1;
                        int pixelOffset = renderBuffer[clippedX1];
                        while (--upperRows >= 0) {
                            drawFlatSpan(RasterBuffers.pixels, pixelOffset, color, edgeB >> 14, edgeA >> 14, zCoordinate, zYStep);
                            edgeA += xStep01;
                            edgeB += xStep12;
                            pixelOffset += RasterBuffers.width;
                            zCoordinate += zXStep;
                        }
                        while (--lowerRows >= 0) {
                            drawFlatSpan(RasterBuffers.pixels, pixelOffset, color, edgeC >> 14, edgeA >> 14, zCoordinate, zYStep);
                            edgeA += xStep01;
                            edgeC += xStep20;
                            pixelOffset += RasterBuffers.width;
                            zCoordinate += zXStep;
                        }
                        return;
                    }
                    // Vertex 0 is the middle row, and a negative split is moved straight to 0.
                    int edgeA = y1 << 14;
                    int edgeB;
                    if (x1 < 0) {
                        edgeB = edgeA - xStep01 * x1;
                        edgeA -= xStep12 * x1;
                        zCoordinate -= x1 * zXStep;
                        clippedX1 = 0;
                    } else {
                        edgeB = edgeA;
                    }
                    // Edge 0-2 starts at vertex 0's column and is advanced when vertex 0 lies
                    // above row 0.
                    int edgeC = y0 << 14;
                    if (screenSize < 0) {
                        edgeC -= screenSize * xStep20;
                        screenSize = 0;
                    }
                    // Edge 1-0 (edgeB) is the start when its step is below that of edge 1-2.
                    if (xStep01 < xStep12) {
                        int lowerRows = clippedX2 - screenSize;
                        int upperRows = screenSize - clippedX1;
                        int pixelOffset = renderBuffer[clippedX1];
                        while (--upperRows >= 0) {
                            drawFlatSpan(RasterBuffers.pixels, pixelOffset, color, edgeB >> 14, edgeA >> 14, zCoordinate, zYStep);
                            edgeB += xStep01;
                            edgeA += xStep12;
                            pixelOffset += RasterBuffers.width;
                            zCoordinate += zXStep;
                        }
                        while (--lowerRows >= 0) {
                            drawFlatSpan(RasterBuffers.pixels, pixelOffset, color, edgeC >> 14, edgeA >> 14, zCoordinate, zYStep);
                            edgeC += xStep20;
                            edgeA += xStep12;
                            pixelOffset += RasterBuffers.width;
                            zCoordinate += zXStep;
                        }
                        return;
                    }
                    int lowerRows = clippedX2 - screenSize;
                    int upperRows = screenSize - clippedX1;
                    int pixelOffset = renderBuffer[clippedX1];
                    while (--upperRows >= 0) {
                        drawFlatSpan(RasterBuffers.pixels, pixelOffset, color, edgeA >> 14, edgeB >> 14, zCoordinate, zYStep);
                        edgeB += xStep01;
                        edgeA += xStep12;
                        pixelOffset += RasterBuffers.width;
                        zCoordinate += zXStep;
                    }
                    while (--lowerRows >= 0) {
                        drawFlatSpan(RasterBuffers.pixels, pixelOffset, color, edgeA >> 14, edgeC >> 14, zCoordinate, zYStep);
                        edgeC += xStep20;
                        edgeA += xStep12;
                        pixelOffset += RasterBuffers.width;
                        zCoordinate += zXStep;
                    }
                    return;
                }
            } else if (x2 < screenSize) {
                // Vertex 2 is the top vertex. x0 is clamped in place, and screenSize takes vertex
                // 1's row when that row is within the limit.
                if (x0 > screenSize) {
                    x0 = screenSize;
                }
                if (x1 <= screenSize) {
                    screenSize = clippedX1;
                }
                // Depth is seeded from vertex 2.
                float zCoordinate = z2 - y2 * zYStep + zYStep;
                // Vertex 0 is the middle row, and edge 2-1 spans both parts.
                if (x0 < screenSize) {
                    int edgeA = y2 << 14;
                    int edgeB;
                    if (x2 < 0) {
                        zCoordinate -= x2 * zXStep;
                        clippedX2 = 0;
                        edgeB = edgeA - x2 * xStep20;
                        edgeA -= x2 * xStep12;
                    } else {
                        edgeB = edgeA;
                    }
                    int edgeC = y0 << 14;
                    // When vertex 0 is above row 0, edge 0-1 is advanced and the split is set to
                    // row 0.
                    if (x0 < 0) {
                        edgeC -= x0 * xStep01;
                        x0 = 0;
                    }
                    // Edge 2-1 (edgeA) is the start when its step is below that of edge 2-0.
                    if (xStep12 < xStep20) {
                        int lowerRows = screenSize - x0;
                        int upperRows = x0 - clippedX2;
                        int pixelOffset = renderBuffer[clippedX2];
                        while (--upperRows >= 0) {
                            drawFlatSpan(RasterBuffers.pixels, pixelOffset, color, edgeA >> 14, edgeB >> 14, zCoordinate, zYStep);
                            edgeA += xStep12;
                            edgeB += xStep20;
                            pixelOffset += RasterBuffers.width;
                            zCoordinate += zXStep;
                        }
                        while (--lowerRows >= 0) {
                            drawFlatSpan(RasterBuffers.pixels, pixelOffset, color, edgeA >> 14, edgeC >> 14, zCoordinate, zYStep);
                            edgeA += xStep12;
                            edgeC += xStep01;
                            pixelOffset += RasterBuffers.width;
                            zCoordinate += zXStep;
                        }
                        return;
                    }
                    int lowerRows = screenSize - x0;
                    int upperRows = x0 - clippedX2;
                    int pixelOffset = renderBuffer[clippedX2];
                    while (--upperRows >= 0) {
                        drawFlatSpan(RasterBuffers.pixels, pixelOffset, color, edgeB >> 14, edgeA >> 14, zCoordinate, zYStep);
                        edgeA += xStep12;
                        edgeB += xStep20;
                        pixelOffset += RasterBuffers.width;
                        zCoordinate += zXStep;
                    }
                    while (--lowerRows >= 0) {
                        drawFlatSpan(RasterBuffers.pixels, pixelOffset, color, edgeC >> 14, edgeA >> 14, zCoordinate, zYStep);
                        edgeA += xStep12;
                        edgeC += xStep01;
                        pixelOffset += RasterBuffers.width;
                        zCoordinate += zXStep;
                    }
                    return;
                }
                // Vertex 1 is the middle row: edgeB follows edge 2-0 through both parts, and edgeC
                // follows edge 1-0 below the split.
                int edgeA = y2 << 14;
                int edgeB;
                if (x2 < 0) {
                    zCoordinate -= x2 * zXStep;
                    clippedX2 = 0;
                    edgeB = edgeA - x2 * xStep20;
                    edgeA -= x2 * xStep12;
                } else {
                    edgeB = edgeA;
                }
                // Edge 1-0 starts at vertex 1's column and is advanced past rows above 0.
                int edgeC = y1 << 14;
                if (screenSize < 0) {
                    edgeC -= screenSize * xStep01;
                    screenSize = 0;
                }
                // Edge 2-1 is the start when its step is below that of edge 2-0; edge 1-0 takes
                // over below the split.
                if (xStep12 < xStep20) {
                    int lowerRows = x0 - screenSize;
                    int upperRows = screenSize - clippedX2;
                    int pixelOffset = renderBuffer[clippedX2];
                    while (--upperRows >= 0) {
                        drawFlatSpan(RasterBuffers.pixels, pixelOffset, color, edgeA >> 14, edgeB >> 14, zCoordinate, zYStep);
                        edgeA += xStep12;
                        edgeB += xStep20;
                        pixelOffset += RasterBuffers.width;
                        zCoordinate += zXStep;
                    }
                    while (--lowerRows >= 0) {
                        drawFlatSpan(RasterBuffers.pixels, pixelOffset, color, edgeC >> 14, edgeB >> 14, zCoordinate, zYStep);
                        edgeC += xStep01;
                        edgeB += xStep20;
                        pixelOffset += RasterBuffers.width;
                        zCoordinate += zXStep;
                    }
                    return;
                }
                // Mirror with edge 2-0 on the left.
                int lowerRows = x0 - screenSize;
                int upperRows = screenSize - clippedX2;
                int pixelOffset = renderBuffer[clippedX2];
                while (--upperRows >= 0) {
                    drawFlatSpan(RasterBuffers.pixels, pixelOffset, color, edgeB >> 14, edgeA >> 14, zCoordinate, zYStep);
                    edgeA += xStep12;
                    edgeB += xStep20;
                    pixelOffset += RasterBuffers.width;
                    zCoordinate += zXStep;
                }
                // In the last lower loop, edgeB (edge 2-0) gives the start and edgeC (edge 1-0)
                // the end.
                while (--lowerRows >= 0) {
                    drawFlatSpan(RasterBuffers.pixels, pixelOffset, color, edgeB >> 14, edgeC >> 14, zCoordinate, zYStep);
                    edgeC += xStep01;
                    edgeB += xStep20;
                    pixelOffset += RasterBuffers.width;
                    zCoordinate += zXStep;
                }
                return;
            }
        }
    }
}
