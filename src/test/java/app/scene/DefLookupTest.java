/*
 * Builds item definitions as byte records in a MemoryArchive set as Settings.configArchive, one
 * file per item in DefLookup.GROUP, and reads them through DefLookup.getItemDef. Each record is a
 * run of opcode bytes with their operands; strings end in a zero byte and the record ends with a 0
 * byte. The first test follows a stack variant to a recoloured model loaded from a second archive.
 * The second reads plain, signed and param fields, and the defaults of an item with no record. The
 * model caches are static, so they are cleared before and after each test along with the archives.
 */
package app.scene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Item definitions read from the config archive in DefLookup's layout, as ItemDef's own code uses them. */
public class DefLookupTest {

	/** The stand-in's box model colour (packed HSL) and the colour item 2 paints it. */
	private static final int BOX = 5 << 10 | 3 << 7 | 50, GOLD = 8 << 10 | 6 << 7 | 90;

	@Before
	public void setUp() {
		ItemDef.smallModelCache.clear();
		ItemDef.litModelCache.clear();
	}

	@After
	public void tearDown() {
		Settings.configArchive = null;
		ItemDef.modelArchive = null;
		ItemDef.smallModelCache.clear();
		ItemDef.litModelCache.clear();
	}

	private static void string(ByteArrayOutputStream out, String s) {
		// Strings are written as ISO-8859-1 with a zero terminator, one byte per character.
		out.writeBytes((s + "\0").getBytes(StandardCharsets.ISO_8859_1));
	}

	@Test
	public void aStackPicksItsVariantWhoseRecolouredModelLoadsFromTheModelArchive() {
		// Item 1: model 100, "Coin", stack slot 0 = item 2 from a count of 5.
		ByteArrayOutputStream coin = new ByteArrayOutputStream();
		coin.writeBytes(new byte[] {1, 0, 100, 2});
		string(coin, "Coin");
		coin.writeBytes(new byte[] {30, 0, 0, 2, 0, 5, 0});
		// Item 2: model 100, "Coins", one recolour BOX -> GOLD.
		ByteArrayOutputStream coins = new ByteArrayOutputStream();
		coins.writeBytes(new byte[] {1, 0, 100, 2});
		string(coins, "Coins");
		coins.writeBytes(new byte[] {3, 1, (byte) (BOX >> 8), (byte) BOX, (byte) (GOLD >> 8), (byte) GOLD, 0});
		// Each archive's size is one past the largest group it uses; file 0 holds only the end
		// byte.
		Settings.configArchive = new MemoryArchive(DefLookup.GROUP + 1)
				.put(DefLookup.GROUP, 0, new byte[] {0}).put(DefLookup.GROUP, 1, coin.toByteArray())
				.put(DefLookup.GROUP, 2, coins.toByteArray());
		ItemDef.modelArchive = new MemoryArchive(101).put(100, 0, stubs.MapData.box(48, 128, BOX));

		ItemDef item = DefLookup.getItemDef(1);
		// A second lookup returns the same object, so definitions are cached.
		assertSame(item, DefLookup.getItemDef(1));
		// A count of 4 is below the 5 the stack slot needs, so the item itself is used.
		assertSame(item, item.resolveStackVariant(4));
		assertEquals("Coins", item.resolveStackVariant(5).name);
		assertEquals(BOX, item.buildModel(4).faceColor[0]);
		Model stack = item.buildModel(7);
		// The box model has 12 faces; face 11 shows the variant's recolour, while count 4 keeps
		// BOX.
		assertEquals(12, stack.faceColor.length);
		assertEquals(GOLD, stack.faceColor[11]);
		// Each item has its own lit model (the lit-model cache is keyed by the item's id).
		assertNotSame(item.buildLitModel(1), DefLookup.getItemDef(2).buildLitModel(1));
	}

	@Test
	public void fieldsSignedValuesAndParamsAreReadAndAMissingItemHasTheDefaults() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// 5: price 70000; 17: ground option 2 "Pick"; 18: inventory option 0 "Eat".
		out.writeBytes(new byte[] {5, 0, 1, 0x11, 0x70, 17, 2});
		string(out, "Pick");
		out.writeBytes(new byte[] {18, 0});
		string(out, "Eat");
		// 20: equipSlot 3; 22: tertiarySlot -1 (it stays none); 24: attackDelay -2; 23: stackable;
		// 25: restricted; 40: scaleX 64.
		out.writeBytes(new byte[] {20, 0, 3, 22, (byte) 0xff, (byte) 0xff, 24, (byte) 0xff, (byte) 0xfe, 23, 1, 25, 1, 40, 0, 64});
		// 249: two params: 7 = "Sharp" (a string), 8 = 300 (a two-byte smart).
		out.writeBytes(new byte[] {(byte) 249, 2, 1, 0, 0, 7});
		string(out, "Sharp");
		out.writeBytes(new byte[] {0, 0, 0, 8, (byte) 0x81, 0x2c, 0});
		Settings.configArchive = new MemoryArchive(DefLookup.GROUP + 1).put(DefLookup.GROUP, 0, out.toByteArray());

		ItemDef item = DefLookup.getItemDef(0);
		assertEquals(70000, item.price);
		assertArrayEquals(new String[] {null, null, "Pick", null, null}, item.groundOptions);
		// Drop fills inventory slot 4 by default, next to the Eat that was read.
		assertArrayEquals(new String[] {"Eat", null, null, null, "Drop"}, item.inventoryOptions);
		assertEquals(3, item.equipSlot);
		assertEquals(-1, item.tertiarySlot);
		assertEquals(-2, item.attackDelay);
		assertEquals(1, item.stackable);
		assertEquals(true, item.restricted);
		assertEquals(64, item.scaleX);
		// scaleY was never in the record and keeps its default of 128.
		assertEquals(128, item.scaleY);
		assertEquals("Sharp", ((ObjectNode) item.transformConfig.get(7)).value);
		assertEquals(300, Navigator.lookupValue(item.transformConfig, 8, -1));

		// Group has no file 5, so the lookup yields a definition with every default.
		ItemDef missing = DefLookup.getItemDef(5);
		assertEquals("null", missing.name);
		assertEquals(2000, missing.price);
		assertArrayEquals(new String[] {null, null, "Take", null, null}, missing.groundOptions);
		assertNull(missing.stackIds);
		assertNull(missing.transformConfig);
		// Without stack ids, any count resolves to the item itself.
		assertSame(missing, missing.resolveStackVariant(1000));
	}
}
