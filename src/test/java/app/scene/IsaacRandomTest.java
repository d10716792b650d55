/*
 * Seeds IsaacRandom with an empty key and checks three words of its second block of output against
 * known values.
 */
package app.scene;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IsaacRandomTest {

	/**
	 * With an all-zero seed, the block after the one made at seeding starts with the published
	 * reference vector's words f650e4c8, e448e96d, 98db2fb4. The client hands the words out from
	 * the top of a block down, so they are the last three draws of the second block.
	 */
	@Test
	public void zeroSeedMatchesReferenceVector() {
		IsaacRandom random = new IsaacRandom(new int[0]);
		// 512 draws cover two blocks of 256. Since words come out from the top of a block down,
		// indices 511, 510 and 509 are the first three words of the second block.
		int[] draws = new int[512];
		for (int i = 0; i < draws.length; i++) {
			draws[i] = random.nextValue();
		}
		assertEquals(0xf650e4c8, draws[511]);
		assertEquals(0xe448e96d, draws[510]);
		assertEquals(0x98db2fb4, draws[509]);
	}
}
