/*
 * Checks that ExtraFlags.lookupCached returns a loader from FrameData2.loaderCache only once its
 * header task and every pending range task are done, and that it then drops both. The loader is
 * allocated through sun.misc.Unsafe without running any constructor, and given two FutureTasks
 * that the test runs by hand in order.
 */
package app.scene;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.FutureTask;
import org.junit.After;
import org.junit.Test;

/** The skeleton of a skeletal animation is handed out only once its page has finished loading. */
public class ExtraFlagsTest {

	/**
	 * Cache key 7 << 16 | 3 = 458755: 7 in the high bits, 3 in the low 16.
	 */
	private static final int PAGE = 7 << 16 | 3;

	@After
	public void tearDown() {
		// Keeps the hand-built loader out of later tests.
		FrameData2.loaderCache.clear();
	}

	@Test
	public void skeletonIsReturnedOnlyWhenItsLoadsHaveFinished() throws Exception {
		// A loader whose header task and one range task are still to run; it is made without its
		// constructor, which would decode the page from the archives.
		Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		Object unsafe = unsafeField.get(null);
		AsyncLoader loader = (AsyncLoader) unsafe.getClass().getMethod("allocateInstance", Class.class)
				.invoke(unsafe, AsyncLoader.class);
		FutureTask<Object> header = new FutureTask<>(() -> null);
		FutureTask<Object> range = new FutureTask<>(() -> null);
		loader.loadTask = header;
		loader.pending = new ArrayList();
		loader.pending.add(range);
		FrameData2.loaderCache.put(loader, PAGE);

		// Neither task has run yet, so nothing is handed out.
		assertNull(ExtraFlags.lookupCached(PAGE));
		header.run();
		// the header is done, the range is not
		assertNull(ExtraFlags.lookupCached(PAGE));
		range.run();
		// Both tasks done: the same loader instance comes back.
		assertSame(loader, ExtraFlags.lookupCached(PAGE));
		// Once handed out, the finished tasks are cleared from the loader.
		assertNull(loader.loadTask);
		assertNull(loader.pending);
	}
}
