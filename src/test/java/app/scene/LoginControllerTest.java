/*
 * Builds NPC files in the byte layout that LoginController.lookup reads and checks the decoded
 * definition and its caching. It then checks how transform picks a variant from the value of var
 * 3. Settings.configArchive is filled with a MemoryArchive whose group holds an empty file 0, the
 * guard at 1 and the captain at 2. tearDown clears the archive, the NPC cache and var 3, since
 * each is static.
 */
package app.scene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;

/** NPC definitions read from the config archive in LoginController.lookup's layout. */
public class LoginControllerTest {

	@After
	public void tearDown() {
		Settings.configArchive = null;
		LoginController.npcCache.clear();
		BitUtil.values[3] = 0;
	}

	private static void string(ByteArrayOutputStream out, String s) {
		// Names are written as ISO-8859-1 bytes ending in a 0 byte, the terminator the reader
		// expects.
		out.writeBytes((s + "\0").getBytes(StandardCharsets.ISO_8859_1));
	}

	@Test
	public void anNpcIsReadAndItsVarPicksTheVariantOrNoneOrTheDefaultOfAMissingOne() {
		ByteArrayOutputStream guard = new ByteArrayOutputStream();
		// 1 "Guard", 2 size 2, 3 action 1 "Talk-to", 4 combat 300, 7 not on the minimap.
		guard.write(1);
		string(guard, "Guard");
		guard.writeBytes(new byte[] {2, 2, 3, 1});
		string(guard, "Talk-to");
		guard.writeBytes(new byte[] {4, 1, 0x2c, 7, 0});
		// 9: one head icon (sprite group 5, frame -1); 10: no varbit, varp 3, variants {2, -1, 4}.
		guard.writeBytes(new byte[] {9, 1, 0, 5, (byte) 0xff, (byte) 0xff});
		guard.writeBytes(new byte[] {10, (byte) 0xff, (byte) 0xff, 0, 3, 3, 0, 2, (byte) 0xff, (byte) 0xff, 0, 4});
		// 249: param 6 = 9; 0 ends.
		guard.writeBytes(new byte[] {(byte) 249, 1, 0, 0, 0, 6, 9, 0});
		ByteArrayOutputStream captain = new ByteArrayOutputStream();
		captain.write(1);
		string(captain, "Captain");
		// A lone 0 ends the captain's file right after its name.
		captain.write(0);
		Settings.configArchive = new MemoryArchive(LoginController.NPC_GROUP + 1)
				.put(LoginController.NPC_GROUP, 0, new byte[] {0}).put(LoginController.NPC_GROUP, 1, guard.toByteArray())
				.put(LoginController.NPC_GROUP, 2, captain.toByteArray());

		NpcDefinition npc = LoginController.lookup(1);
		// A second lookup must return the cached instance rather than decode the file again.
		assertSame(npc, LoginController.lookup(1));
		assertEquals(1, npc.id);
		assertEquals("Guard", npc.name);
		assertEquals(2, npc.size);
		// Action 1 fills slot 1 of five, and the other slots stay null.
		assertArrayEquals(new String[] {null, "Talk-to", null, null, null}, npc.actions);
		assertEquals(300, npc.combatLevel);
		assertEquals(false, npc.showOnMinimap);
		// visible is not written in the file, so its default of true holds.
		assertEquals(true, npc.visible);
		assertArrayEquals(new int[] {5}, npc.indices);
		assertArrayEquals(new short[] {-1}, npc.flags);
		assertEquals(9, Navigator.lookupValue(npc.entries, 6, -1));

		// The var's value picks the variant: 0 the captain, 1 none, past the list the last (4,
		// which has no file: the defaults).
		BitUtil.values[3] = 0;
		assertEquals("Captain", npc.transform().name);
		BitUtil.values[3] = 1;
		// Value 1 picks variant 1, which is -1, so there is no definition.
		assertNull(npc.transform());
		BitUtil.values[3] = 7;
		// Value 7 is past the three variants, so the last one, 4, is used. Since file 4 does not
		// exist, its definition keeps the defaults: name "null", size 1, and no transforms or
		// params.
		NpcDefinition missing = npc.transform();
		assertEquals(4, missing.id);
		assertEquals("null", missing.name);
		assertEquals(1, missing.size);
		assertNull(missing.transforms);
		assertNull(missing.entries);
	}
}
