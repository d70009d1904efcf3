/*
 * Writes a cleaned startup description into systemstart.log under the JBoss server home directory,
 * replacing the file's contents on each write. Each instance keeps its own ident, while the static
 * meIdent is shared by all instances. setLogIdent sets both, so afterwards only instances holding
 * the most recently set ident pass the check in writeDescToFile. Writes from all instances are
 * serialized on the shared syncObj.
 */
package valdator.commons.logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

/**
 * Schreibt Beschreibungen des Systemstarts in die Datei systemstart.log
 * im JBoss-Server-Homeverzeichnis.
 */
public class ValdatorCoreStartDescLogger {

  private String logFilePath;
  private File logFile;
  private OutputStreamWriter osw;
  
  /**
   * Public lock shared by all instances; holding it around open, write and close keeps concurrent
   * descriptions from interleaving in the single file.
   */
  public static Object syncObj = new Object();
  
  // nur Logger mit dieser Ident schreiben in die Datei
  private static String meIdent = "AutoUpdate";
  
  private String logIdent;
  
  public ValdatorCoreStartDescLogger() {
    String filepath = System.getProperty("jboss.server.home.dir");
    filepath = filepath + "/systemstart.log";
     
    logFilePath = filepath;
    logFile = new File(this.logFilePath);
    osw = null;
  }
  
  /**
   * Also overwrites the static meIdent, so from here on every other instance with a different
   * ident stops writing.
   */
  public void setLogIdent (String ident) {
    this.logIdent = ident;
    meIdent = ident;
  }
  
  public void writeDescToFile (String sectionMessage, String updateBeanDesc) {
  
    // While meIdent keeps its initial value, an instance that never called setLogIdent has a null
    // logIdent and is skipped.
    if (meIdent != null && !meIdent.equals(this.logIdent))
        return;
    
    synchronized(syncObj) {
      if (!logFile.exists()) {
        try { logFile.createNewFile(); } catch (Exception e) {}
      }
          
      try {
        // The append flag false truncates the file, so it holds only the latest description.
        osw = new OutputStreamWriter (new FileOutputStream(logFile,false),"UTF-8");
      } catch (Exception e) { e.printStackTrace(System.err); }
      
      String[] lines = updateBeanDesc.split("\\n");
      
      String message = sectionMessage + "\n\n";
      
      // Example: "  a\t b  \n\n c" splits into "  a\t b  ", "" and " c", giving the body "a
      // b\nc\n" after the section line and a blank line.
      for (int j = 0; j<lines.length; j++) {
        if (!lines[j].equals("")) {
          
          String sanitized = lines[j].replaceAll("\n", "");
          sanitized = sanitized.replaceAll("\t", "");
          sanitized = sanitized.replaceAll(" +" , " ");
          sanitized = sanitized.trim();                
         
          if (!sanitized.equals("")) {
            message = message + sanitized + "\n";
          }
        }
      }
      try {
        osw.write(message);
        osw.flush();
      } catch (Exception e) {
        e.printStackTrace(System.err);
      }
    
      try { osw.close(); } catch (Exception e) { e.printStackTrace(System.err); }
    }
      
  }

}
