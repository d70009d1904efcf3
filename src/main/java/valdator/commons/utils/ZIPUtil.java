/*
 * Packs a directory tree into a zip archive and unpacks an archive into a directory, using Ant's
 * zip classes with CP850 entry names. zipStructure walks the tree through zipStructRec, building
 * slash-separated paths relative to the start directory and filtering files by wildcard pattern.
 * unzipStructure recreates each entry's folders under the destination and copies its bytes. It
 * refuses any entry that resolves outside the destination. main runs both directions on fixed
 * local paths.
 */
package valdator.commons.utils;

import valdator.commons.file.WildcardFilterUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

public class ZIPUtil {

	public void unzipStructure(File zipFile, File destDir) throws Exception {
		destDir.mkdirs();

		// Both directions use CP850 for entry names, so archives written here read back with the
		// same names.
		ZipFile zipF = new ZipFile(zipFile, "CP850");

		Enumeration enumer = zipF.getEntries();

		try {
			while (enumer.hasMoreElements()) {
				ZipEntry zipEntry = (ZipEntry) enumer.nextElement();

				byte[] buffer = new byte[1024];

				String name = zipEntry.getName();

				// "a/b/c.txt" splits into dir "a/b" and name "c.txt". A directory entry "a/b/"
				// gives dir "a/b" and an empty name, so destFile is that folder.
				String dir = null;
				if (name.indexOf("/") != -1) {
					dir = name.substring(0, name.lastIndexOf("/"));
					name = name.substring(name.lastIndexOf("/") + 1);
				}
				File newDestDir = destDir;
				if (dir != null) {
					newDestDir = new File(destDir, dir);
				}

				File destFile = new File(newDestDir, name);
				// Canonical paths resolve ".." segments and links, so an entry such as "../x" is
				// rejected before any folder or file is made.
				if (!isInsideDirectory(destDir, destFile)) {
					throw new IOException("Zip entry outside of target directory: " + zipEntry.getName());
				}

				if (dir != null) {
					newDestDir.mkdirs();
				}
				// A directory entry needs only its folders, which were made just above.
				if (zipEntry.isDirectory()) {
					continue;
				}

				InputStream is = zipF.getInputStream(zipEntry);

				FileOutputStream fos = new FileOutputStream(destFile);

				int read;
				while ((read = is.read(buffer, 0, 1024)) >= 0) {
					fos.write(buffer, 0, read);
				}
				fos.close();
				is.close();
			}
		} finally {
			zipF.close();
		}
	}

	/**
	 * Appending the separator to the base stops a sibling such as /dest2 from passing as inside
	 * /dest. The equality check accepts the base itself.
	 */
	private static boolean isInsideDirectory(File baseDir, File file) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.equals(basePath) || filePath.startsWith(basePrefix);
	}

	public void zipStructure(File startDir, File zipFile) throws Exception {
		zipStructure(startDir, zipFile, null, null, true);
	}

	/**
	 * Only one pattern applies: when includePattern is set, excludePattern is ignored.
	 */
	public void zipStructure(File startDir, File zipFile, String includePattern, String excludePattern, boolean recursive) throws Exception {
		FileOutputStream fos = new FileOutputStream(zipFile);
		ZipOutputStream out = new ZipOutputStream(fos);
		out.setEncoding("CP850");
		try {
			zipStructRec(startDir, out, null, includePattern, excludePattern, recursive);
		} finally {
			out.close();
		}
	}


	private void zipStructRec(File dir, ZipOutputStream out, String path, String includePattern, String excludePattern, boolean recursive) throws Exception {
		// A non-directory is a file to add. A new WildcardFilterUtils is built for each file and
		// matched against the File itself.
		if (!dir.isDirectory()) {

			boolean doZip = true;

			if (includePattern != null) {
				WildcardFilterUtils wcu = new WildcardFilterUtils(includePattern);
				doZip = wcu.matches(dir);
			} else if (excludePattern != null) {
				WildcardFilterUtils wcu = new WildcardFilterUtils(excludePattern);
				doZip = !wcu.matches(dir);
			}

			if (doZip) {
				byte[] buf = new byte[1024];

				InputStream in = new FileInputStream(dir);

				// Path is null only when startDir is itself a file, and the entry then takes the
				// file's own name.
				String p = (path == null ? dir.getName() : path);

				out.putNextEntry(new ZipEntry(p));

				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}

				out.closeEntry();
				in.close();
			}
		} else {
			// Directories get no entries of their own, so empty folders are not kept in the
			// archive.
			File files[] = dir.listFiles();
			if (files != null) {
				int len = files.length;
				for (int i = 0; i < len; i++) {
					// startDir/sub/a.txt gets the entry name "sub/a.txt".
					String p = (path == null ? "" : path + "/") + files[i].getName();
					// Without recursion, subdirectories are skipped but files directly in startDir
					// are still added.
					if (recursive || !files[i].isDirectory()) {
						zipStructRec(files[i], out, p, includePattern, excludePattern, recursive);
					}
				}
			}
		}
	}

	public static void main(String[] args) {
		try {
			File startDir = new File("c:\\temp\\d3d");
			File zipFile = new File("c:\\test.zip");
			ZIPUtil zipUtil = new ZIPUtil();
			zipUtil.zipStructure(startDir, zipFile);
			File destDir = new File("c:\\temp\\d3d_copy");
			zipUtil.unzipStructure(zipFile, destDir);
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		System.err.println("Finished");
	}
}
