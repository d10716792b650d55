/*
 * Decodes a single-square section layer and fixes its size at 64 x 64 tiles.
 */
package app.scene;

/**
 * A world map section of type 0, one of the four WidgetHost kinds MapSection decodes: one 64 x 64
 * game region drawn as one map square.
 */
public final class BasicLayer extends MapLayer {

	public BasicLayer() {
	}

	/**
	 * Reads the layer (all numbers unsigned): byte first level, byte level count, short game
	 * region x, short game region y, short map square x, short map square y (regions and squares
	 * count 64 tiles).
	 */
	@Override
	public void readState(ByteReader reader) {
		this.plane = reader.readUnsignedByte();
		this.levels = reader.readUnsignedByte();
		// Shifting left by 6 turns region or square counts into tiles, so a stored 50 becomes
		// 3200.
		this.gameX = reader.readUnsignedShort() << 6;
		this.gameY = reader.readUnsignedShort() << 6;
		this.mapX = reader.readUnsignedShort() << 6;
		this.mapY = reader.readUnsignedShort() << 6;
		this.sizeX = this.sizeY = 64;
	}
}
