/*
 * Keeps named in-memory caches in a static registry, each backed by an access-ordered table with
 * an item limit, an entry lifetime and a purge interval. getInstance creates or reuses a cache by
 * key, and the first cache built starts one daemon timer that runs a CacheTimerTask every second
 * for all caches. Reads and writes lock each cache's synchronizer, which the timer task also takes
 * when it deletes entries, while registry changes go through static synchronized methods. An
 * optional remove callback can approve or veto removals, and doLog turns on a file log.
 */
package valdator.commons.cache;

import valdator.commons.utils.AccessOrderHashtable;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;

public final class GenericCache
{
    /**
     * Registry of live caches by cache key; the timer task walks it and invalidateCache removes
     * from it.
     */
    static Hashtable cacheInstances = new Hashtable();

    AccessOrderHashtable accessOrderHash;

    /**
     * Defaults for the one-argument getInstance, together with the two below: 1000 items, a check
     * every 5000 ms and a 600000 ms (ten minute) entry lifetime.
     */
    private static int MAX_ITEMS = 1000;

    private static int PURGE_CACHE_INTERVAL = 5000;

    private static int CACHE_ENTRY_LIFE_TIME = 10 * 60 * 1000;

    /**
     * Set by suspendCache; while it is true the timer task skips this cache, so nothing in it
     * expires and the cache is never dropped from the registry.
     */
    boolean suspended = false;

    /**
     * Lock that guards accessOrderHash, shared by the accessors here and by CacheTimerTask.
     */
    Object synchronizer = new Object();

    /**
     * Caches built minus caches invalidated; its value is only written into log lines.
     */
    static long instanceCounter = 0;

    static Timer cacheTimer = null;

    private final Object cacheKey;

    CacheRemoveCallback cacheRemoveCallback = null;

    public static boolean doLog = false;

    /**
     * Refreshed by getInstance and reSetTimings; the timer drops an empty cache only once this is
     * older than the entry lifetime.
     */
    long lastAccessTime;

    /**
     * When the timer last checked this cache, compared against purgeCacheInterval.
     */
    long lastCheckIntervalTime;

    long cacheEntryLifeTime;

    long purgeCacheInterval;

    static CacheTimerTask cacheTimerTask = null;

    static Object syncTimerTask = new Object();

    private GenericCache(Object cacheKey, int maxItems,
                         int purgeCacheInterval, long cacheEntryLifeTime)
    {
        // The timer is created once under syncTimerTask as a daemon thread, so it does not keep
        // the JVM alive; it first fires after 1000 ms and then every 1000 ms.
        synchronized (syncTimerTask)
        {
            if (cacheTimerTask == null)
            {
                cacheTimerTask = new CacheTimerTask();
                cacheTimer = new Timer(true);
                cacheTimer.schedule(cacheTimerTask, 1000, 1000);
            }
        }

        logGC("Starting cache: ", cacheKey);
        accessOrderHash = new AccessOrderHashtable(maxItems);
        lastAccessTime = System.currentTimeMillis();
        // Starting the check clock now delays the first expiry check by one full purge interval.
        lastCheckIntervalTime = lastAccessTime;
        this.cacheKey = cacheKey;
        this.cacheEntryLifeTime = cacheEntryLifeTime;
        this.purgeCacheInterval = purgeCacheInterval;
        instanceCounter++;
    }

    public void setMaxItems(int maxItems)
    {
        accessOrderHash.setMaxItems(maxItems);
    }

