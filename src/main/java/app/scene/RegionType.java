/*
 * Keeps two language constants, plus static slots for the canvas width and a sound archive.
 */
package app.scene;

/**
 * The client's language (launch param 6 indexes {@link #regions}); REVERSED compares text from the
 * end. Its statics also hold the canvas width and the sound effect archive.
 */
public final class RegionType {
   public static final RegionType DEFAULT = new RegionType(0);
   public static final RegionType REVERSED = new RegionType(1);
   /**
    * Array order matches the ids, so regions[id] returns the constant with that id.
    */
   public static final RegionType[] regions = {DEFAULT, REVERSED};
   // The canvas (raster) width.
   public static int width;
   public static Archive soundArchive;

   public final int id;

   RegionType(int id) {
      this.id = id;
   }
}
