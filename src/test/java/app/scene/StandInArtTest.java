/*
 * Builds one cache per class from the art fixture data and reads it through Archive subclasses.
 * The tests then check the sprite loader, the indexed image loaders and a status box drawn with a
 * font loaded from that cache. The cache is static and built once in @BeforeClass, so every test
 * shares it and none may change it.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import stubs.ArtData;
import stubs.CacheBuilder;

/** The client's sprite and font loaders read the placeholder art the stand-in's cache holds. */
public class StandInArtTest {

	private static CacheBuilder cache;

	@BeforeClass
	public static void buildCache() {
		cache = new CacheBuilder();
		ArtData.add(cache);
		cache.build();
	}

	/** An archive of the stand-in's cache, its groups handed over as the network would. */
	static Archive archive(int id) {
		// This archive reports every group as fully loaded, and fetch fills the entry from the
		// built cache at once, so loads never wait.
		Archive archive = new Archive(false, false) {
			@Override
			public int getProgress(int group) {
				return 100;
			}

			@Override
			public void fetch(int group) {
				this.entries[group] = cache.get(id, group);
			}
		};
		// An archive's index is kept in cache index 255 under the archive's own id.
		archive.decodeIndex(cache.get(255, id));
		return archive;
	}

	/** The world-select sprites: whole frames (stubs/data/art/sl_back, 88x19 solid cells). */
	@Test
	public void worldSelectSpritesLoad() {
		Archive sprites = archive(ArtData.SPRITES);
		int group = sprites.getGroupId("sl_back");
		// The sprites in this group are stored under the file name "".
		Sprite[] back = SpriteLoader.loadSprites(sprites, group, sprites.getFileId(group, ""));
		assertEquals(4, back.length);
		assertEquals(88, back[2].width);
		assertEquals(19, back[2].height);
		// Index 88 * 19 - 1 = 1671 is the frame's last pixel, at the bottom-right corner.
		assertEquals(0xb09040, back[2].pixels[88 * 19 - 1]);

		LoadContext[] flags = ExperienceTable.loadArchive(sprites, "sl_flags");
		assertEquals(16, flags.length);
		int[] raster = new int[20 * 15];
		RasterBuffers.setBuffer(raster, 20, 15, null);
		// Draws flag 8 into the 20 x 15 raster at the origin, and the assert reads its pixel (10,
		// 7).
		flags[8].draw(0, 0);
		assertEquals(0x7ad07e, raster[10 + 7 * 20]);

		// the left scroll arrow is a triangle pointing left: its top-left corner is transparent
		LoadContext arrow = StateLoader.loadState(sprites, "leftarrow");
		assertEquals(20, arrow.subWidth);
		assertEquals(0, arrow.pixels[0]);
		// The pixels hold palette indexes, and & 255 reads the byte as unsigned. Index 15 + 20 *
		// 20 is column 15 of row 20.
		assertEquals(0xd0d0d0, arrow.palette[arrow.pixels[15 + 20 * 20] & 255]);
	}

	/** The status box (loading, lost connection) draws its outline and its text with the cache's bold font. */
	@Test
	public void statusBoxDrawsTextWithACacheFont() {
		Archive sprites = archive(ArtData.SPRITES);
		Archive fonts = archive(ArtData.FONTS);
		SpriteDecoder.decode(sprites.getFile(ArtData.FONT_BOLD, 0, null));
		ClientState.cursor = MapSection.decode(fonts.getFile(ArtData.FONT_BOLD, 0, null));
		// the first argument is the width (RasterBuffer keeps the two swapped, as GameLoop passes them)
		RasterBuffer raster = new RasterBuffer(300, 100, null, false);
		java.util.Arrays.fill(raster.pixels, 0x204060);
		BoxStyle.drawLabelBox("Please wait...", false);

		int textWidth = ClientState.cursor.textWidth("Please wait...");
		// the outline: white from (6, 6) across the text width plus 8
		assertEquals(0xffffff, raster.pixels[6 + 6 * 300]);
		// The outline spans textWidth + 8 pixels from x 6, so its last white pixel is at 6 +
		// textWidth + 7 and the next one keeps the background colour.
		assertEquals(0xffffff, raster.pixels[6 + textWidth + 7 + 6 * 300]);
		assertEquals(0x204060, raster.pixels[6 + textWidth + 8 + 6 * 300]);
		// inside the box: black, with white text pixels on the first line (y 10 to 23)
		int white = 0;
		// The scan covers the rows and columns inside the outline, where every pixel must be black
		// or white.
		for (int y = 7; y < 24; ++y) {
			for (int x = 7; x < 6 + textWidth + 7; ++x) {
				int p = raster.pixels[x + y * 300];
				assertTrue(p == 0 || p == 0xffffff);
				white += p == 0xffffff ? 1 : 0;
			}
		}
		// More than two white pixels per text column on average shows that glyphs were drawn, not
		// just the box.
		assertTrue(white > 2 * textWidth);
	}
}
