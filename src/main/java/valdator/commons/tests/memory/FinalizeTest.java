/*
 * Allocates unreferenced objects in a loop until the garbage collector finalizes one; the
 * finalizer sets the volatile stop flag that ends the loop and prints its thread's name and
 * priority whenever they differ from the last printed value.
 */
package valdator.commons.tests.memory;

class FinalizeTest
{
   static volatile boolean stop = false;

   static volatile String  message = "";

   @Override
   protected void finalize()
   {
      String test = Thread.currentThread().getName() + '(' + Thread.currentThread().getPriority() + ')';
      if (!message.equals(test))
      {
         message = test;
         System.out.println(test);
      }
      stop = true;
   }

   public static void main(String[] args)
   {
      int count = 1;
      while (!stop)
      {
         System.out.println("Test " + (count++));
         new FinalizeTest();
      }
      System.out.println("habe fertig");

   }
}
