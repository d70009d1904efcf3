/*
 * A Hashtable that wraps each value in an AccessOrderHashEntry and links all entries into a doubly
 * linked list ordered by access, with the newest at firstEntry and the oldest at lastEntry. put
 * links a new entry at the head, get moves a hit to the head, and remove unlinks the entry, so the
 * tail holds the least recently used key, and put evicts it once the maxItems limit is exceeded.
 * The list links change under the shared syncer lock, and get and remove also hold the table's own
 * monitor. The enumerations walk the list, not the hash buckets.
 */
package valdator.commons.utils;

import valdator.commons.cache.CacheRemoveCallback;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <b>AccessOrderHashtable.java</b> - eine Hashtable, die die Zugriffszeit für dessen Einträge mit speichert.<br/>
 * <br/>
 */
@SuppressWarnings(
{
   "rawtypes",
   "unchecked"
})
public class AccessOrderHashtable extends Hashtable
{
   private AccessOrderHashEntry firstEntry      = null;

   private AccessOrderHashEntry lastEntry       = null;

   // -1 means no limit; any value above -1 turns on eviction in put.
   private int                  maxItems        = -1;

   // Guards firstEntry, lastEntry and the neighbour links of entries; because it is public, code
   // outside the class can synchronize on it as well.
   public Object                syncer          = new Object();

   public AccessOrderHashtable()
   {
      super();
   }

   public AccessOrderHashtable(int maxItems)
   {
      super();
      this.maxItems = maxItems;
   }

   public void clear()
   {
      // The pointers are reset together with the table, otherwise enumerations and eviction would
      // still reach the old entries.
      firstEntry = null;
      lastEntry = null;
      super.clear();
   }

   public Object putWithExtendedKey(Object key, Object extendedKey, Object object, CacheRemoveCallback cacheRemoveCallback)
   {
      // Stores two entries, key to extendedKey and extendedKey to object, so getWithExtendedKey
      // resolves in two lookups; each entry counts separately against maxItems.
      put(key, extendedKey, cacheRemoveCallback);
      return put(extendedKey, object, cacheRemoveCallback);
   }

   public Object put(Object key, Object object, CacheRemoveCallback cacheRemoveCallback)
   {
      AccessOrderHashEntry entry = new AccessOrderHashEntry();
      // An existing mapping is unlinked first, so a key appears only once in the list, and
      // super.put then finds no earlier wrapper to return.
      if (super.containsKey(key))
         remove(key);
      // The size is checked before the new entry is added, so with maxItems 2 the third put still
      // grows the table to three, and only the fourth evicts the tail, leaving three entries.
      if (maxItems > -1 && super.size() > maxItems)
      {
         try
         {
            // The callback is told about the entry before the tail is removed; any exception it
            // throws is ignored so the insert still goes ahead.
            if (cacheRemoveCallback != null)
               cacheRemoveCallback.removeFromCacheCallback(lastEntry.key, lastEntry.getStoredObject(), false, true);
         }
         catch (Exception e)
         {
         }
         remove(lastEntry.key);
      }
      synchronized (syncer)
      {
         if (firstEntry != null)
         {
            entry.nextEntry = firstEntry;
            entry.previousEntry = null;
            firstEntry.previousEntry = entry;
         }
         else
         {
            lastEntry = entry;
         }
         firstEntry = entry;
         entry.storedObject = object;
         entry.key = key;
         if (lastEntry == null)
            lastEntry = entry;
         entry.timeStamp = System.currentTimeMillis();
      }
      return super.put(key, entry);
   }

   public Object getWithExtendedKey(Object key)
   {
      Object extendedKey = get(key);
      // Each of the two lookups moves its own entry to the head and refreshes its timestamp.
      return (extendedKey == null) ? null : get(extendedKey);
   }

   // A hit moves the entry to the head and refreshes its timestamp, so reads also count for
   // eviction order. Returns the stored object, or null for unknown keys. Synchronized like
   // remove, so an entry removed meanwhile is not linked in again.
   public synchronized Object get(Object key)
   {
      AccessOrderHashEntry entry = (AccessOrderHashEntry) super.get(key);

      synchronized (syncer)
      {
         if (entry != null)
         {
            if (entry.previousEntry != null)
            {
               entry.previousEntry.nextEntry = entry.nextEntry;
               if (entry.nextEntry == null)
                  lastEntry = entry.previousEntry;
               else
                  entry.nextEntry.previousEntry = entry.previousEntry;
               entry.previousEntry = null;
               entry.nextEntry = firstEntry;
               firstEntry.previousEntry = entry;
               firstEntry = entry;
            }
            entry.timeStamp = System.currentTimeMillis();
            return entry.storedObject;
         }
         else
         {
            return null;
         }
      }
   }

