package valdator.commons.system;

import valdator.commons.utils.OsTool;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.StringTokenizer;

/**
 * Reads environment variables by running a shell command and parsing its output. It also expands
 * ${IP:host} tags.
 */
public class SystemTools
{
   /**
    * Create a new SystemTools object
    */
   public SystemTools()
   {
      super();
   }

   /**
    * entnimmt einen Wert aus der Umgebungsvariable des Systems.
    * 
    * @param envName
    *           Name des Wertes
    * @return Wert
    * @throws Exception
    */
   public String getEnv(String envName) throws Exception
   {
      // Only the value "WINDOWS" selects cmd /c set; any other value runs env.
      String os = OsTool.getOs();
      String output = null;
      String result = null;
      if (os.equals("WINDOWS"))
         output = windowsRunEnv();
      else
         output = linuxMacRunEnv();
      // Splitting on both \r and \n handles Windows and Unix line ends, and the tokenizer skips
      // empty lines. A value that contains a line break is cut at that break.
      StringTokenizer linesToken = new StringTokenizer(output, "\r\n");
      while (linesToken.hasMoreElements())
      {
         String line = (String) linesToken.nextElement();
         // The match is case-sensitive, and the last matching line wins. Null is returned when no
         // line matches.
         if (line.startsWith(envName + "="))
         {
            // The split is at the first '=', so any later '=' stays in the value: "A=b=c" gives
            // "b=c".
            result = line.substring(line.indexOf("=") + 1);
         }
      }
      return result;
   }

   /**
    * führt env auf Windows Systemen aus.
    * 
    * @return Ergebnis
    * @throws IOException
    */
   private String windowsRunEnv() throws IOException
   {
      Process p = Runtime.getRuntime().exec("cmd /c set");
      @SuppressWarnings("resource")
      InputStream stdoutStream = new BufferedInputStream(p.getInputStream());
      StringBuffer buffer = new StringBuffer();
      while (true)
      {
         int c = stdoutStream.read();
         if (c == -1)
         {
            break;
         }
         // Each byte becomes one char, so no charset is applied to non-ASCII output.
         buffer.append((char) c);
      }
      String outputText = buffer.toString();
      stdoutStream.close();
      return outputText;
   }

   /**
    * führt env auf Linux oder apple Systemen aus.
    * 
    * @return Ergebnis
    * @throws IOException
    */
   private String linuxMacRunEnv() throws IOException
   {
      Process p = Runtime.getRuntime().exec("env");
      @SuppressWarnings("resource")
      InputStream stdoutStream = new BufferedInputStream(p.getInputStream());
      StringBuffer buffer = new StringBuffer();
      while (true)
      {
         int c = stdoutStream.read();
         if (c == -1)
         {
            break;
         }
         buffer.append((char) c);
      }
      String outputText = buffer.toString();
      stdoutStream.close();
      return outputText;
   }

   /**
    * Entnimmt einem Text ein in den Tags ${IP: und } enthaltener Text.<br/>
    * Daraus wird die IP Adresse entnommen.
    * 
    * @param text
    *           beliebiger Text, der den zu prüfenden Tag enthält
    * @return entnommene IP
    */
   public String getIpFromName(String text)
   {
      String ip = "";
      try
      {
         // The tag is found case-insensitively, and 5 is the length of "${IP:". A missing '}' or
         // an unresolvable host makes the method return the empty string.
         String host = text.substring(text.toUpperCase().indexOf("${IP:") + 5);
         host = host.substring(0, host.indexOf("}"));
         InetAddress inet = InetAddress.getByName(host);
         ip = inet.getHostAddress();
      }
      catch (Exception e)
      {
      }
      return ip;
   }

   /**
    * ersetzt den Lokalen Rechnername in einem String, geklammert als ${IP:Rechnername} durch IP.
    * 
    * @param text
    *           String, in dem der Rechnername ersetzt werden soll
    * @return String mit der IP statt des Rechnernamens
    */
   public String replaceIp(String text)
   {
      // Only the first tag is replaced. If the host cannot be resolved, the tag is replaced by the
      // empty string: "a${IP:h}b" becomes "a" + address of h + "b".
      int pos = text.toUpperCase().indexOf("${IP:");
      if (pos != -1)
      {
         String ip = getIpFromName(text);
         String fS = text.substring(0, pos);
         String rS = text.substring(pos);
         // This cuts at the first '}' after the start of the tag.
         rS = rS.substring(rS.indexOf("}") + 1);
         text = fS + ip + rS;
      }
      return text;
   }

   /**
    * Main.
    * 
    * @param args
    *           Argumente
    */
   public static void main(String[] args)
   {
      try
      {
         SystemTools systemTools = new SystemTools();
         System.err.println("Temp: " + systemTools.getEnv("TEMP"));
      }
      catch (Exception e)
      {
         e.printStackTrace(System.err);
      }
   }
}
