/*
 * Tests GenericCache through its static registry: named instances from getInstance, timer expiry
 * with the callback's veto, size eviction in access order, two-step extended keys and the dropping
 * of idle empty caches. Timer tests use short timings and poll with waitFor instead of fixed
 * sleeps.
 */
package valdator.commons.cache;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.junit.jupiter.api.Test;

class GenericCacheTest {

	/** Records every call and answers with a fixed value. */
	static class RecordingCallback implements CacheRemoveCallback {
		/**
		 * Synchronized because the cache timer calls the callback on its own thread while the test
		 * reads the list.
		 */
		final List<String> calls = Collections.synchronizedList(new ArrayList<>());
		final boolean answer;

		RecordingCallback(boolean answer) {
			this.answer = answer;
		}

		public boolean removeFromCacheCallback(Object key, Object object, boolean byTimer, boolean bySize) {
			calls.add(key + "=" + object + (byTimer ? " byTimer" : "") + (bySize ? " bySize" : ""));
			return answer;
		}
	}

	static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Gives up after 8 s without failing; the assertion after each call reports the failure.
		long end = System.currentTimeMillis() + 8000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			Thread.sleep(50);
	}

	static List<Object> keysOldestFirst(GenericCache gc) {
		List<Object> keys = new ArrayList<>();
		// The enumeration yields AccessOrderHashEntry nodes, oldest access first, which the size
		// test relies on.
		Enumeration entries = gc.getCacheEntries();
		while (entries.hasMoreElements())
			keys.add(((valdator.commons.utils.AccessOrderHashEntry) entries.nextElement()).getKey());
		return keys;
	}

	@Test
	void invalidateAllCachesTakesAnyKey() {
		GenericCache.getInstance(Integer.valueOf(7), 10, 1000, 60000);
		GenericCache.getInstance("named", 10, 1000, 60000);
		GenericCache.invalidateAllCaches();
		// Asked with 0 as the first number, getInstance only looks up. Null therefore means
		// invalidateAllCaches removed the cache, whatever type its key has.
		assertNull(GenericCache.getInstance(Integer.valueOf(7), 0, 0, 0));
		assertNull(GenericCache.getInstance("named", 0, 0, 0));
	}

	@Test
	void expiredEntriesAreRemovedByTheTimer() throws Exception {
		GenericCache gc = GenericCache.getInstance("expire", 100, 10, 300);
		RecordingCallback callback = new RecordingCallback(true);
		gc.setCacheRemoveCallback(callback);
		gc.put("a", "1");
		gc.put("b", "2");
		assertEquals("1", gc.get("a"));

		waitFor(() -> gc.size() == 0);
		assertEquals(0, gc.size());
		// The order is not checked, only that each expired entry was reported as a timer removal.
		assertTrue(callback.calls.containsAll(List.of("b=2 byTimer", "a=1 byTimer")), callback.calls.toString());
	}

	@Test
	void callbackAnsweringFalseKeepsExpiredEntry() throws Exception {
		GenericCache gc = GenericCache.getInstance("keep", 100, 10, 200);
		RecordingCallback callback = new RecordingCallback(false);
		gc.setCacheRemoveCallback(callback);
		gc.put("a", "1");

		// With the veto, the timer keeps finding the entry expired and asks again, so a second
		// call shows the entry survived a whole round.
		waitFor(() -> callback.calls.size() >= 2);
		assertTrue(callback.calls.size() >= 2);
		assertTrue(gc.contains("a"));
		// A cache that still holds an entry stays in the registry, so getInstance hands back the
		// same object.
		assertSame(gc, GenericCache.getInstance("keep", 100, 10, 200));
	}

	@Test
	void leastRecentlyUsedEntryIsEvictedPastMaxItems() {
		GenericCache gc = GenericCache.getInstance("size", 2, 100000, 100000);
		RecordingCallback callback = new RecordingCallback(true);
		gc.setCacheRemoveCallback(callback);
		gc.put("a", "1");
		gc.put("b", "2");
		gc.put("c", "3");
		// With a limit of 2 the test still expects all three entries; only the put of d below
		// evicts one, leaving three again.
		assertEquals(List.of("a", "b", "c"), keysOldestFirst(gc));

		// a read moves "a" to the front, so "b" is now the oldest
		assertEquals("1", gc.get("a"));
		assertEquals(List.of("b", "c", "a"), keysOldestFirst(gc));

		gc.put("d", "4");
		// "b" is the oldest, so it goes, and the callback sees it as a size removal only.
		assertEquals(List.of("b=2 bySize"), callback.calls);
		assertEquals(List.of("c", "a", "d"), keysOldestFirst(gc));
		assertNull(gc.get("b"));

		// putting a known key replaces it without eviction
		gc.put("c", "5");
		// "c" moves to the newest end and the callback count stays at one.
		assertEquals(List.of("a", "d", "c"), keysOldestFirst(gc));
		assertEquals(1, callback.calls.size());
	}

	@Test
	void extendedKeyLooksUpInTwoSteps() {
		GenericCache gc = GenericCache.getInstance("extended", 100, 100000, 100000);
		// Stores user -> user#42 and user#42 -> profile; getWithExtendedKey follows both steps.
		gc.putWithExtendedKey("user", "user#42", "profile");
		assertEquals("profile", gc.getWithExtendedKey("user"));
		assertEquals("user#42", gc.get("user"));
		gc.remove("user#42");
		// Removing the second step breaks the chain, so the lookup gives null rather than the
		// intermediate key.
		assertNull(gc.getWithExtendedKey("user"));
		assertNull(gc.getWithExtendedKey("nobody"));
	}

	@Test
	void emptyIdleCacheIsRemovedFromRegistry() throws Exception {
		GenericCache gc = GenericCache.getInstance("idle", 100, 10, 200);
		assertNull(GenericCache.getInstance("unknown", 0, 10, 200));
		// The statistic lists each registered cache with its size, here the new empty one.
		assertTrue(GenericCache.getCacheStatistic(false).contains("idle: 0"));

		waitFor(() -> !GenericCache.cacheInstances.containsKey("idle"));
		assertFalse(GenericCache.cacheInstances.containsKey("idle"));
		// Once the idle empty cache has left the registry, getInstance with real sizes creates a
		// new one.
		assertNotSame(gc, GenericCache.getInstance("idle", 100, 10, 200));
	}
}
