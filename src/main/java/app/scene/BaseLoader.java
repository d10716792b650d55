/*
 * Reads and keeps an area's tile position and size, and can check a new read against the values
 * already held.
 */
package app.scene;

/** The common part of the world-map area data that LocationLoader reads (readBase reads it first). */
public abstract class BaseLoader {

    public BaseLoader() {
    }

    /** The area's first tile (x, y) and its size in tiles. */
    public int x;
    public int y;
    public int width;
    public int height;

    /**
     * Reads the common part: the area's position and size at the given data type. No file fixes
     * it; it is a leading byte that must equal dataType (0 for an area of 64 x 64-tile squares, 1
     * for one of 8 x 8-tile zones, as the leading bytes of MapRegion's and MapRegion2's data), then
     * x, y, width and height as u16 each, counted in those units. Where the area was loaded before
     * (loaded), the values read must equal those it has, as MapRegion checks its data against its
     * header. Either mismatch throws IllegalStateException.
     */
    public void readBase(ByteReader reader, int dataType, boolean loaded) {
        // The byte is consumed before dataType's range is tested, so a dataType outside 0..1
        // throws even when the byte matches it.
        if (reader.readUnsignedByte() != dataType || dataType < 0 || dataType > 1) {
            throw new IllegalStateException("area data type");
        }
        int unit = dataType == 0 ? 64 : 8;
        // Values are kept in tiles: with dataType 0 a stored x of 50 gives 3200, and with dataType
        // 1 it gives 400.
        int readX = reader.readUnsignedShort() * unit;
        int readY = reader.readUnsignedShort() * unit;
        int readWidth = reader.readUnsignedShort() * unit;
        int readHeight = reader.readUnsignedShort() * unit;
        if (loaded && (readX != this.x || readY != this.y || readWidth != this.width || readHeight != this.height)) {
            throw new IllegalStateException("area moved");
        }
        // The fields change only after both checks pass, so a throw leaves the earlier values in
        // place.
        this.x = readX;
        this.y = readY;
        this.width = readWidth;
        this.height = readHeight;
    }
}
