/*
 * Loads the world list over HTTP from a local WorldListServer holding four worlds, then checks the
 * parsed SortItem entries in SizeTables.layers and the script ops and sorts that read them. Each
 * world property gives id, flags, host, activity, location and population, in the order the
 * asserts read them back. DataLoader.loadData is polled because an HttpRequestHandler worker
 * fetches in the background; stop marks the worker stopped and wakes it. SortItem.sortKey and
 * sortDirection set the order the list takes after loading.
 */
package app.scene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.WorldListServer;

/** The world list: fetched over HTTP from the stand-in, parsed and sorted by the sort keys. */
public class DataLoaderTest {

	private WorldListServer server;

	@Before
	public void serve() throws IOException {
		Properties settings = new Properties();
		settings.setProperty("host", "127.0.0.1");
		// Port 0 lets the server pick a free port, read back through port().
		settings.setProperty("http.port", "0");
		settings.setProperty("world.1", "301,0,one.example,-,0,120");
		settings.setProperty("world.2", "302,1,two.example,Trade,1,-1");
		settings.setProperty("world.3", "303,1,three.example,-,2,1990");
		settings.setProperty("world.4", "304,0,four.example,Games,2,120");
		server = WorldListServer.start(settings);
		Fonts.worker = new HttpRequestHandler(true);
		game.TileFlag.tag = "http://127.0.0.1:" + server.port() + "/worldlist.ws";
		SharedFontHolder.sharedFont = null;
	}

	@After
	public void stop() {
		server.close();
		Fonts.worker.stopped = true;
		synchronized (Fonts.worker) {
			Fonts.worker.notify();
		}
		Fonts.worker = null;
	}

	private static int[] ids() {
		int[] ids = new int[SortItem.count];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = SizeTables.layers[i].id;
		}
		return ids;
	}

	private static void load() throws InterruptedException {
		// Up to 200 polls 10 ms apart, about two seconds before giving up.
		for (int i = 0; i < 200; i++) {
			if (DataLoader.loadData()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("world list not loaded");
	}

	@Test
	public void worldListIsParsedAndSortedByTheSortKeys() throws InterruptedException {
		// Direction 0 is descending and 1 ascending. Population descending (an off world, -1,
		// comes last either way), then location ascending, then id descending.
		SortItem.sortKey = new int[] { 1, 2, 0, 3 };
		SortItem.sortDirection = new int[] { 0, 1, 0, 0 };
		load();
		assertEquals(4, SortItem.count);
		// Population 1990 comes first, then the two worlds at 120 split by location (0 before 2,
		// so 301 then 304), then 302, off at -1, last.
		assertArrayEquals(new int[] { 303, 301, 304, 302 }, ids());
		SortItem off = SizeTables.layers[3];
		assertEquals(1, off.flags);
		assertEquals("two.example", off.name);
		assertEquals("Trade", off.label);
		assertEquals(1, off.type);
		assertEquals(-1, off.value);
		assertEquals(1, off.order);
		assertTrue(off.isSelected());
		assertFalse(SizeTables.layers[1].isSelected());
	}

	@Test
	public void scriptOpsHandOnTheLoadedWorldsFields() throws InterruptedException {
		SortItem.sortKey = new int[] { 0, 1, 2, 3 };
		SortItem.sortDirection = new int[] { 1, 1, 1, 1 };
		load();
		WidgetCache.stackPointer = 0;
		ViewState.cameraX = 0;
		// The index is pushed on the int stack, with both stacks starting empty.
		SceneLoader.indexBuffer[WidgetCache.stackPointer++] = 1;
		// Op 6511: the world at index 1 (302 in id order): id, location, host, population, flags, activity.
		assertEquals(1, DecodeTask.executeOp(6511));
		assertEquals(4, WidgetCache.stackPointer);
		// The ints are id 302, location 1, population -1 and flags 1; the strings are the host and
		// the activity.
		assertArrayEquals(new int[] { 302, 1, -1, 1 }, java.util.Arrays.copyOf(SceneLoader.indexBuffer, 4));
		assertEquals("two.example", SceneLoader.labelTable[0]);
		assertEquals("Trade", SceneLoader.labelTable[1]);
		// Op 6506 finds a world by id: 303, location 2, population 1990.
		WidgetCache.stackPointer = 0;
		ViewState.cameraX = 0;
		SceneLoader.indexBuffer[WidgetCache.stackPointer++] = 303;
		assertEquals(1, DecodeTask.executeOp(6506));
		assertArrayEquals(new int[] { 303, 2, 1990, 1 }, java.util.Arrays.copyOf(SceneLoader.indexBuffer, 4));
	}

	@Test
	public void scriptSortPutsOffWorldsAfterTheFullOnes() throws InterruptedException {
		load();
		// Script op 6507's sort: population ascending (column 1), ties by world id (column 0).
		PriorityLevel.quickSort(0, SortItem.count - 1, 1, false, 0, false);
		assertArrayEquals(new int[] { 301, 304, 303, 302 }, ids());
	}

	@Test
	public void choosingASortColumnMakesItTheFirstKey() throws InterruptedException {
		SortItem.sortKey = new int[] { 0, 1, 2, 3 };
		SortItem.sortDirection = new int[] { 1, 1, 1, 1 };
		load();
		assertArrayEquals(new int[] { 301, 302, 303, 304 }, ids());
		// Location descending first; within location 2, the old first key (id) still decides.
		FlagBits.sortBy(2, 0);
		// The chosen column moves to the front and the rest keep their order, so {0,1,2,3} becomes
		// {2,0,1,3}.
		assertArrayEquals(new int[] { 2, 0, 1, 3 }, SortItem.sortKey);
		// 303 and 304 share location 2 and stay ascending by id, the old first key.
		assertArrayEquals(new int[] { 303, 304, 302, 301 }, ids());
	}
}
