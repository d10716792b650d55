/*
 * Decodes one type-3 map section from a reader into MapLayer's plane, level, game, size and map
 * fields, all converted to tile units.
 */
package app.scene;

/**
 * A world map section of type 3, one of the four WidgetHost kinds MapSection decodes: a rectangle
 * of 8 x 8 chunks inside one game region, drawn as the same rectangle of chunks inside a map
 * square.
 */
public final class PolygonLayer extends MapLayer {

	public PolygonLayer() {
	}

	/**
	 * Reads the layer (all numbers unsigned): byte first level, byte level count, short game
	 * region x, short game region y, byte chunk x, byte chunk y (the south-west chunk, 0 to 7),
	 * byte chunks wide, byte chunks high, short map square x, short map square y, byte chunk x,
	 * byte chunk y (where the south-west chunk is drawn).
	 */
	@Override
	public void readState(ByteReader reader) {
		// The read order must match the layout exactly; dropping one read shifts every later
		// field.
		this.plane = reader.readUnsignedByte();
		this.levels = reader.readUnsignedByte();
		// Region numbers become tiles by << 6 (64 tiles a region) and chunk numbers by << 3 (8
		// tiles a chunk). Region x 50 with chunk 3 gives 3200 + 24 = 3224.
		this.gameX = reader.readUnsignedShort() << 6;
		this.gameY = reader.readUnsignedShort() << 6;
		this.gameX += reader.readUnsignedByte() << 3;
		this.gameY += reader.readUnsignedByte() << 3;
		// Sizes are in chunks on the wire, so 2 chunks wide becomes 16 tiles.
		this.sizeX = reader.readUnsignedByte() << 3;
		this.sizeY = reader.readUnsignedByte() << 3;
		this.mapX = reader.readUnsignedShort() << 6;
		this.mapY = reader.readUnsignedShort() << 6;
		this.mapX += reader.readUnsignedByte() << 3;
		this.mapY += reader.readUnsignedByte() << 3;
	}
}
