/*
 * Creates a named GenericCache instance, fills a Hashtable with 65535 entries, then times 65535
 * lookups against it and prints the elapsed milliseconds.
 */
package valdator.commons.tests.cache;

import valdator.commons.cache.GenericCache;

import java.util.Hashtable;

public class CacheTest
{

   public CacheTest()
   {
   }

   public void doJob()
   {
      try
      {
         GenericCache.getInstance("myCache", 10, 5000, 5000000);

         Hashtable hash = new Hashtable();
         for (int i = 0; i < 65535; i++)
         {
            hash.put("obj_" + i, "hallo 123");

         }

         long time = System.currentTimeMillis();
         for (int i = 0; i < 65535; i++)
         {
            // Every lookup key starts with 1obj_, which no stored key does, so each lookup misses
            // and the timing measures misses only.
            if (hash.containsKey("1obj_" + i) == true)
            {

            }
            long l = i % 65535;
         }

         System.err.println("fertig: " + (System.currentTimeMillis() - time));
      }
      catch (Exception e)
      {
         e.printStackTrace(System.err);
      }

   }


   public static void main(String[] args)
   {

      CacheTest ct = new CacheTest();
      ct.doJob();
   }

}
