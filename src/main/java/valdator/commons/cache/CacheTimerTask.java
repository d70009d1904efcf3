/*
 * Runs on the shared cache timer and expires old entries in every registered cache. Each tick
 * visits the registry, skips suspended caches and those whose purge interval has not passed, and
 * for the rest collects expired keys, asks the remove callback about each one and deletes the
 * approved keys under the cache's lock. Caches that end up empty and idle for longer than their
 * entry lifetime are invalidated only after the registry walk has finished.
 */
package valdator.commons.cache;

import valdator.commons.logging.Log;
import valdator.commons.utils.AccessOrderHashEntry;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.TimerTask;

public class CacheTimerTask extends TimerTask
{
    public void run()
    {
        try
        {
            Enumeration caches = GenericCache.cacheInstances.elements();
            long currentTime = System.currentTimeMillis();
            List<GenericCache> removeCaches = new ArrayList<GenericCache>();
            while (caches.hasMoreElements())
            {
                GenericCache gc = (GenericCache) caches.nextElement();
                if (gc != null && !gc.suspended)
                {
                    // This is the time since the cache was last checked, not since it was last
                    // used; with the default 5000 ms interval and a 1000 ms tick, a cache is
                    // checked roughly every five to six seconds.
                    long lastAccess = currentTime - gc.lastCheckIntervalTime;
                    if (lastAccess > gc.purgeCacheInterval)
                    {
                        // The check time is stamped before the check runs, so a check that throws
                        // still waits a full interval before it is retried.
                        gc.lastCheckIntervalTime = currentTime;
                        try
                        {
                            checkCache(currentTime, gc, removeCaches);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }

            for (GenericCache gc : removeCaches)
            {
                synchronized (gc.synchronizer)
                {
                    gc.invalidateCache();
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    private void checkCache(long currentTime, GenericCache gc, List<GenericCache> removeCaches)
            throws Exception
    {

        // The walk stops at the first entry still within its lifetime, so it relies on this
        // enumeration yielding the oldest entries first.
        Enumeration entries = gc.accessOrderHash.entriesReversed();
        List<Object> al = new ArrayList<Object>();
        while (entries.hasMoreElements())
        {
            AccessOrderHashEntry entry = (AccessOrderHashEntry) entries
                    .nextElement();
            if (currentTime - entry.getTimeStamp() > gc.cacheEntryLifeTime)
            {
                try
                {
                    // With no callback, every expired entry is removed; a callback that returns
                    // false or throws keeps its entry.
                    if (gc.cacheRemoveCallback == null
                            || gc.cacheRemoveCallback.removeFromCacheCallback(
                            entry.getKey(), entry.getStoredObject(), true,
                            false))
                    {
                        al.add(entry.getKey());
                    }
                }
                catch (Exception e)
                {
                    Log.warning(e);
                }
            }
            else
            {
                break;
            }
        }

        // Keys are gathered without the lock, so the callbacks run unlocked; only the deletions
        // and the emptiness test hold it.
        synchronized (gc.synchronizer)
        {
            int size = al.size();
            for (int i = 0; i < size; i++)
            {
                gc.accessOrderHash.remove(al.get(i));
            }
            // check if this cache should be removed
            if (currentTime - gc.lastAccessTime > gc.cacheEntryLifeTime
                    && gc.accessOrderHash.size() == 0)
            {
                removeCaches.add(gc);
            }
        }
    }
}
