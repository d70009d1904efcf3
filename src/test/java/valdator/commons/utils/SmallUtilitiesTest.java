/*
 * Covers small helpers: a property bundle changeable at runtime, strong passwords, per-key locks,
 * filtering an array by class, holders ordered by time, a timed wait and random ids.
 */
package valdator.commons.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

class SmallUtilitiesTest {

	@Test
	void reloadableBundleReadsReplacesAndRefusesMissing() throws Exception {
		ReloadablePropertyResourceBundle bundle = (ReloadablePropertyResourceBundle) ReloadablePropertyResourceBundle.getResourceBundle("TestBundle");
		assertEquals("initial value", bundle.getString("testProperty"));
		// The replaced value is seen by later lookups, so it is set back before the test ends.
		bundle.replaceProperty("testProperty", "changed");
		assertEquals("changed", ((ReloadablePropertyResourceBundle) ReloadablePropertyResourceBundle.getResourceBundle("TestBundle")).getString("testProperty"));
		assertThrows(MissingResourceException.class, () -> bundle.getString("unknown"));
		assertThrows(MissingResourceException.class, () -> ReloadablePropertyResourceBundle.getResourceBundle("no.such.Bundle"));
		bundle.replaceProperty("testProperty", "initial value");

		// each lookup asks the file for its last change; the handle it opens is closed again
		int open = new java.io.File("/proc/self/fd").list().length;
		// Counting entries in /proc/self/fd ties this check to Linux; the margin of 50 absorbs
		// descriptors opened elsewhere.
		for (int i = 0; i < 200; i++)
			ReloadablePropertyResourceBundle.getResourceBundle("TestBundle");
		assertTrue(new java.io.File("/proc/self/fd").list().length < open + 50);
	}

	@Test
	void strongPasswordsMixAllClasses() {
		Set<String> seen = new HashSet<>();
		for (int i = 0; i < 200; i++) {
			String pw = String.valueOf(CreatePassword.generateStrongPassword(6));
			assertEquals(6, pw.length());
			// Every 6-character password holds a lowercase letter, an uppercase letter, a digit
			// and some other character, and more than 195 of 200 must differ.
			assertTrue(pw.matches(".*[a-z].*") && pw.matches(".*[A-Z].*") && pw.matches(".*[0-9].*") && pw.matches(".*[^a-zA-Z0-9].*"), pw);
			seen.add(pw);
		}
		assertTrue(seen.size() > 195);
		assertEquals(12, CreatePassword.generateStrongPassword(12).length);
	}

	@Test
	void keyLockPoolLocksPerKey() throws Exception {
		KeyLockPool<String> pool = new KeyLockPool<>();
		pool.lock("a");
		// Starting at true means only a real false from tryLock passes the assertion.
		AtomicBoolean otherGotA = new AtomicBoolean(true);
		AtomicBoolean otherGotB = new AtomicBoolean(false);
		Thread other = new Thread(() -> {
			otherGotA.set(pool.tryLock("a"));
			otherGotB.set(pool.tryLock("b"));
			if (otherGotB.get())
				pool.unlock("b");
		});
		other.start();
		other.join();
		assertFalse(otherGotA.get());
		assertTrue(otherGotB.get());

		List<String> order = Collections.synchronizedList(new ArrayList<>());
		Thread waiter = new Thread(() -> {
			pool.lock("a");
			order.add("waiter");
			pool.unlock("a");
		});
		waiter.start();
		// The pause lets the waiter block in lock, and holder is recorded before the unlock, so
		// waiter can only come second.
		Thread.sleep(200);
		order.add("holder");
		pool.unlock("a");
		waiter.join(2000);
		assertEquals(List.of("holder", "waiter"), order);
		assertTrue(pool.tryLock("a"));
		pool.unlock("a");
	}

	@Test
	void convertArrayKeepsInstancesOfTheClass() throws Exception {
		// Only String instances survive, so the Integer and the null are dropped and the result's
		// runtime type is String[].
		Object[] out = new JavaUtil().convertArray(new Object[] { "a", 1, null, "b" }, "java.lang.String");
		assertTrue(out instanceof String[]);
		assertArrayEquals(new String[] { "a", "b" }, out);
		assertEquals(0, new JavaUtil().convertArray(null, "java.lang.Integer").length);
	}

	@Test
	void holdersWaitingAndIds() throws Exception {
		TimestampedHolder<String> older = new TimestampedHolder<>("first");
		Thread.sleep(5);
		TimestampedHolder<String> newer = new TimestampedHolder<>("second");
		List<TimestampedHolder<String>> list = new ArrayList<>(List.of(newer, older));
		// Holders sort by creation time, and the 5 ms pause makes the two times differ.
		Collections.sort(list);
		assertEquals(List.of(older, newer), list);

		long start = System.currentTimeMillis();
		new WaitThread(300).doWait();
		long took = System.currentTimeMillis() - start;
		assertTrue(took >= 290 && took < 2000, "took " + took);

		Set<String> ids = new HashSet<>();
		for (int i = 0; i < 1000; i++) {
			String id = RandomIdGenerator.createId();
			// Ids use only the 32 symbols 0-9 and a-v, at most 26 of them, and 1000 ids in a row
			// are all distinct.
			assertTrue(id.matches("[0-9a-v]{1,26}"), id);
			ids.add(id);
		}
		assertEquals(1000, ids.size());
	}
}
