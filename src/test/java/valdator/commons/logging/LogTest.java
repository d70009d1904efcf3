/*
 * Checks that Log hands each message to every registered global logger and to the calling thread's
 * logger only. Each message carries the caller's class, method and file, and a throwable is
 * appended as a stack trace. A second test checks the cleaned text ValdatorCoreStartDescLogger
 * writes to systemstart.log. It also checks the paths JBossPathUtil derives from the
 * jboss.server.home.dir property.
 */
package valdator.commons.logging;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import valdator.commons.jboss.JBossPathUtil;

class LogTest {

	static class Recorder implements Log.Logger {
		final List<String> lines = Collections.synchronizedList(new ArrayList<>());

		public void log(Log.Severity severity, java.util.Date date, String clazz, String method, String file, int line, String msg) {
			// Records only whether the line number is positive, so the expected strings do not
			// depend on where the call sits.
			lines.add(severity + "|" + clazz + "|" + method + "|" + file + "|" + (line > 0) + "|" + msg);
		}
	}

	@Test
	void globalAndThreadLoggersGetCallerAndMessage() throws Exception {
		Recorder global = new Recorder();
		Recorder local = new Recorder();
		Log.registerGlobalLogger(global);
		Log.registerThreadLogger(local);
		try {
			Log.warning("careful");
			// The reported caller is the test method, not Log itself, so Log has to skip its own
			// frames when it finds the caller.
			String expected = "WARNING|valdator.commons.logging.LogTest|globalAndThreadLoggersGetCallerAndMessage|LogTest.java|true|careful";
			assertEquals(List.of(expected), global.lines);
			assertEquals(List.of(expected), local.lines);

			Thread other = new Thread(() -> Log.error("elsewhere"));
			other.start();
			other.join();
			assertEquals(2, global.lines.size());
			// A message from another thread reaches the global logger only.
			assertEquals(1, local.lines.size());

			Log.unregisterThreadLogger(local);
			Log.log(Log.Severity.DEBUG, "x", new IllegalStateException("broken"));
			assertEquals(1, local.lines.size());
			assertTrue(global.lines.get(2).startsWith("DEBUG|"));
			// The message is followed by a newline and the exception's stack trace, with
			// tab-indented frames.
			assertTrue(global.lines.get(2).contains("x\njava.lang.IllegalStateException: broken\n\tat "));
		} finally {
			// Unregistering in finally keeps these recorders from receiving messages of later
			// tests.
			Log.unregisterGlobalLogger(global);
			Log.unregisterThreadLogger(local);
		}
		Log.info("nobody listens");
		// After unregistering, the global recorder gets nothing more.
		assertEquals(3, global.lines.size());
		assertEquals(3, Log.Severity.ERROR.getValue());
	}

	@Test
	void startDescriptionIsWrittenCleanedForTheLastIdent(@TempDir Path home) throws Exception {
		System.setProperty("jboss.server.home.dir", home.toString());
		try {
			ValdatorCoreStartDescLogger updater = new ValdatorCoreStartDescLogger();
			ValdatorCoreStartDescLogger other = new ValdatorCoreStartDescLogger();
			other.setLogIdent("Other");
			updater.setLogIdent("AutoUpdate");
			other.writeDescToFile("ignored", "x");
			// The logger with ident Other wrote nothing, so no file exists yet.
			assertFalse(Files.exists(home.resolve("systemstart.log")));

			updater.writeDescToFile("Updating", "  module\t  one  \r\n\n   \nmodule two\n");
			// Each line is trimmed, inner runs of spaces and tabs become one space, and blank
			// lines and the carriage return are dropped. The title and one blank line come first.
			assertEquals("Updating\n\nmodule one\nmodule two\n", Files.readString(home.resolve("systemstart.log")));
			updater.writeDescToFile("Done", "ok");
			// A second write replaces the file instead of appending to it.
			assertEquals("Done\n\nok\n", Files.readString(home.resolve("systemstart.log")));

			assertEquals(home.toString(), JBossPathUtil.getServerHomePath());
			assertEquals(home + "/deploy/documentservice.ear/documentservice", JBossPathUtil.getDocumentServicePath());
			new File(home.toFile(), "deploy/roi.ear/documentservice").mkdirs();
			// Once deploy/roi.ear/documentservice exists, it is preferred over the
			// documentservice.ear path.
			assertEquals(home + "/deploy/roi.ear/documentservice", JBossPathUtil.getDocumentServicePath());
		} finally {
			System.clearProperty("jboss.server.home.dir");
		}
		// Without the property, the fixed Windows default is returned.
		assertEquals("c:\\roi\\jboss\\server\\default", JBossPathUtil.getServerHomePath());
	}
}
