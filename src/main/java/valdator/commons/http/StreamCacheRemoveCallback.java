package valdator.commons.http;

import valdator.commons.cache.DefaultCacheRemoveCallback;

/**
 * Closes a cached stream only on timer-driven removal, while size-driven removals leave it open.
 */
public class StreamCacheRemoveCallback extends DefaultCacheRemoveCallback
{
    public boolean removeFromCacheCallback(Object key, Object object,
                                           boolean byTimer, boolean bySize) throws Exception
    {
        // Automatic connection closing...
        if(byTimer)
        {
            System.out.println("Auto closing connection...");
            try
            {
                ResponseStreamWrapper rs = (ResponseStreamWrapper)object;
                rs.close();
            }
            catch (Exception e)
            {
                // true is returned only when the cast or the close throws, and every other case
                // returns false.
                return true;
            }
        }
        return false;
    }
}
