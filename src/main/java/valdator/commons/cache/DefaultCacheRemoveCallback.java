/*
 * A callback that always returns true, so every timed or size-based removal goes ahead.
 */
package valdator.commons.cache;

import java.io.Serializable;

public class DefaultCacheRemoveCallback implements CacheRemoveCallback, Serializable
{

    @Override
    public boolean removeFromCacheCallback(Object key, Object object, boolean byTimer, boolean bySize)
            throws Exception
    {
        return true;
    }

}
