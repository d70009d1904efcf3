/*
 * Exercises TempFile's static state: setTempFolder points it at the JUnit folder, createTempFile
 * hands out files there, tempFileInstance.run() sweeps them, and dynamic temp files are fetched by
 * id. Because tempFolder is a static field shared by every test, forgetFolder resets it after each
 * one, and each test sets the folder itself before creating files.
 */
package valdator.commons.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TempFileTest {

	@TempDir
	Path folder;

	@AfterEach
	void forgetFolder() {
		// the folder is deleted after each test; later users get the default folder again
		TempFile.tempFolder = null;
	}

	@Test
	void tempFilesAreNamedInTheFolderAndSwept() throws Exception {
		TempFile.setTempFolder(folder.toString());
		Set<String> names = new HashSet<>();
		for (int i = 0; i < 50; i++) {
			File f = TempFile.createTempFile(60000);
			assertEquals(folder.toFile(), f.getParentFile());
			// Set.add returns false for a name already seen, so fifty passes prove fifty different
			// names.
			assertTrue(names.add(f.getName()));
		}
		File named = TempFile.createTempFile(60000, "report", "pdf");
		// The name and extension arguments give a "report_" prefix and a ".pdf" suffix, with the
		// unique part in between.
		assertTrue(named.getName().startsWith("report_") && named.getName().endsWith(".pdf"));

		// Traced by the asserts below, a lifetime of 0 is gone after the sweep, while -1 keeps the
		// file through it.
		File expiring1 = TempFile.createTempFile(0);
		File expiring2 = TempFile.createTempFile(0);
		File lasting = TempFile.createTempFile(-1);
		for (File f : new File[] { expiring1, expiring2, lasting })
			Files.writeString(f.toPath(), "x");
		// TempFile never handed out this file, but it is dated 25 hours back, so the sweep also
		// removes a file that is old enough in its folder.
		File stale = folder.resolve("stale.txt").toFile();
		Files.writeString(stale.toPath(), "old");
		stale.setLastModified(System.currentTimeMillis() - 25L * 60 * 60 * 1000);
		// Gives the clock time to move past the creation time of the lifetime-0 files before the
		// sweep compares against it.
		Thread.sleep(5);

		// run() is called directly, so the sweep happens here and the test needs no timer.
		TempFile.tempFileInstance.run();
		assertFalse(expiring1.exists());
		assertFalse(expiring2.exists());
		assertTrue(lasting.exists());
		assertFalse(stale.exists());
	}

	@Test
	void filledFileHoldsAtMostTheAskedBytes() throws Exception {
		TempFile.setTempFolder(folder.toString());
		byte[] data = new byte[150000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) i;
		// The 150000-byte stream is cut at the 100000 limit.
		File f = TempFile.getTempFileFilled("ignored", new ByteArrayInputStream(data), 100000);
		byte[] written = Files.readAllBytes(f.toPath());
		assertEquals(100000, written.length);
		// The last kept byte is (byte) 99999, which is -97 because 99999 mod 256 is 159.
		assertEquals(data[99999], written[99999]);
		// A limit above the stream length writes all 150000 bytes.
		assertEquals(150000, Files.size(TempFile.getTempFileFilled("all", new ByteArrayInputStream(data), 200000).toPath()));
	}

	@Test
	void dynamicTempFiles() throws Exception {
		TempFileStreamHandler handler = () -> new ByteArrayInputStream("content".getBytes());
		// With lifetime -1 the entry can be read once, after which the id gives null.
		String once = TempFile.createDynamicTempFile(handler, -1);
		assertEquals("content", new String(TempFile.getTempFileStreamById(once).readAllBytes()));
		assertNull(TempFile.getTempFileStreamById(once));

		// Lifetime 0 gives a new id that can be read repeatedly until a sweep removes it.
		String timed = TempFile.createDynamicTempFile(handler, 0);
		assertNotEquals(once, timed);
		assertNotNull(TempFile.getTempFileStreamById(timed));
		assertNotNull(TempFile.getTempFileStreamById(timed));
		Thread.sleep(5);
		TempFile.setTempFolder(folder.toString());
		TempFile.createTempFile(60000);
		// The sweep also drops dynamic entries whose lifetime has passed, so the timed id then
		// gives null.
		TempFile.tempFileInstance.run();
		assertNull(TempFile.getTempFileStreamById(timed));
	}
}