    /**
     * Counts caches and entries, and with withSerialize also Java-serializes each enumerated entry
     * to total its bytes; an entry that fails to serialize is printed and adds nothing. With two
     * caches holding 3 and 12 entries and no serializing, the result begins "TotalAmount: 2, 15,
     * bytes: 0".
     */
    public static String getCacheStatistic(boolean withSerialize)
    {
        StringBuffer sRet = new StringBuffer();
        long cacheAmount = 0;
        long totalAmount = 0;
        long totalBytes = 0;

        Enumeration enu = cacheInstances.elements();
        while (enu.hasMoreElements())
        {
            cacheAmount++;
            long bytes = 0;
            GenericCache gc = (GenericCache) enu.nextElement();
            Enumeration enu2 = gc.getCacheEntries();
            long entryAmount = 0;
            while (enu2.hasMoreElements())
            {
                entryAmount++;
                totalAmount++;
                Object o = enu2.nextElement();
                if (withSerialize)
                {
                    try
                    {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        ObjectOutputStream oos = new ObjectOutputStream(baos);
                        oos.writeObject(o);
                        oos.flush();

                        totalBytes += baos.toByteArray().length;
                        bytes += baos.toByteArray().length;

                        baos.close();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace(System.err);
                    }
                }
            }
            sRet.append("" + gc.getCacheKey() + ": " + entryAmount + ", bytes: " + bytes
                    + "\n");
        }

        return "TotalAmount: " + cacheAmount + ", " + totalAmount + ", bytes: "
                + totalBytes + "\n" + sRet.toString();
    }

    public Object getCacheKey()
    {
        return this.cacheKey;
    }

    /**
     * Applies new limits and marks the cache as used now; the check clock is left alone, so the
     * new interval counts from the last check.
     */
    public void reSetTimings(int maxItems, int purgeCacheInterval,
                             long cacheEntryLifeTime)
    {
        this.lastAccessTime = System.currentTimeMillis();
        setMaxItems(maxItems);
        this.cacheEntryLifeTime = cacheEntryLifeTime;
        this.purgeCacheInterval = purgeCacheInterval;
    }

