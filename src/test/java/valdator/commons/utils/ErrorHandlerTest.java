/*
 * Writes update error reports to error.log in an install directory and decides, from an
 * ignore-update-errors marker file, whether a failed auto-update aborts.
 */
package valdator.commons.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ErrorHandlerTest {

	@TempDir
	Path install;

	@Test
	void errorLogIsWrittenAndOverwritten() throws Exception {
		// A message with the flag false produces the update-error text, which points at the
		// ignore-update-errors file.
		ErrorHandler.handleError(install.toString(), "update of module x failed", false);
		String log = Files.readString(install.resolve("error.log"));
		assertTrue(log.startsWith("An error occurred while updating"));
		assertTrue(log.contains("ignore-update-errors"));
		assertTrue(log.contains("update of module x failed"));

		// The second call replaces the file, and an exception with the flag true produces the
		// fatal-error text with the exception line.
		ErrorHandler.handleError(install.toString(), new IllegalStateException("broken"), true);
		log = Files.readString(install.resolve("error.log"));
		assertTrue(log.startsWith("A fatal error occurred"));
		assertFalse(log.contains("update of module x failed"));
		assertTrue(log.contains("java.lang.IllegalStateException: broken"));
	}

	@Test
	void ignoreFileLetsExactlyOneStartThrough() throws Exception {
		assertTrue(ErrorHandler.abortOnAutoupdateFailure(install.toString()));
		Files.createFile(install.resolve("ignore-update-errors"));
		// The marker suppresses the abort once only; the next call aborts again.
		assertFalse(ErrorHandler.abortOnAutoupdateFailure(install.toString()));
		assertTrue(ErrorHandler.abortOnAutoupdateFailure(install.toString()));
	}
}
