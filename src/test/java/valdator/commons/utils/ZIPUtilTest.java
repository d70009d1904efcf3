/*
 * Round-trips directory trees through ZIPUtil and checks the entry names of the archives it
 * writes, reading them back with the Ant zip classes. Two archives are also written by hand with
 * ZipOutputStream. They check that a directory entry unpacks as a folder and that an entry
 * climbing out of the target raises an IOException, with nothing landing outside it.
 */
package valdator.commons.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZIPUtilTest {

	@TempDir
	Path tmp;

	/**
	 * Lists only regular files, relative to root and sorted, so two trees compare as equal lists
	 * whatever order the walk takes. Empty folders are not compared.
	 */
	static List<String> files(Path root) throws Exception {
		try (Stream<Path> s = Files.walk(root)) {
			return s.filter(Files::isRegularFile).map(p -> root.relativize(p).toString()).sorted().collect(Collectors.toList());
		}
	}

	/**
	 * Decodes the names as CP850, so the check on Übung.bin holds only if ZIPUtil's names read
	 * back correctly under that encoding. Sorting makes the entry order inside the archive
	 * irrelevant.
	 */
	static List<String> entries(Path zip) throws Exception {
		List<String> names = new ArrayList<>();
		ZipFile zf = new ZipFile(zip.toFile(), "CP850");
		for (Enumeration e = zf.getEntries(); e.hasMoreElements();)
			names.add(((ZipEntry) e.nextElement()).getName());
		// Closing releases the archive file before JUnit removes the temp folder.
		zf.close();
		Collections.sort(names);
		return names;
	}

	@Test
	void treeComesBackTheSame() throws Exception {
		Path src = tmp.resolve("src");
		Files.createDirectories(src.resolve("sub/deep"));
		Files.writeString(src.resolve("a.txt"), "one");
		Files.writeString(src.resolve("sub/b.txt"), "two");
		Files.write(src.resolve("sub/deep/Übung.bin"), new byte[] { 0, 1, 2, (byte) 255 });
		ZIPUtil zip = new ZIPUtil();

		// The expected list shows entries relative to the zipped folder, with '/' separators and
		// no separate entries for sub/ or sub/deep/.
		zip.zipStructure(src.toFile(), tmp.resolve("all.zip").toFile());
		assertEquals(List.of("a.txt", "sub/b.txt", "sub/deep/Übung.bin"), entries(tmp.resolve("all.zip")));
		zip.unzipStructure(tmp.resolve("all.zip").toFile(), tmp.resolve("copy").toFile());
		assertEquals(files(src), files(tmp.resolve("copy")));
		assertArrayEquals(Files.readAllBytes(src.resolve("sub/deep/Übung.bin")), Files.readAllBytes(tmp.resolve("copy/sub/deep/Übung.bin")));

		// With the flag true the walk reaches sub/b.txt. a.txt stays although it also matches
		// "a*", so that pattern does not drop a file the "*.txt" pattern has taken in.
		zip.zipStructure(src.toFile(), tmp.resolve("inc.zip").toFile(), "*.txt", "a*", true);
		assertEquals(List.of("a.txt", "sub/b.txt"), entries(tmp.resolve("inc.zip")));
		// Without an include pattern, "a*" removes a.txt. With the flag false nothing under sub is
		// looked at, which leaves an empty archive.
		zip.zipStructure(src.toFile(), tmp.resolve("exc.zip").toFile(), null, "a*", false);
		assertEquals(List.of(), entries(tmp.resolve("exc.zip")));
		zip.zipStructure(src.toFile(), tmp.resolve("flat.zip").toFile(), null, null, false);
		// With no patterns and the flag false only the top-level a.txt is stored, so the flag is
		// what makes the walk descend into sub.
		assertEquals(List.of("a.txt"), entries(tmp.resolve("flat.zip")));
		zip.zipStructure(src.resolve("sub/b.txt").toFile(), tmp.resolve("one.zip").toFile());
		// A single file is stored under its bare name, without its parent folders.
		assertEquals(List.of("b.txt"), entries(tmp.resolve("one.zip")));
	}

	@Test
	void directoryEntriesBecomeDirectories() throws Exception {
		Path zip = tmp.resolve("dirs.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip.toFile()));
		// The trailing slash marks "d/" as a directory entry.
		out.putNextEntry(new ZipEntry("d/"));
		out.closeEntry();
		out.putNextEntry(new ZipEntry("d/f.txt"));
		out.write("x".getBytes());
		out.closeEntry();
		out.close();
		// d must come out as a folder, not a file, or d/f.txt could not be written inside it.
		new ZIPUtil().unzipStructure(zip.toFile(), tmp.resolve("out").toFile());
		assertEquals("x", Files.readString(tmp.resolve("out/d/f.txt")));
	}

	@Test
	void refusesEntryOutsideTarget() throws Exception {
		Path evil = tmp.resolve("evil.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(evil.toFile()));
		// The entry name climbs one level above the target folder, into tmp itself.
		out.putNextEntry(new ZipEntry("../outside.txt"));
		out.write("x".getBytes());
		out.closeEntry();
		out.close();
		IOException e = assertThrows(IOException.class, () -> new ZIPUtil().unzipStructure(evil.toFile(), tmp.resolve("target").toFile()));
		assertTrue(e.getMessage().contains("outside"));
		// tmp is the target's parent, so this shows nothing was written before the refusal.
		assertFalse(Files.exists(tmp.resolve("outside.txt")));
	}
}
