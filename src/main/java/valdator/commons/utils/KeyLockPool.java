/*
 * Hands out one reentrant lock per key, creating it on first use and removing it from the map when
 * no thread holds it or waits for it. The count covers holders and waiters and is raised under the
 * map monitor before blocking, so a waiting thread keeps the entry alive. Each successful lock or
 * tryLock needs exactly one unlock with the same key.
 */
package valdator.commons.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class KeyLockPool<T> {

	private static class CountLock {
		private int count = 0;
		private Lock lock = new ReentrantLock();
	}

	private Map<T, CountLock> locks = new HashMap<T, CountLock>();

	public void lock(T key) {
		CountLock lock;
		synchronized (locks) {
			lock = locks.get(key);
			if (lock == null) {
				lock = new CountLock();
				locks.put(key, lock);
			}
			++lock.count;
		}
		// Blocking happens outside the map monitor, so other keys stay usable meanwhile.
		lock.lock.lock();
	}

	public boolean tryLock(T key) {
		synchronized (locks) {
			CountLock lock = locks.get(key);
			if (lock == null) {
				lock = new CountLock();
				locks.put(key, lock);
			}
			// tryLock never blocks, so it can run inside the monitor; on failure the count is left
			// unchanged.
			if (lock.lock.tryLock()) {
				++lock.count;
				return true;
			} else {
				return false;
			}
		}

	}

	public void unlock(T key) {
		synchronized (locks) {
			CountLock lock = locks.get(key);
			// The entry is removed at zero before unlocking, so a later caller creates a fresh
			// lock.
			if (--lock.count == 0)
				locks.remove(key);
			lock.lock.unlock();
		}
	}
}
