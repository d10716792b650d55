/*
 * Draws a one-byte-per-pixel glyph mask, w by h, into the shared RasterBuffers pixel array at (x,
 * y), after clipping the rectangle to RasterBuffers' clip bounds. Both draw methods run the same
 * clipping, which moves the start offsets into the mask and into the raster and widens the per-row
 * skip amounts. The clipped result then goes to a Font routine: drawGlyph for a solid colour, or
 * drawGlyphAlpha with an extra alpha. The constructors only forward their arrays to Font.
 */
package app.scene;

import mapping.MemberAlias;

@MemberAlias("pf")
public final class ClippedBlitter extends Font {
    public ClippedBlitter(byte[] src) {
        super(src);
    }

    // offsetY is accepted but not handed to the superclass
    public ClippedBlitter(byte[] pixels, int[] ids, int[] canvasWidths, int[] canvasHeights,
                          int[] offsetX, int[] offsetY, byte[][] glyphPages) {
        super(pixels, ids, canvasWidths, canvasHeights, offsetX, glyphPages);
    }

    @MemberAlias("at")
    @Override
    public final void drawClipped(byte[] mask, int x, int y, int w, int h, int rgb) {
        // Offsets are row-major into RasterBuffers.pixels, so the start pixel is x plus y whole rows;
        // e.g. x=3, y=2 on a 100-wide raster gives 203.
        int dest = x + y * RasterBuffers.width;
        // After each drawn row, destPad is added to reach the next row's first pixel; srcPad does
        // the same for the mask, whose rows are exactly w wide, so it starts at 0.
        int destPad = RasterBuffers.width - w;
        int srcPad = 0;
        int src = 0;
        // clip the rectangle against the raster's clip bounds
        if (y < RasterBuffers.clipTop) {
            // Top clipping runs before the horizontal checks so that clip * w still uses the
            // unclipped mask width; e.g. y=-2 with clipTop 0 drops two rows and starts the mask at
            // 2w.
            int clip = RasterBuffers.clipTop - y;
            h -= clip;
            src += clip * w;
            dest += clip * RasterBuffers.width;
            y = RasterBuffers.clipTop;
        }
        if (y + h > RasterBuffers.clipBottom) {
            // Bottom clipping only shortens h; e.g. y=95, h=10, clipBottom=100 leaves h=5.
            h -= y + h - RasterBuffers.clipBottom;
        }
        if (x < RasterBuffers.clipLeft) {
            // Left clipping shifts both start offsets right and adds the skipped columns to both
            // pads, so each row still ends where the next one begins.
            int clip = RasterBuffers.clipLeft - x;
            w -= clip;
            src += clip;
            dest += clip;
            srcPad += clip;
            destPad += clip;
            x = RasterBuffers.clipLeft;
        }
        if (x + w > RasterBuffers.clipRight) {
            // Right clipping keeps the start offsets and only moves the cut columns out of w and
            // into the pads.
            int clip = x + w - RasterBuffers.clipRight;
            w -= clip;
            srcPad += clip;
            destPad += clip;
        }
        // A rectangle wholly outside the clip area leaves w or h at zero or below, so nothing is
        // drawn.
        if (w <= 0 || h <= 0) {
            return;
        }
        Font.drawGlyph(RasterBuffers.pixels, mask, rgb, src, dest, w, h, destPad, srcPad);
    }

    @MemberAlias("ah")
    @Override
    public final void drawClippedKeyed(byte[] mask, int x, int y, int w, int h, int rgb, int alpha) {
        int dest = x + y * RasterBuffers.width;
        int destPad = RasterBuffers.width - w;
        int srcPad = 0;
        int src = 0;
        // clip the rectangle against the raster's clip bounds
        if (y < RasterBuffers.clipTop) {
            int clip = RasterBuffers.clipTop - y;
            h -= clip;
            src += clip * w;
            dest += clip * RasterBuffers.width;
            y = RasterBuffers.clipTop;
        }
        if (y + h > RasterBuffers.clipBottom) {
            h -= y + h - RasterBuffers.clipBottom;
        }
        if (x < RasterBuffers.clipLeft) {
            int clip = RasterBuffers.clipLeft - x;
            w -= clip;
            src += clip;
            dest += clip;
            srcPad += clip;
            destPad += clip;
            x = RasterBuffers.clipLeft;
        }
        if (x + w > RasterBuffers.clipRight) {
            int clip = x + w - RasterBuffers.clipRight;
            w -= clip;
            srcPad += clip;
            destPad += clip;
        }
        if (w <= 0 || h <= 0) {
            return;
        }
        // The clipping is the same as in drawClipped; alpha passes unchanged to drawGlyphAlpha.
        Font.drawGlyphAlpha(RasterBuffers.pixels, mask, rgb, src, dest, w, h, destPad, srcPad, alpha);
    }
}
