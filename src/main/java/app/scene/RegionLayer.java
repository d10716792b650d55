/*
 * Decodes one type-2 map section into MapLayer's fields, converting regions to tile units
 * throughout.
 */
package app.scene;

/**
 * A world map section of type 2, one of the four WidgetHost kinds MapSection decodes: a rectangle
 * of whole game regions drawn as the same rectangle of map squares.
 */
public final class RegionLayer extends MapLayer {

	public RegionLayer() {
	}

	/**
	 * Reads the layer (all numbers unsigned): byte first level, byte level count, short game
	 * region x, short game region y (the south-west region), byte regions wide, byte regions high,
	 * short map square x, short map square y (where the south-west region is drawn).
	 */
	@Override
	public void readState(ByteReader reader) {
		this.plane = reader.readUnsignedByte();
		this.levels = reader.readUnsignedByte();
		// Region numbers become tiles by << 6, 64 tiles a region, so region 50 starts at tile
		// 3200.
		this.gameX = reader.readUnsignedShort() << 6;
		this.gameY = reader.readUnsignedShort() << 6;
		// Size is in whole regions, so 2 regions wide is 128 tiles. Unlike the type-3 layer, there
		// are no chunk offsets to add.
		this.sizeX = reader.readUnsignedByte() << 6;
		this.sizeY = reader.readUnsignedByte() << 6;
		this.mapX = reader.readUnsignedShort() << 6;
		this.mapY = reader.readUnsignedShort() << 6;
	}
}
