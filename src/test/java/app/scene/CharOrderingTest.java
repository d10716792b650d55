/*
 * Sorts strings through script op 4107 and checks the order. The op compares letters folded from
 * case and accents, breaks ties by per-language weights, and under REVERSED reads accent ties from
 * the end. The compare helper pushes both strings on the script's string stack, runs the op and
 * reads the single int it leaves, and sorted uses that as a List comparator. Each test swaps the
 * shared Tables.fonts language, and tearDown restores it.
 */
package app.scene;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;

/** Names sorted by script op 4107, the comparison by folded letters and language weights. */
public class CharOrderingTest {

	private final RegionType language = Tables.fonts;

	@After
	public void tearDown() {
		Tables.fonts = language;
	}

	/** Op 4107 on two strings: -1, 0 or 1. */
	private static int compare(String left, String right) {
		// Both stack pointers are reset, WidgetCache.stackPointer for ints and ViewState.cameraX
		// for strings, so each call starts on empty stacks.
		WidgetCache.stackPointer = 0;
		ViewState.cameraX = 0;
		SceneLoader.labelTable[ViewState.cameraX++] = left;
		SceneLoader.labelTable[ViewState.cameraX++] = right;
		// The op consumes both strings, returns 1 and leaves exactly one int at index 0.
		assertEquals(1, ScriptOpcodes2.executeOp(4107));
		assertEquals(1, WidgetCache.stackPointer);
		return SceneLoader.indexBuffer[0];
	}

	private static List<String> sorted(String... names) {
		List<String> list = new ArrayList<>(Arrays.asList(names));
		list.sort(CharOrderingTest::compare);
		return list;
	}

	/**
	 * Dictionary order: accents and case do not part letters (E, É and e sort as one), the
	 * ligature Æ reads as "AE", digits come before letters and a letter outside the charset after
	 * them.
	 */
	@Test
	public void namesSortInDictionaryOrder() {
		Tables.fonts = RegionType.DEFAULT;
		assertEquals(Arrays.asList("7up", "adam", "Æble", "Af", "Ed", "Émile", "eve", "Zack", "zoe", "\u03a9mega"),
				sorted("zoe", "\u03a9mega", "Émile", "Af", "eve", "Zack", "Ed", "7up", "Æble", "adam"));
	}

	/**
	 * Names equal but for their accents: English order settles them by the first accent from the
	 * start, French (REVERSED) by the first from the end; equal names compare 0.
	 */
	@Test
	public void accentTiesGoFromTheStartOrFromTheEnd() {
		Tables.fonts = RegionType.DEFAULT;
		assertEquals(Arrays.asList("cote", "coté", "côte", "côté"), sorted("côté", "côte", "coté", "cote"));
		Tables.fonts = RegionType.REVERSED;
		assertEquals(Arrays.asList("cote", "côte", "coté", "côté"), sorted("côté", "côte", "coté", "cote"));
		// Identical strings compare 0 under REVERSED as well.
		assertEquals(0, compare("côte", "côte"));
	}

	/** Weights: a lower case letter before its capital, an accented letter after both. */
	@Test
	public void weightsPutLowerCaseFirstThenAccents() {
		for (RegionType language : RegionType.regions) {
			// Only the sign of each weight difference is checked, so the assertions hold for every
			// region's weight table.
			assertEquals(-1, Integer.signum(CharOrdering.weight('e', language) - CharOrdering.weight('E', language)));
			assertEquals(-1, Integer.signum(CharOrdering.weight('E', language) - CharOrdering.weight('é', language)));
			assertEquals(-1, Integer.signum(CharOrdering.weight('é', language) - CharOrdering.weight('f', language)));
		}
		assertEquals('e', CharFolding.fold('ê', RegionType.DEFAULT));
		assertEquals('C', CharFolding.fold('Ç', RegionType.REVERSED));
	}
}
