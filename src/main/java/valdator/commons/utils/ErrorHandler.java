/*
 * Writes an update error report to error.log in the install directory and lets an operator skip
 * one abort by creating a marker file. abortOnAutoupdateFailure consumes that marker: the first
 * call after it appears returns false and deletes it, so the next failure aborts again. The
 * shorter handleError overloads pass null for the missing message or throwable, and all of them go
 * through the four-argument form.
 */
package valdator.commons.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class ErrorHandler {
	private static final String IGNORE_ERRORS_FILE = "ignore-update-errors";
	private static final String ERRORS_LOG = "error.log";

	public static boolean abortOnAutoupdateFailure(String installPath) {
		File markerFile = new File(installPath + File.separator + IGNORE_ERRORS_FILE);
		if (markerFile.isFile()) {
			try {
				// File.delete signals failure by returning false, which is ignored, and the method
				// still returns false.
				markerFile.delete();
			} catch (Exception ex) {
				// Ignorieren
			}
			return false;
		}
		return true;
	}

	public static void handleError(String installPath, String error, boolean fatal) throws IOException {
		handleError(installPath, error, null, fatal);
	}

	public static void handleError(String installPath, Throwable t, boolean fatal) throws IOException {
		handleError(installPath, null, t, fatal);
	}

	public static void handleError(String installPath, String error, Throwable t, boolean fatal) throws IOException {
		File errorLogFile = new File(installPath + File.separator + ERRORS_LOG);
		File installDir = new File(installPath);
		// The server log path only appears in the report as a pointer; it is never read here.
		File logFile = new File(installPath + File.separator + "jboss" + File.separator + "server" + File.separator + "default" + File.separator + "log"
				+ File.separator + "server.log");

		// FileWriter without append truncates, so each report replaces the previous one.
		PrintWriter writer = new PrintWriter(new FileWriter(errorLogFile));
		if (fatal) {
			writer.println("A fatal error occurred while updating and the system has been shut down.");
		} else {
			writer.println("An error occurred while updating and the system has been shut down.");
			// Only non-fatal errors get the marker instructions; getCanonicalPath may throw
			// IOException, which propagates.
			writer.println("To resume starting once, create a file named \"" + IGNORE_ERRORS_FILE + "\" in the valdator core installation directory ("
					+ installDir.getCanonicalPath()
					+ ") and restart valdator core. This will NOT fix the error and is only intended for diagnostic purposes or to retrieve data in case of an emergency.");
		}
		writer.println();

		writer.println("Error details (Full log inside " + logFile.getCanonicalPath() + "):");
		if (error != null) {
			writer.println(error);
		}
		if (t != null) {
			t.printStackTrace(writer);
		}

		writer.flush();
		writer.close();
	}
}
