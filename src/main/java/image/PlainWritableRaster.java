/*
 * Allocates a fresh width by height array, so this raster shares its pixels with no other, and
 * puts its origin at location.
 */
package image;

import graphics.Point;
import raster.Raster;
import raster.WritableRaster;

/**
 * A writable raster with pixel storage of its own, laid out as a sample model says and placed at
 * a given location.
 */
public class PlainWritableRaster extends WritableRaster {

    public PlainWritableRaster(Raster.SampleModel sampleModel, Point location) {
        // An offset of 0 and a stride equal to the width lay the rows end to end.
        super(new int[sampleModel.width * sampleModel.height], 0, sampleModel.width,
                sampleModel.width, sampleModel.height, location.x, location.y);
    }
}
