/*
 * Fills a per-thread cache with 10000 entries and polls its size every five seconds until the
 * timer has expired them all. The cache has an item limit of Integer.MAX_VALUE, a 2000 ms purge
 * interval and a 5000 ms entry lifetime, and its callback approves every removal.
 */
package valdator.commons.cache;

public class TestGenericCache extends Thread
{
    String ident = null;

    public TestGenericCache(String ident)
    {
        this.ident = ident;
    }

    public void run()
    {
        GenericCache gc = GenericCache.getInstance("TestCache_" + ident, Integer.MAX_VALUE, 2000,
                5000);

        CacheRemoveCallback cacheRemoveCallback = new CacheRemoveCallback()
        {

            public boolean removeFromCacheCallback(Object key, Object object,
                                                   boolean byTimer, boolean bySize) throws Exception
            {
                return true;
            }
        };

        gc.setCacheRemoveCallback(cacheRemoveCallback);

        for (int i = 0; i < 10000; i++)
        {
            gc.put("Test_" + i, "test");
        }

        while (true)
        {
            try
            {
                sleep(5000);
            }
            catch (Exception e)
            {
            }
            long size = gc.size();
            System.out.println(ident + ": size: " + size);
            // Zero means the timer has expired every entry; the thread then ends instead of
            // polling forever.
            if (size == 0)
            {
                System.out.println("Finished thread: " + ident);
                return;
            }
        }
    }

    public static void main(String[] args)
    {
        long now = System.currentTimeMillis();
        for (long i = 0; i < 15000000; i++)
        {
        }
    }
}
