package valdator.commons.utils;

/**
 * Minimal key-value store: put takes String keys, while get and remove accept any object.
 */
public interface AttributeContext
{
   Object get(Object obj);

   Object put(String string, Object object);

   /**
    * Removes the entry for the specified key, if it's presented. If not, _nothing_ happens.
    * 
    * @param obj
    * @return the previous <tt>Value</tt> associated with <tt>key</tt>, or <tt>null</tt>
    *         if there was no mapping for <tt>key</tt>
    */
   Object remove(Object obj);
}
