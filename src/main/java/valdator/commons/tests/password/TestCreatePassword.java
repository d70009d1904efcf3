/*
 * Prints 100 values from CreatePassword.generateStrongPassword(6) and regenerates whenever a value
 * was already produced, so all printed values differ; the Hashtable keys act as the set of values
 * seen so far.
 */
package valdator.commons.tests.password;

import valdator.commons.utils.CreatePassword;

import java.util.Hashtable;

public class TestCreatePassword
{
   public TestCreatePassword()
   {
      Hashtable h = new Hashtable();
      for (int i = 0; i < 100; i++)
      {
         String pw;
         do
         {
            pw = String.valueOf(CreatePassword.generateStrongPassword(6));
         }
         while (h.containsKey(pw));
         h.put(pw, "");
         System.err.println("" + i + ": " + pw);
      }
   }

   public static void main(String[] args)
   {
      new TestCreatePassword();
   }
}
