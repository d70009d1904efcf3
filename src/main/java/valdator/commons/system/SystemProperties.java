package valdator.commons.system;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.util.Properties;

/**
 * <b>SystemProperties.java</b> - stellt statische Konstanten für das System bereit.<br/>
 * 
 */
public class SystemProperties
{
   /**
    * System Zeichensatz Name
    */
   private static final String  systemCharsetName;

   /**
    * System Zeichensatz
    */
   private static final Charset systemCharset;

   /**
    * Resolves the charset once per class load, in this order: the file system.properties in the
    * JBoss server home dir, then the JVM system property valdator.system.charset, then the platform
    * default. The result stays fixed for the life of the class.
    */
   static
   {
      String charsetName = null;
      String serverHome = System.getProperty("jboss.server.home.dir");
      if (serverHome != null)
      {
         File sysProperties = new File(serverHome + File.separator + "system.properties");
         if (sysProperties.isFile())
         {
            InputStream is = null;
            try
            {
               is = new FileInputStream(sysProperties);
               Properties properties = new Properties();
               properties.load(is);
               charsetName = properties.getProperty("valdator.system.charset");
            }
            catch (IOException e)
            {
               e.printStackTrace();
            }
            finally
            {
               if (is != null)
               {
                  try
                  {
                     is.close();
                  }
                  catch (Exception e)
                  {
                     e.printStackTrace();
                  }
               }
            }
         }
         else
         {
            // When the file is missing it is created with the current default charset. charsetName
            // stays null here, so this start still falls through to the system property.
            try (PrintWriter pw = new PrintWriter(new FileWriter(sysProperties)))
            {
               pw.println("valdator.system.charset=" + Charset.defaultCharset().name());
            }
            catch (IOException e)
            {
               e.printStackTrace();
            }
         }
      }
      if (charsetName == null)
         charsetName = System.getProperty("valdator.system.charset");
      if (charsetName == null)
      {
         charsetName = Charset.defaultCharset().name();
         System.err.println("valdator.system.Charset not set - using " + charsetName);
      }
      systemCharsetName = charsetName;
      // Charset.forName throws for an empty, malformed or unsupported name, and that makes class
      // initialization fail.
      systemCharset = Charset.forName(systemCharsetName);
   }

   /**
    * liefert den Namen des gesetzten Zeichensatzes.
    * 
    * @return der Name des gesetzten Zeichensatzes
    */
   public static String getCharsetName()
   {
      return systemCharsetName;
   }

   /**
    * liefert den gesetzten Zeichensatz.
    * 
    * @return der gesetzte Zeichensatz
    */
   public static Charset getCharset()
   {
      return systemCharset;
   }

}