    /**
     * When doLog is true, appends one line to GenericCache.log in the working directory, opening
     * and closing the file on each call and ignoring any I/O error.
     */
    public synchronized static void logGC(String msg, Object cacheKey)
    {
        if (doLog)
        {
            try
            {
                RandomAccessFile raf = new RandomAccessFile("GenericCache.log", "rw");
                raf.seek(raf.length());
                raf.write(("CacheLog [" + new Date() + "]: (" + (cacheKey == null ? "" : cacheKey)
                        + ") " + msg + " (" + instanceCounter + ") " + "\n").getBytes());
                raf.close();
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Uses the defaults, so calling it on an existing cache also resets that cache's item limit to
     * 1000.
     */
    public synchronized static GenericCache getInstance(Object cacheKey)
    {
        return getInstance(cacheKey, MAX_ITEMS, PURGE_CACHE_INTERVAL,
                CACHE_ENTRY_LIFE_TIME);
    }

    /**
     * Returns the cache registered for the key; creates and registers a new one
     * if none exists and maxItems is not 0, otherwise returns null.
     */
    public synchronized static GenericCache getInstance(Object cacheKey,
                                                        int maxItems, int purgeCacheInterval,
                                                        int cacheEntryLifeTime)
    {
        // Reusing a cache refreshes its last-use time and overwrites its item limit, but keeps its
        // purge interval and entry lifetime.
        if (cacheInstances.containsKey(cacheKey))
        {
            GenericCache gc = (GenericCache) cacheInstances.get(cacheKey);
            gc.resetTimerTaskTimer();
            gc.setMaxItems(maxItems);
            return gc;
        }
        else if (maxItems != 0)
        {
            GenericCache genericCache = new GenericCache(cacheKey, maxItems,
                    purgeCacheInterval, cacheEntryLifeTime);
            storeCache(cacheKey, genericCache);
            return genericCache;
        }
        else
        {
            return null;
        }

    }

    public void resetTimerTaskTimer()
    {
        this.lastAccessTime = System.currentTimeMillis();
    }

    public synchronized static void storeCache(Object cacheKey,
                                               GenericCache genericCache)
    {
        cacheInstances.put(cacheKey, genericCache);
    }

    public synchronized static void removeCache(Object cacheKey)
    {
        logGC("Removing cache: ", cacheKey);
        cacheInstances.remove(cacheKey);
    }

    /**
     * Each put hands the current remove callback to the table along with the entry.
     */
    public void put(Object key, Object object)
    {
        synchronized (synchronizer)
        {
            if (doLog)
                logGC("PUT: " + key + "=" + object, cacheKey);
            accessOrderHash.put(key, object, cacheRemoveCallback);
        }

    }

    public void putWithExtendedKey(Object key, Object extendedKey, Object object)
    {
        synchronized (synchronizer)
        {
            if (doLog)
                logGC("putWithExtendedKey: " + key + "=" + object + "," + extendedKey,
                        cacheKey);
            accessOrderHash
                    .putWithExtendedKey(key, extendedKey, object, cacheRemoveCallback);
        }
    }

    public Object get(Object key)
    {
        synchronized (synchronizer)
        {
            Object o = accessOrderHash.get(key);
            if (doLog)
                logGC("get: " + key + "=" + o, cacheKey);
            return o;
        }
    }

    public int count()
    {
        synchronized (synchronizer)
        {
            return accessOrderHash.size();
        }
    }

    public Object getWithExtendedKey(Object key)
    {
        synchronized (synchronizer)
        {
            return accessOrderHash.getWithExtendedKey(key);
        }
    }

    public boolean contains(Object key)
    {
        synchronized (synchronizer)
        {
            boolean c = accessOrderHash.containsKey(key);
            if (doLog)
                logGC("contains: " + key + "=" + c, cacheKey);
            return c;
        }
    }

    /**
     * Any exception from the table is discarded, so callers never see a removal fail.
     */
    public void remove(Object key)
    {
        synchronized (synchronizer)
        {
            try
            {
                accessOrderHash.remove(key);
            }
            catch (Exception e)
            {
            }
        }
    }

    public void removeAll()
    {
        synchronized (synchronizer)
        {
            try
            {
                if (doLog)
                {
                    logGC("removeAll", cacheKey);
                }
                accessOrderHash.clear();
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Setting the flag under the synchronizer waits for any deletion the timer is making in this
     * cache at that moment.
     */
    public synchronized void suspendCache()
    {
        logGC("suspending cache: ", cacheKey);
        synchronized (synchronizer)
        {
            suspended = true;
        }
    }

    public synchronized void resumeCache()
    {
        logGC("resuming cache: ", cacheKey);
        synchronized (synchronizer)
        {
            suspended = false;
        }
    }

    /**
     * The enumeration is obtained under the lock but read after the lock is released, so callers
     * iterate without holding it.
     */
    public Enumeration getCacheEntries()
    {
        synchronized (synchronizer)
        {
            return accessOrderHash.entriesReversed();
        }
    }

    public int size()
    {
        synchronized (synchronizer)
        {
            return accessOrderHash.size();
        }
    }

    /**
     * Only unregisters the cache and lowers the counter; entries are not cleared, and a later
     * getInstance with the same key builds a fresh, empty cache.
     */
    public void invalidateCache()
    {
        logGC("invalidating cache: ", cacheKey);
        synchronized (synchronizer)
        {
            GenericCache.removeCache(cacheKey);
            instanceCounter--;
        }
    }

    /**
     * Keys are copied first, so the registry is not walked while invalidateCache removes from it.
     */
    public static void invalidateAllCaches()
    {
        if (doLog)
            logGC("invalidate all caches", null);
        ArrayList keys = new ArrayList();
        Enumeration enumer = cacheInstances.keys();
        while (enumer.hasMoreElements())
        {
            keys.add(enumer.nextElement());
        }
        int len = keys.size();
        for (int i = 0; i < len; i++)
        {
            Object key = keys.get(i);
            GenericCache gc = (GenericCache) GenericCache.cacheInstances.get(key);
            gc.invalidateCache();
        }
    }

    /**
     * With null, the timer removes every expired entry without asking.
     */
    public void setCacheRemoveCallback(CacheRemoveCallback cacheRemoveCallback)
    {
        this.cacheRemoveCallback = cacheRemoveCallback;
    }

    public CacheRemoveCallback getCacheRemoveCallback()
    {
        return cacheRemoveCallback;
    }
}
