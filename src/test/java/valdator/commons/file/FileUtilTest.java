/*
 * Exercises FileUtil's copy, content copy, delete, ordered listing, recursive text replacement,
 * chmod and disk-space query, along with ChangeFilename and the wildcard filters. All of it runs
 * against files built in a JUnit temporary directory. Each test writes its tree with write, runs
 * one operation, and compares the outcome with tree, a sorted list of slash-separated paths
 * relative to a root.
 */
package valdator.commons.file;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilTest {

	@TempDir
	Path tmp;

	/**
	 * Creates missing parent directories first, so callers can name files in nested folders
	 * directly.
	 */
	static void write(Path file, String text) throws Exception {
		Files.createDirectories(file.getParent());
		Files.write(file, text.getBytes("UTF-8"));
	}

	static List<String> tree(Path root) throws Exception {
		try (Stream<Path> s = Files.walk(root)) {
			// The root itself maps to an empty string and sorts first; backslashes become slashes
			// so the expected lists also hold for Windows paths.
			return s.map(p -> root.relativize(p).toString().replace('\\', '/')).sorted().collect(Collectors.toList());
		}
	}

	@Test
	void copyCopyContentAndDelete() throws Exception {
		Path src = tmp.resolve("src");
		write(src.resolve("a.txt"), "A");
		write(src.resolve("sub/b.txt"), "B");
		FileUtil fu = new FileUtil();

		// With the flag true, the source directory itself and everything below it land inside the
		// target.
		fu.copy(src.toFile(), tmp.resolve("deep").toFile(), true);
		assertEquals(List.of("", "src", "src/a.txt", "src/sub", "src/sub/b.txt"), tree(tmp.resolve("deep")));
		assertEquals("B", Files.readString(tmp.resolve("deep/src/sub/b.txt")));

		fu.copy(src.toFile(), tmp.resolve("flat").toFile(), false);
		// With the flag false, only the top directory is created, without its files.
		assertEquals(List.of("", "src"), tree(tmp.resolve("flat")));

		// copyContent puts the children of the source straight into the target, without the src
		// level.
		fu.copyContent(src.toFile(), tmp.resolve("content").toFile(), true);
		assertEquals(List.of("", "a.txt", "sub", "sub/b.txt"), tree(tmp.resolve("content")));

		fu.delete(tmp.resolve("deep").toFile());
		assertFalse(Files.exists(tmp.resolve("deep")));
	}

	@Test
	void listsNamesIgnoringCase() throws Exception {
		for (String name : new String[] { "beta", "Alpha", "gamma.txt", "Delta.txt" })
			write(tmp.resolve(name), "");
		FileUtil fu = new FileUtil();
		// Sorting ignores case, so Alpha comes before beta and Delta.txt before gamma.txt; a null
		// filter lists every entry.
		assertEquals(List.of("Alpha", "beta", "Delta.txt", "gamma.txt"),
				Arrays.stream(fu.listFilesNameOrdered(tmp.toFile(), null)).map(File::getName).collect(Collectors.toList()));
		assertEquals(List.of("Delta.txt", "gamma.txt"), Arrays.stream(fu.listFilesNameOrdered(tmp.toFile(), new WildcardFilter("*.txt", '*')))
				.map(File::getName).collect(Collectors.toList()));
	}

	@Test
	void replacesInFilesMatchingWildcards() throws Exception {
		write(tmp.resolve("a.xml"), "host=old; old");
		write(tmp.resolve("sub/b.properties"), "old");
		write(tmp.resolve("sub/c.txt"), "old");
		// Patterns are split at semicolons and the walk goes into subdirectories. Every occurrence
		// in a matching file is replaced, while c.txt matches no pattern and keeps its text.
		FileUtil.replaceInFiles(tmp.toFile(), "*.xml;*.properties", "old", "neu");
		assertEquals("host=neu; neu", Files.readString(tmp.resolve("a.xml")));
		assertEquals("neu", Files.readString(tmp.resolve("sub/b.properties")));
		assertEquals("old", Files.readString(tmp.resolve("sub/c.txt")));
	}

	@Test
	void chmodAndDiskSpace() throws Exception {
		// The name holds a space and an apostrophe, so chmod has to pass it through intact.
		Path file = tmp.resolve("it's here.sh");
		write(file, "");
		FileUtil fu = new FileUtil();
		// Without a mode, chmod sets rwxr-----; the explicit mode 600 then gives rw-------.
		fu.chmod(file.toString());
		assertEquals("rwxr-----", PosixFilePermissions.toString(Files.getPosixFilePermissions(file)));
		fu.chmod(file.toString(), "600", null, null);
		assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(file)));

		long free = fu.getDiskSpaceInfo(tmp.toString()).getFreeSpace();
		long usable = tmp.toFile().getUsableSpace();
		// Free space is compared loosely, within 64 MiB, because other processes may write to the
		// disk between the two reads.
		assertTrue(Math.abs(free - usable) < 64L * 1024 * 1024, free + " vs " + usable);
	}

	@Test
	void umlautsInNamesAreRenamedRecursively() throws Exception {
		write(tmp.resolve("start/Größe/Übung/häßlich.txt"), "x");
		write(tmp.resolve("start/Äpfel-Öl.txt"), "y");
		// Directories are renamed too, and the walk continues inside the renamed ones: Größe
		// becomes Groesse, with ß turned into ss and each umlaut into its vowel followed by e.
		new ChangeFilename().change(tmp.resolve("start").toString());
		assertEquals(List.of("", "Aepfel-Oel.txt", "Groesse", "Groesse/Uebung", "Groesse/Uebung/haesslich.txt"),
				tree(tmp.resolve("start")));
	}

	@Test
	void wildcardsMatchWithSeveralStarsOrNone() {
		WildcardFilter several = new WildcardFilter("re*port*.p*f", '*');
		// A star may match nothing, so report.pdf fits re*port*.p*f; the pattern must also reach
		// the end of the name, which report.pdfx does not.
		assertTrue(several.accept(null, "report.pdf"));
		assertTrue(several.accept(null, "rep_2024_port-final.ppf"));
		assertFalse(several.accept(null, "report.pdfx"));
		assertFalse(several.accept(null, "reprt.pdf"));
		WildcardFilter none = new WildcardFilter("exact.txt", '*');
		assertTrue(none.accept(null, "exact.txt"));
		assertFalse(none.accept(null, "exact.txt2"));
		// Patterns are alternatives split at semicolons; x fails x*.* because the dot is required.
		WildcardFilterUtils utils = new WildcardFilterUtils("x*.*;a*");
		assertTrue(utils.matches("alpha"));
		assertTrue(utils.matches("xy.z"));
		assertFalse(utils.matches("x"));
		assertFalse(utils.matches(new File("/tmp/Beta")));
	}
}
