/*
 * Runs external commands and checks the captured output, error output, exit value, fed input and
 * timeout; the commands need a POSIX shell and tools.
 */
package valdator.commons.utils;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ExecuteProcessTest {

	@Test
	void collectsOutputErrorAndExitValue() throws Exception {
		ExecuteProcess ep = new ExecuteProcess();
		// Standard output and standard error are captured separately, each keeping its trailing
		// newline.
		ep.execute(new String[] { "/bin/sh", "-c", "echo out; echo err >&2; exit 3" }, "/tmp", true);
		assertEquals("out\n", ep.getOutputString());
		assertEquals("err\n", ep.getErrorString());
		assertEquals(3, ep.getExitValue());
	}

	@Test
	void sendsInputString() throws Exception {
		ExecuteProcess ep = new ExecuteProcess();
		ep.setInputString("hello\nworld\n", 100);
		ep.execute(new String[] { "cat" });
		assertEquals("hello\nworld\n", ep.getOutputString());
		assertEquals(0, ep.getExitValue());
	}

	@Test
	void timeoutEndsTheProcess() throws Exception {
		ExecuteProcess ep = new ExecuteProcess();
		// With a 1000 ms timeout, the 30-second sleep ends well under 5 seconds and reports a
		// nonzero exit value.
		ep.setTimeOut(1000);
		long start = System.currentTimeMillis();
		ep.execute(new String[] { "sleep", "30" });
		long took = System.currentTimeMillis() - start;
		assertTrue(took < 5000, "took " + took);
		assertNotEquals(0, ep.getExitValue());
	}
}
