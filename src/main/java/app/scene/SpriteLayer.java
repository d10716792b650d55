/*
 * Decodes one chunk mapping: the tile position of a game-world chunk and of the map-square chunk
 * it is drawn into.
 */
package app.scene;

/**
 * A world map section of type 1, one of the four WidgetHost kinds MapSection decodes: one 8 x 8
 * chunk of a game region drawn as one chunk of a map square.
 */
public final class SpriteLayer extends MapLayer {

	public SpriteLayer() {
	}

	/**
	 * Reads the layer (all numbers unsigned): byte first level, byte level count, short game
	 * region x, short game region y, byte chunk x, byte chunk y (0 to 7 inside the region), short
	 * map square x, short map square y, byte chunk x, byte chunk y (inside the square).
	 */
	@Override
	public void readState(ByteReader reader) {
		this.plane = reader.readUnsignedByte();
		this.levels = reader.readUnsignedByte();
		// A region or square spans 64 tiles (<< 6) and a chunk 8 (<< 3): region x 50 with chunk x
		// 3 gives 50 * 64 + 24 = 3224.
		this.gameX = reader.readUnsignedShort() << 6;
		this.gameY = reader.readUnsignedShort() << 6;
		this.gameX += reader.readUnsignedByte() << 3;
		this.gameY += reader.readUnsignedByte() << 3;
		this.mapX = reader.readUnsignedShort() << 6;
		this.mapY = reader.readUnsignedShort() << 6;
		this.mapX += reader.readUnsignedByte() << 3;
		this.mapY += reader.readUnsignedByte() << 3;
		// The layer always covers exactly one 8 by 8 chunk.
		this.sizeX = this.sizeY = 8;
	}
}
