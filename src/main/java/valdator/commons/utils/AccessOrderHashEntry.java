/*
 * The fields are package-private so AccessOrderHashtable can relink nodes directly; outside the
 * package only the three getters are open.
 */
package valdator.commons.utils;

/**
 * A node of AccessOrderHashtable's access-ordered list: the stored object with its key, the time
 * of its last put or read, and its neighbours.
 */
public class AccessOrderHashEntry
{
   Object               key           = null;

   Object               storedObject  = null;

   long                 timeStamp     = 0;

   AccessOrderHashEntry nextEntry     = null;

   AccessOrderHashEntry previousEntry = null;

   public Object getKey()
   {
      return key;
   }

   public Object getStoredObject()
   {
      return storedObject;
   }

   public long getTimeStamp()
   {
      return timeStamp;
   }
}
