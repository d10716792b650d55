/*
 * Draws a tiled one-bit mask into the shared RasterBuffers pixels, picking the mask by orientation
 * and rotation. drawShaped remaps orientations 9 to 11 onto stored masks and clips the rectangle
 * to the raster. It then writes colorOn where the mask byte is nonzero and colorOff elsewhere,
 * storing directly when both are opaque and alpha blending otherwise. isAllowedChar separately
 * tests membership in a fixed character list.
 */
package app.scene;

import Obfuscation.HashAnnotation;
import Obfuscation.MemberAlias;
import Obfuscation.Descriptor;

@MemberAlias("ja")
public final class MaskedSprite {

    /**
     * Bytes per mask row; a zero width makes drawShaped return before the row count division.
     */
    @HashAnnotation(intValue = -1095095357)
    @MemberAlias("at")
    public int width;
    /**
     * Indexed [orientation - 1][rotation], each entry a row-major byte mask.
     */
    @MemberAlias("ah")
    public byte[][][] masks;

    public MaskedSprite(int width) {
        this.width = width;
    }

    private static final String ALLOWED_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!\"\u00ef\u00bf\u00bd$%^&*()-_=+[{]};:'@#~,<.>/?\\| ";

    @MemberAlias("as")
    @Descriptor(descriptor = "(CI)Z")
    public static boolean isAllowedChar(char ch) {
        return ALLOWED_CHARS.indexOf(ch) != -1;
    }

    @MemberAlias("at")
    @Descriptor(descriptor = "(IIIIIIIIB)V")
    public final void drawShaped(int x, int y, int colorOff, int colorOn, int drawW, int drawH, int orientation, int rotation) {
        if (orientation == 0 || this.width == 0 || this.masks == null) {
            return;
        }
        // Orientation 9 turns one step forward and 10 and 11 one step back, modulo 4: 9 with
        // rotation 3 gives (3 + 1) & 3 = 0.
        if (orientation == 9) {
            rotation = (rotation + 1) & 3;
        }
        if (orientation == 10) {
            rotation = (rotation + 3) & 3;
        }
        if (orientation == 11) {
            rotation = (rotation + 3) & 3;
        }
        if (orientation == 9 || orientation == 10) {
            orientation = 1;
        }
        if (orientation == 11) {
            orientation = 8;
        }
        byte[] maskArr = this.masks[orientation - 1][rotation];
        int dstWidth = RasterBuffers.width;
        int dstHeight = RasterBuffers.height;
        int srcWidth = this.width;
        int actualWidth = drawW;
        int actualHeight = drawH;
        int xOffset = 0;
        int yOffset = 0;
        if (x + drawW < 0 || y + drawH < 0 || x >= dstWidth || y >= dstHeight) {
            return;
        }
        // With x = -5 and drawW = 20, xOffset becomes 5 and actualWidth 15, so drawing starts at
        // column 0.
        if (x < 0) {
            xOffset -= x;
            actualWidth = drawW + x;
        }
        if (y < 0) {
            yOffset -= y;
            actualHeight = drawH + y;
        }
        if (actualWidth + x + xOffset > dstWidth) {
            actualWidth = dstWidth - x - xOffset;
        }
        if (actualHeight + y + yOffset > dstHeight) {
            actualHeight = dstHeight - y - yOffset;
        }
        // Mask lookups below use the distance from the unclipped origin, so clipping does not
        // shift the pattern.
        int srcHeight = maskArr.length / srcWidth;
        int startX = x + xOffset;
        int startY = y + yOffset;
        int dstOffset = startX + dstWidth * startY;
        // Skip from the end of one clipped row to the first drawn column of the next raster row.
        int dd = dstWidth - actualWidth;
        // the mask is tiled over the drawn area
        if ((colorOff >>> 24) == 255 && (colorOn >>> 24) == 255) {
            for (int yy = startY; yy < startY + actualHeight; ++yy) {
                for (int xx = startX; xx < startX + actualWidth; ++xx) {
                    if (maskArr[(yy - y) % srcHeight * srcWidth + (xx - x) % srcWidth] != 0) {
                        RasterBuffers.pixels[dstOffset++] = colorOn;
                    } else {
                        RasterBuffers.pixels[dstOffset++] = colorOff;
                    }
                }
                dstOffset += dd;
            }
        } else {
            for (int yy = startY; yy < startY + actualHeight; ++yy) {
                for (int xx = startX; xx < startX + actualWidth; ++xx) {
                    int c;
                    if (maskArr[(yy - y) % srcHeight * srcWidth + (xx - x) % srcWidth] != 0) {
                        c = colorOn;
                    } else {
                        c = colorOff;
                    }
                    // Red and blue share one multiply because they sit 16 bits apart, while green
                    // is weighted separately; the masks keep each product's high byte and the
                    // shift by 8 moves them back into place.
                    int alpha = (c >>> 24);
                    int ialpha = (255 - alpha);
                    int dst = RasterBuffers.pixels[dstOffset];
                    // blend the colour over the existing pixel by its alpha
                    RasterBuffers.pixels[dstOffset] = ((dst & 0xff00ff) * ialpha + (c & 0xff00ff) * alpha & ~0xff00ff) + (ialpha * (dst & 0xff00) + alpha * (c & 0xff00) & 0xff0000) >> 8;
                    ++dstOffset;
                }
                dstOffset += dd;
            }
        }
    }

}
