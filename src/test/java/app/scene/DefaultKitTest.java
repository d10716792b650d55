/*
 * Checks that an appearance set up with no body kits picks, for each body part, the first identity
 * kit that is neither for the other gender nor hidden. The four kit definitions come from an
 * in-memory archive read by SharedResources.init. The statics this test replaces are saved when
 * JUnit builds the instance and are put back after each test.
 */
package app.scene;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/**
 * A new appearance without body kits (ModelData.init with null slots) gets the default kits of
 * the identity-kit definitions the config archive holds (group 3), as SharedResources.init loads it.
 */
public class DefaultKitTest {

	/**
	 * Captured before the test body runs, so tearDown can restore these globals whatever
	 * SharedResources.init leaves in them.
	 */
	private final Archive config = ModelData2.vertexCache;
	private final Archive models = ModelData2.indexCache;
	private final int count = Constants.fileCount;

	@After
	public void tearDown() {
		ModelData2.vertexCache = config;
		ModelData2.indexCache = models;
		Constants.fileCount = count;
		// Kits decoded from the in-memory archive would otherwise stay cached for later tests.
		ModelData2.objectCache.clear();
	}

	@Test
	public void aNewAppearanceWearsTheFirstShownKitOfEachPart() {
		// Kits: 0 a hair of the other gender (body part 7), 1 a hidden hair (opcode 3), 2 a hair,
		// 3 a jaw (part 1).
		MemoryArchive archive = new MemoryArchive(4)
				.put(3, 0, new byte[] {1, 7, 0})
				.put(3, 1, new byte[] {1, 0, 3, 0})
				.put(3, 2, new byte[] {1, 0, 0})
				.put(3, 3, new byte[] {1, 1, 0});
		// Cleared first so kits cached by an earlier test are not used in place of the four put
		// above.
		ModelData2.objectCache.clear();
		SharedResources.init(archive, null);

		ModelData appearance = new ModelData();
		// Both leading arguments null is the no-kits case that makes init choose the default kits.
		appearance.init(null, null, new int[5], 0, -1);
		// hair in slot 0 (part 0, the first kit of it not hidden: 2), jaw in slot 1 (kit 3); kits
		// are stored offset by 256
		assertEquals(256 + 2, appearance.groupIds[ModelData.slotIds[0]]);
		// Kit 3 is the only jaw, stored as 256 + 3 = 259.
		assertEquals(256 + 3, appearance.groupIds[ModelData.slotIds[1]]);
	}
}
