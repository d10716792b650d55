package app.scene;

/** An ARGB sprite: its pixels, size and offsets inside its full frame. */
public class PixelSprite {
   public int[] pixels;
   public int width;
   public int height;
   public int offsetX;
   public int offsetY;
}
