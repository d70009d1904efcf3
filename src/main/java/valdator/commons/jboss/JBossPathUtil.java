package valdator.commons.jboss;

import java.io.File;

/**
 * Kleine Utility-Klasse zum Ermitteln der Server-Pfade des JBoss-Servers.
 */
public class JBossPathUtil {


  /**
   * Ermittelt das JBoss-Server-Homeverzeichnis anhand der System-Property
   * "jboss.server.home.dir"; ist diese nicht gesetzt, wird der Standard-
   * installations-Pfad im Wurzelverzeichnis von "C" verwendet.
   *
   * @return Das JBoss-Server-Homeverzeichnis auf der Festplatte
   */
  public static String getServerHomePath() {
    // Without the property, the fixed Windows default is used; the "/" separators callers append
    // then mix with its backslashes, which File on Windows accepts.
    String serverHomePath = System.getProperty("jboss.server.home.dir");
    if (serverHomePath == null) serverHomePath = "c:\\roi\\jboss\\server\\default";
    return serverHomePath;

  }

  /**
   * Das Installationsverzeichnis des Documentservice kann
   * sowohl unter roi.ear/documentservice, wie auch unter
   * documentservice.ear/documentservice zu finden sein.
   * Diese Methode stellt fest, welches Verzeichnis das Richtige ist.
   * @return der Pfad zu dem installierten Documentservice
   */
  public static String getDocumentServicePath() {
    String dsPath =
        JBossPathUtil.getServerHomePath() + "/deploy/roi.ear/documentservice";
    File f = new File(dsPath);
    // The roi.ear location wins whenever it is an existing directory; the documentservice.ear path
    // is returned without checking that it exists.
    if (!f.exists() || !f.isDirectory()) {
      dsPath =
          JBossPathUtil.getServerHomePath() +
              "/deploy/documentservice.ear/documentservice";
    }
    return dsPath;
  }


}
