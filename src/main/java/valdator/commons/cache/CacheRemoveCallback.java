/*
 * Lets the owner of a GenericCache see each removal and veto timer removals; key and object are
 * those of the entry being removed.
 */
package valdator.commons.cache;

/**
 * Asked before a cache entry is removed: by the timer when its life time is over (byTimer), or
 * when the cache is past its maxItems (bySize). A timer removal goes ahead only when it returns
 * true.
 */
public interface CacheRemoveCallback
{
    public boolean removeFromCacheCallback(Object key, Object object, boolean byTimer, boolean bySize)
            throws Exception;
}
