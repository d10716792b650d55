/*
 * Wraps an int pixel array, plus an optional float depth array of the same length, as a 32-bit
 * packed image, so that writes to pixels appear in canvas. The constructor builds the image and
 * makes this buffer the active one in RasterBuffers. activate does the same again when called
 * later.
 */
package app.scene;

import imaging.ImageBuffer;
import imaging.IntPixelStore;
import imaging.PackedLayout;
import imaging.PixelFormat;
import imaging.PixelRaster;
import imaging.Rasters;
import java.util.Hashtable;
import mapping.HashAnnotation;
import mapping.MemberAlias;

@MemberAlias("bg")
public final class RasterBuffer {
   @HashAnnotation(
      intValue = 1542064901
   )
   @MemberAlias("ab")
   public int height;
   @HashAnnotation(
      intValue = -1353905913
   )
   @MemberAlias("ao")
   public int width;
   @MemberAlias("ar")
   public int[] pixels;
   @MemberAlias("au")
   public float[] depths;
   @MemberAlias("ah")
   public ImageBuffer canvas;
   @MemberAlias("at")
   public ImageBuffer target;

   public RasterBuffer(int width, int height, ImageBuffer target, boolean hasDepths) {
      this.width = width;
      this.height = height;
      // Holds one element more than width * height, and the store is given the full length.
      this.pixels = new int[height * width + 1];
      if(hasDepths) {
         this.depths = new float[this.pixels.length];
      }

      IntPixelStore store = new IntPixelStore(this.pixels, this.pixels.length);
      // 32-bit pixels, with the red, green and blue masks.
      PixelFormat format = new PixelFormat(32, 16711680, 65280, 255);
      // The scanline stride equals width, so each row starts at y * width in pixels.
      PixelRaster raster = Rasters.create(new PackedLayout(format.transferType, this.width, this.height, this.width, format.masks), store);
      new Hashtable<>();
      this.canvas = new ImageBuffer(format, raster);
      // drawLabelBox paints canvas onto this when it flushes.
      this.target = target;
      // Called last so that the new buffer is current once construction finishes.
      this.activate();
   }

   public final void activate() {
      RasterBuffers.setBuffer(this.pixels, this.width, this.height, this.depths);
   }
}
