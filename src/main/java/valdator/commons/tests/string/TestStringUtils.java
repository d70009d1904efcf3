/*
 * Prints a string before and after StringUtils.strReplace so the two can be compared by hand.
 */
package valdator.commons.tests.string;

import valdator.commons.string.StringUtils;

/**
 * <b>TestStringUtils.java</b> - Test Routine für die Klasse StringUtils<br/>
 * <br/>
 */
public class TestStringUtils
{
   public void testStrReplace()
   {
      // Contains dfentbox twice, the second time between other lowercase letters, so the output
      // shows whether a match inside surrounding text is replaced too.
      String orgString = "XXdfedAAdfentboxIIdgdfgIIddfentboxx";
      StringUtils su = new StringUtils();

      String newString = su.strReplace(orgString, "dfentbox", "DFENTBOX");

      System.out.println("Test su.strReplace():");
      System.out.println(" old = " + orgString);
      System.out.println(" new = " + newString);
   }

   public static void main(String[] args)
   {
      TestStringUtils testSU = new TestStringUtils();
      testSU.testStrReplace();
   }
}
