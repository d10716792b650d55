/*
 * Copies a source image's pixels into the target buffer's int array. The copy covers only the clip
 * and the area both images share. The clip starts as the whole target, set from the target's
 * layout in the constructor.
 */
package app.canvas;

import app.paint.Painter;
import imaging.ImageBuffer;
import imaging.PackedLayout;

/** A Painter whose target is an ImageBuffer: drawImage copies pixels row by row into it. */
public class ImagePainter extends Painter {
    private final ImageBuffer target;

    public ImagePainter(ImageBuffer target) {
        super(target.raster.layout.width, target.raster.layout.height);
        this.target = target;
    }

    @Override
    public void drawImage(ImageBuffer image) {
        PackedLayout from = image.raster.layout;
        PackedLayout to = this.target.raster.layout;
        int[] source = image.raster.store.data;
        int[] dest = this.target.raster.store.data;
        // right and bottom are each the smallest of the clip edge and the two images' widths or
        // heights, so neither array is read or written past its shape. For example, a clip of 0 to
        // 100 with images 80 and 120 wide copies columns 0 to 79.
        int right = Math.min(this.clipX + this.clipWidth, Math.min(from.width, to.width));
        int bottom = Math.min(this.clipY + this.clipHeight, Math.min(from.height, to.height));
        int left = Math.max(0, this.clipX);
        for (int y = Math.max(0, this.clipY); y < bottom; ++y) {
            // A clip that is empty or lies past the images gives right <= left, and then no row is
            // copied.
            if (right > left) {
                // Each row offset uses its own image's scanlineStride, so the two buffers may pad
                // their rows differently.
                System.arraycopy(source, y * from.scanlineStride + left, dest, y * to.scanlineStride + left, right - left);
            }
        }
    }
}
