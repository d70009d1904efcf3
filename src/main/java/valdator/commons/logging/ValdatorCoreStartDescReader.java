package valdator.commons.logging;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * Klasse zum Auslesen der Installations-Log-Dateien
 */
public class ValdatorCoreStartDescReader extends Thread {

  /** eine cursor-Initialisierungssequenz */
  private static final String CSI = "\u001b[";

  /** Befehl zum loeschen des Bildschirms */
  private static final String CLRSCR = CSI + "2J";

  /** Befehl um den Cursor links oben zu positionieren */
  private static final String HOME = CSI + "1;1H";

  private final File logfile;
  private long lastmod;
  private final String installPath;
  private volatile boolean running = true;

  /**
   * args[0] is the log file to show, args[1] the installation directory; the reader thread starts
   * only once the file exists.
   */
  public static void main(String[] args) {
    File f = new File(args[0]);
    String installPath = args[1];
    ValdatorCoreStartDescReader reader = new ValdatorCoreStartDescReader(f,installPath);
    // warten bis Installations-Logdatei existiert
    while (!f.exists()) {
      try { sleep(100); } catch (InterruptedException e) { e.printStackTrace(System.err); }
    }
    reader.start();
  }

  /**
   * Erzeugt das Ausleseobjekt.
   * @param file Datei, die ausgelesen werden soll
   * @param installPath Installationsverzeichnis
   */
  public ValdatorCoreStartDescReader(File file, String installPath) {
    this.installPath = installPath;
    this.logfile = file;
    // Zero makes the first check read any file that already exists.
    lastmod = 0;
  }

  public void run() {

    try {

      File startedFile = new File(installPath + "/jboss/server/default/deploy/roi.ear/server.started");
      File errorFile = new File(installPath + "/error.log");
      // True only when the system property gds2.startup.nocls is "true"; each refresh is then
      // printed below the previous one instead of clearing the screen.
      boolean nocls = Boolean.getBoolean("gds2.startup.nocls");

      // warten bis Installationsvorgang fertig ist
      Thread spinThread = null;
      // Polling ends as soon as either the server.started marker or error.log appears under the
      // installation directory.
      while (!startedFile.exists() && !errorFile.exists()) {
        if (spinThread == null) {
          spinThread = new Spinner();
          spinThread.start();
        }
        if (logfile.exists()) {
          // nur neu lesen, wenn sich am File-Timestamp etwas geandert hat
          if (logfile.lastModified() > lastmod) {

            FileInputStream fis = new FileInputStream(logfile);
            InputStreamReader isr = new InputStreamReader(fis, "UTF-8");

            // The leading carriage return moves back over the spinner character. The trailing
            // space gives the spinner's next backspace a column other than the last log character.
            StringBuffer buffer = new StringBuffer("\r");
            BufferedReader in = new BufferedReader(isr);
            String line;
            while ((line = in.readLine()) != null) {
              buffer.append(line+"\n");
            }
            in.close();
            buffer.append(" ");
            // Bildschirm-Loeschen, Cursor links oben positionieren und
            // alte Ausgabe ersetzen
            if (nocls) System.out.print("\r");
            else {
              System.out.print(CLRSCR);
              System.out.print(HOME);
            }
            System.out.print(buffer.toString());
            lastmod = logfile.lastModified();
          }
          sleep(10);
        }
        sleep(50);
      }
    } catch (Exception e) {
      // Fehler beenden das Auslesen
    } finally {
      // Exceptions also end the loop. Clearing the flag stops the spinner, which first finishes
      // its current four-frame turn (up to 400 ms) and then prints a newline.
      running = false;
    }
  }

  /**
   * Spinner, der immer einige Striche auf der Konsole anzeigt, bis die
   * Installation abgeschlossen ist.
   */
  private class Spinner extends Thread {
    /**
     * Each frame backs up one column with a backspace and draws the next character, so the spinner
     * stays in place.
     */
    private final String[] WHEEL = { "|", "/", "-", "\\" };

    public void run() {
      while (running) {
        for (int i=0;i<WHEEL.length;i++) {
          System.out.print("\b"+WHEEL[i]);
          try { sleep(100); } catch (InterruptedException e) { }
        }
      }
      System.out.println();
    }
  }



}
