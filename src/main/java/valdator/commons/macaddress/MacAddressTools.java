/*
 * Finds the machine's MAC addresses by running the platform's network listing command and scanning
 * its text output. getMacAddresses asks OsTool for the OS name, runs "ipconfig /all" on WINDOWS
 * and "ifconfig" on any other value, then tests each output line against a pattern of six hex
 * pairs, dash-separated on Windows and colon-separated elsewhere. The address is cut out after an
 * OS-specific marker, converted to dash separators and collected in output order. main prints the
 * result to standard error.
 */
package valdator.commons.macaddress;

import valdator.commons.utils.OsTool;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Hilfsklasse zum Ermitteln der MAC-Adressen des Rechners ueber
 * betriebssystemabhaengige Befehle.
 */
public class MacAddressTools {
  
  /**
   * Ermittelt die MAC-Adresse(n) des Rechners.
   * 
   * @return Ein Array von MAC-Adressen, null wenn keine gefunden wurde
   * @throws Exception Tritt auf wenn die Befehle fuer Windows bzw. Linux
   *  fehlgeschlagen sind
   */
  public String[] getMacAddresses() throws Exception {
    
    // The name is compared with "WINDOWS" and "MAC"; any other value takes the ifconfig path and
    // the "HWaddr " marker.
    String os = OsTool.getOs();
    
    // actually execute the command, depending on OS
    String configOutput = null;
    if (os.equals("WINDOWS")) {
      configOutput = windowsRunIpConfigCommand();
    } else {
      configOutput = linuxMacRunIfConfigCommand();
    }

    // parse the output
    ArrayList macAddresses = new ArrayList();
    // Using both CR and LF as delimiters yields only non-empty lines, so CRLF output from ipconfig
    // produces no blank tokens.
    StringTokenizer linesToken = new StringTokenizer(configOutput, "\r\n");
    while (linesToken.hasMoreElements()) {
      String line = (String) linesToken.nextElement();

      Pattern macPattern = null;
      if (os.equals("WINDOWS")) {
        // The leading and trailing ".*" let the six pairs sit anywhere in the line, because
        // matches() must cover the whole line.
        macPattern = Pattern.compile(".*[0-9a-fA-F]{2}-[0-9a-fA-F]{2}-[0-9a-fA-F]{2}-[0-9a-fA-F]{2}-[0-9a-fA-F]{2}-[0-9a-fA-F]{2}.*");
      } else {
        macPattern = Pattern.compile(".*[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}.*");
      }
      Matcher m = macPattern.matcher(line);

      if (m.matches()) {
        // we have a mac address
        int start = 0;
        if (os.equals("WINDOWS")) {
          // The value follows " : ", e.g. "Physical Address. . . : 00-1A-2B-3C-4D-5E" starts right
          // after that colon and space.
          start = line.indexOf(" : ") + 3;
        } else if (os.equals("MAC")) {
          start = line.indexOf("ether ") + 6;
        } else { // LINUX
          start = line.indexOf("HWaddr ") + 7;
        }

        // Linux example: "eth0 Link encap:Ethernet HWaddr 00:1a:2b:3c:4d:5e" gives
        // "00:1a:2b:3c:4d:5e", which becomes "00-1a-2b-3c-4d-5e".
        String macAddress = line.substring(start);

        // evtl. restliche Zeichen am Ende der Zeile entfernen
        if (macAddress.indexOf(" ") != -1) macAddress = macAddress.substring(0, macAddress.indexOf(" "));

        // replace all ':' by '-'
        macAddress = macAddress.replaceAll(":", "-");
        System.err.println("MAC: \"" + macAddress + "\"");

        macAddresses.add(macAddress);
      }
    }
    // No match leaves this null rather than an empty array, so callers such as main must check for
    // null.
    String[] macReturn = null;
    int len = macAddresses.size();
    if (len > 0) {
      macReturn = new String[len];
      for (int i=0; i < len; i++) {
        macReturn[i] = (String) macAddresses.get(i);
      }
    }
    
    return macReturn;
  }
  
  private String windowsRunIpConfigCommand() throws IOException {
    
    Process p = Runtime.getRuntime().exec("ipconfig /all");
    InputStream stdoutStream = new BufferedInputStream(p.getInputStream());

    StringBuffer buffer = new StringBuffer();
    // Reads only standard output until end of stream; each byte is cast to a char, so the output
    // is treated as single-byte text.
    for (;;) {
      int c = stdoutStream.read();
      if (c == -1) break;
      buffer.append((char)c);
    }
    String outputText = buffer.toString();

    stdoutStream.close();
    
    return outputText;
  }

  /**
   * Same reading as windowsRunIpConfigCommand but runs "ifconfig"; used for every OS name other
   * than WINDOWS.
   */
  private String linuxMacRunIfConfigCommand() throws IOException {

    Process p = Runtime.getRuntime().exec("ifconfig");
    InputStream stdoutStream = new BufferedInputStream(p.getInputStream());

    StringBuffer buffer = new StringBuffer();
    for (;;) {
      int c = stdoutStream.read();
      if (c == -1) break;
      buffer.append((char)c);
    }
    String outputText = buffer.toString();

    stdoutStream.close();
    
    return outputText;
  }
  
  /**
   * Prints each address on its own line to standard error, or a not-found message when null comes
   * back; exceptions are printed, not rethrown.
   */
  public static void main(String[] args) {
    try {
      MacAddressTools mat = new MacAddressTools();
      String[] macAddresses = mat.getMacAddresses();
      if (macAddresses != null) {
        
        int len =  macAddresses.length;
        for (int i=0; i < len; i ++) {
          System.err.println(macAddresses[i]);
        }
      } else {
        System.err.println("MAC-Address could not be found");
      }
      
    } catch (Exception e) {
      e.printStackTrace(System.err);
    }

  }

}
