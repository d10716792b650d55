/*
 * Copies the decoder's static per-frame tables into new sprites. Every sprite shares the same
 * canvas size and the same palette array, and keeps its own pixel array by reference.
 */
package app.scene;

/** Builds palette sprites from the group SpriteDecoder has just decoded. */
public final class LoadContextFactory {

	/** One LoadContext a frame; the decoder's tables are dropped afterwards. */
	public static LoadContext[] createAll() {
		LoadContext[] sprites = new LoadContext[SpriteDecoder.count];
		for (int i = 0; i < SpriteDecoder.count; ++i) {
			LoadContext sprite = sprites[i] = new LoadContext();
			sprite.width = SpriteDecoder.maxWidth;
			sprite.height = SpriteDecoder.maxHeight;
			sprite.offsetX = SpriteDecoder.xOffsets[i];
			sprite.offsetY = SpriteDecoder.yOffsets[i];
			sprite.subWidth = SpriteDecoder.widths[i];
			sprite.subHeight = StackTraces.spriteHeights[i];
			sprite.palette = SpriteDecoder.palette;
			sprite.pixels = SpriteDecoder.pixels[i];
		}
		// This runs only after every frame has taken its references, so the sprites still hold the
		// arrays. A count of 0 gives an empty array.
		CacheCleaner.clearCaches();
		return sprites;
	}
}