   // Returns the wrapper without moving it in the list or refreshing its timestamp, so peeking
   // does not change the eviction order.
   public AccessOrderHashEntry getDirect(Object key)
   {
      return (AccessOrderHashEntry) super.get(key);
   }

   public boolean contains(Object object)
   {
      return false;
   }

   public boolean containsValue(Object object)
   {
      return false;
   }

   // Walks from firstEntry along nextEntry, so values come newest first; keys() follows the same
   // order.
   public Enumeration elements()
   {
      return new AccessOrderEnumerationElements(firstEntry);
   }

   public Enumeration keys()
   {
      return new AccessOrderEnumerationKeys(firstEntry);
   }

   // Unlike elements, this yields the AccessOrderHashEntry wrappers themselves, from the least
   // recently used toward the newest.
   public Enumeration entriesReversed()
   {
      return new AccessOrderEnumerationEntriesReversed(lastEntry);
   }

   private class AccessOrderEnumerationEntriesReversed implements Enumeration
   {
      private AccessOrderHashEntry actualEntry = null;

      private AccessOrderEnumerationEntriesReversed(AccessOrderHashEntry lastEntry)
      {
         actualEntry = lastEntry;
      }

      public boolean hasMoreElements()
      {
         return actualEntry != null;
      }

      public Object nextElement()
      {
         AccessOrderHashEntry entry = actualEntry;
         actualEntry = actualEntry.previousEntry;
         return entry;
      }
   }

   private class AccessOrderEnumerationElements implements Enumeration
   {
      private AccessOrderHashEntry actualEntry = null;

      private AccessOrderEnumerationElements(AccessOrderHashEntry firstEntry)
      {
         actualEntry = firstEntry;
      }

      public boolean hasMoreElements()
      {
         return actualEntry != null;
      }

      public Object nextElement()
      {
         Object objRet = actualEntry.storedObject;
         actualEntry = actualEntry.nextEntry;
         return objRet;
      }
   }

   private class AccessOrderEnumerationKeys implements Enumeration
   {
      private AccessOrderHashEntry actualEntry = null;

      private AccessOrderEnumerationKeys(AccessOrderHashEntry firstEntry)
      {
         actualEntry = firstEntry;
      }

      public boolean hasMoreElements()
      {
         return actualEntry != null;
      }

      public Object nextElement()
      {
         Object objRet = actualEntry.key;
         actualEntry = actualEntry.nextEntry;
         return objRet;
      }
   }

   // Unlinks the entry in two halves: a predecessor takes over the entry's successor and becomes
   // lastEntry if there is none, and a successor takes over the predecessor and becomes firstEntry
   // if there is none; a lone entry leaves the list empty. Returns the removed wrapper, not the
   // stored object.
   public synchronized Object remove(Object key)
   {
      AccessOrderHashEntry entry = (AccessOrderHashEntry) super.get(key);
      Object removeKey = null;
      synchronized (syncer)
      {

         if (entry != null)
         {
            if (entry.previousEntry != null)
            {
               entry.previousEntry.nextEntry = entry.nextEntry;
               if (entry.previousEntry.nextEntry == null)
                  lastEntry = entry.previousEntry;
            }
            if (entry.nextEntry != null)
            {
               entry.nextEntry.previousEntry = entry.previousEntry;
               if (entry.nextEntry.previousEntry == null)
                  firstEntry = entry.nextEntry;
            }
            if ((entry.previousEntry == null) && (entry.nextEntry == null))
            {
               lastEntry = null;
               firstEntry = null;
            }

            removeKey = key;
         }
      }
      if (removeKey != null)
      {
         return super.remove(removeKey);
      }
      else
         return null;
   }

   public AccessOrderHashEntry getLastEntry()
   {
      return lastEntry;
   }

   // Sets only the tail pointer, without relinking any entry.
   public void setLastEntry(AccessOrderHashEntry lastEntry)
   {
      this.lastEntry = lastEntry;
   }

   /**
    * @return the maxItems
    */
   public int getMaxItems()
   {
      return maxItems;
   }

   /**
    * @param maxItems the maxItems to set
    */
   public void setMaxItems(int maxItems)
   {
      // A lower limit applies to later puts, each of which evicts one tail entry; nothing is
      // removed here.
      this.maxItems = maxItems;
   }
}
