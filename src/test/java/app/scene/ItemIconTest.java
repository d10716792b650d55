/*
 * Builds the icon of item 0 from a single box model and checks its size, outline, shadow and count
 * digit. setUp fills the config and models archives and installs a font whose only glyph is '5'.
 * The test draws the icon while another screen and clip are current, because making the icon must
 * hand that screen, clip and centre back. A second call checks that mode 2 hides a count of 1.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import stubs.MapData;

/** An item's icon: its model drawn into a 36 x 32 sprite with outline, shadow and count. */
public class ItemIconTest {

    private static final int SHADOW = 0x303030;
    /**
     * The model's face colour, packed as 5 << 10 | 3 << 7 | 50 = 5554.
     */
    private static final int BOX = 5 << 10 | 3 << 7 | 50;

    @Before
    public void setUp() {
        // Colours are looked up in the hue table, which must exist before any model is lit.
        Rasterizer.buildHueTable(1.0);
        // Item 0: model 10 (a box 96 wide, 128 high), zoom (price, opcode 5) 2700.
        Settings.configArchive = new MemoryArchive(DefLookup.GROUP + 1)
                .put(DefLookup.GROUP, 0, new byte[] {1, 0, 10, 5, 0, 0, 0x0a, (byte) 0x8c, 0});
        // Models 0 to 9 are empty files, so only id 10 carries the box that item 0 uses.
        MemoryArchive models = new MemoryArchive(11);
        for (int id = 0; id < 10; ++id) {
            models.put(id, 0, new byte[0]);
        }
        ItemDef.modelArchive = models.put(10, 0, MapData.box(48, 128, BOX));
        // The count is drawn with Block.sharedLoader, so the digit font must be installed before
        // the icon is made.
        Block.sharedLoader = digitFont();
    }

    @After
    public void tearDown() {
        Settings.configArchive = null;
        ItemDef.modelArchive = null;
        // Both caches are keyed by id and would hand the next test a model built from this test's
        // archive.
        ItemDef.smallModelCache.clear();
        ItemDef.litModelCache.clear();
        Block.sharedLoader = null;
    }

    /** A font whose '5' is a 2 x 2 block at the pen (ascent 2); other characters are empty. */
    private static ClippedBlitter digitFont() {
        ByteArrayOutputStream group = new ByteArrayOutputStream();
        group.writeBytes(new byte[] {1, 0, 0, 2, 0, 2, 1, (byte) 0xff, (byte) 0xff, (byte) 0xff});
        // Each of the 256 characters gets an 8-byte header and then size * size pixels of palette
        // index 1. Only '5' has size 2, so every other glyph draws nothing.
        for (int code = 0; code < 256; ++code) {
            int size = code == '5' ? 2 : 0;
            group.writeBytes(new byte[] {0, 0, 0, 0, 0, (byte) size, 0, (byte) size});
            for (int i = 0; i < size * size; ++i) {
                group.write(1);
            }
        }
        byte[] metrics = new byte[259];
        metrics['5'] = 3;
        metrics[256] = 2;
        metrics[257] = 1;
        metrics[258] = 4;
        SpriteDecoder.decode(group.toByteArray());
        return MapSection.decode(metrics);
    }

    @Test
    public void iconDrawsTheModelOutlinedWithItsShadowAndCount() {
        int[] screen = new int[64 * 64];
        RasterBuffers.setBuffer(screen, 64, 64, null);
        RasterBuffers.setClip(5, 6, 50, 60);
        Rasterizer.updateScanlines();
        // The current centre is saved so the test can check that making the icon restores it.
        int centreX = Rasterizer.clipState.width;

        Sprite icon = ColourTag.getItemSprite(0, 5, 1, SHADOW, 2, false);
        assertEquals(36, icon.width);
        assertEquals(32, icon.height);
        // Row 16 through the box: from the left the black outline (1) then the model; from the
        // right the shadow, the outline, then the model.
        int[] row = new int[36];
        // Copies row 16, which passes through the box, so the scans below find the leftmost and
        // rightmost non-zero pixels.
        System.arraycopy(icon.pixels, 16 * 36, row, 0, 36);
        int left = 0;
        while (row[left] == 0) {
            ++left;
        }
        int right = 35;
        while (row[right] == 0) {
            --right;
        }
        // The outline is drawn with the value 1 and not 0, because 0 counts as transparent in
        // these scans and in the pixel 18 check.
        assertEquals(1, row[left]);
        assertNotEquals(0, row[left + 1] & 0xffffff);
        assertNotEquals(1, row[left + 1]);
        assertEquals(SHADOW, row[right]);
        assertEquals(1, row[right - 1]);
        assertNotEquals(SHADOW, row[right - 2]);
        // Pixel 18 of row 0 is above the model and right of the count, so it must stay empty.
        assertEquals(0, icon.pixels[18]);
        // The count 5 in yellow at the top left.
        assertEquals(0xffff00, icon.pixels[0]);
        assertEquals(0xffff00, icon.pixels[36 + 1]);
        // The screen being drawn is the target again, with its clip and centre.
        assertSame(screen, RasterBuffers.pixels);
        assertEquals(5, RasterBuffers.clipLeft);
        assertEquals(60, RasterBuffers.clipBottom);
        assertEquals(centreX, Rasterizer.clipState.width);

        // Mode 2 shows no count of 1.
        icon = ColourTag.getItemSprite(0, 1, 1, SHADOW, 2, false);
        // A count of 1 in mode 2 draws no digit, so the top-left pixel stays empty.
        assertEquals(0, icon.pixels[0]);
    }
}
