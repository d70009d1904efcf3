/*
 * Hands out temporary files in a shared folder and keeps stream handlers under numeric string ids,
 * with a timer that clears expired entries. createTempFile resolves the folder, starts the single
 * sweeper on first use and picks an unused name. createDynamicTempFile stores a handler that
 * getTempFileStreamById later opens. Entries with an expiry go into rememberedFiles, which run
 * checks every 60 seconds. counter feeds both ids and file names, so they share one sequence.
 */
package valdator.commons.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public final class TempFile extends TimerTask {
	public static String tempFolder = null;

	public static long counter = 0;

	private static Vector rememberedFiles = new Vector();

	public static TempFile tempFileInstance = null;

	public static Hashtable tempFileIds = new Hashtable();

	private TempFile() {
		Timer timer = new Timer();
		timer.schedule(this, 60000, 60000);
	}

	/**
	 * An expirationTime of -1 means no deadline, and the id then works for one fetch only. Any
	 * other value is a delay in milliseconds: 30000 at time T expires at T+30000 and is dropped at
	 * the next sweep. The sweeper only exists once createTempFile has run.
	 */
	public static synchronized String createDynamicTempFile(TempFileStreamHandler handler, long expirationTime) {
		counter++;

		String id = counter + "";

		TempFileInfoBean tfib = new TempFileInfoBean();

		if (expirationTime == -1) {
			tfib.setExpirationTime(expirationTime);
		} else {
			tfib.setExpirationTime(System.currentTimeMillis() + expirationTime);
			rememberedFiles.add(tfib);
		}
		tfib.setHandler(handler);
		tfib.setId(id);
		tempFileIds.put(id, tfib);
		return id;
	}

	/**
	 * Returns null for ids that are unknown, already fetched or swept.
	 */
	public static InputStream getTempFileStreamById(String id) {
		TempFileInfoBean tfib = (TempFileInfoBean) tempFileIds.get(id);
		if (tfib != null) {
			// entries without expiration time can be fetched only once
			if (tfib.getExpirationTime() == -1) {
				tempFileIds.remove(id);
			}
			return tfib.getHandler().getInputStream();

		}

		return null;
	}

	public static synchronized File createTempFile(long expirationTime) {
		return createTempFile(expirationTime, null, null);
	}

	public static synchronized File createTempFile(long expirationTime, String baseName, String extension) {
		// Creating the instance schedules run on a Timer, first after 60 seconds and then every 60
		// seconds.
		if (tempFileInstance == null) {
			tempFileInstance = new TempFile();
		}

		File tmpFolder = null;
		// The folder is resolved once: under jboss.server.home.dir when that property is set, else
		// /tmp/ngfstmp on slash-separated systems, else c:\temp\ngfstmp.
		if (tempFolder == null) {
			String serverHome = System.getProperty("jboss.server.home.dir");
			if (serverHome != null && serverHome.length() > 0) {
				tempFolder = serverHome + "/ngfstmp";
			} else if (File.separator.equals("/")) {
				tempFolder = "/tmp/ngfstmp";
			} else {
				tempFolder = "c:\\temp\\ngfstmp";
			}
			tmpFolder = new File(tempFolder);
			tmpFolder.mkdirs();
		} else {
			tmpFolder = new File(tempFolder);
		}

		File tmpFile = null;

		// The name is built from millis and counter, and is retried until no file with that name
		// exists; nothing is created on disk here.
		while (tmpFile == null || tmpFile.exists()) {
			counter++;

			if (baseName != null && extension != null) {
				tmpFile = new File(tmpFolder, baseName + "_" + System.currentTimeMillis() + "_" + counter + "." + extension);
			} else {
				tmpFile = new File(tmpFolder, "tmpFile_" + System.currentTimeMillis() + "_" + counter);
			}
		}

		// This bean gets no id and lives only in rememberedFiles, so with -1 the file is not
		// tracked at all.
		TempFileInfoBean tfib = new TempFileInfoBean();

		if (expirationTime == -1) {
			tfib.setExpirationTime(expirationTime);
		} else {
			tfib.setExpirationTime(System.currentTimeMillis() + expirationTime);
			rememberedFiles.add(tfib);
		}
		tfib.setTempFile(tmpFile);

		return tmpFile;
	}

	public static synchronized void setTempFolder(String tmpFolder) {
		tempFolder = tmpFolder;
		File tFolder = new File(tempFolder);
		tFolder.mkdirs();
	}

	public static File getTempFileFilled(String fileName, InputStream in, int bToCopy) throws IOException {
		// 6000000 ms is 100 minutes. Writing stops after bToCopy bytes, but the stream is still
		// read to its end.
		File f = createTempFile(6000000);
		FileOutputStream fos = new FileOutputStream(f);

		int bufSize = 64000;

		byte[] buffer = new byte[bufSize];
		int read;
		long amnt = 0;
		while ((read = in.read(buffer, 0, bufSize)) > 0) {
			int toWrite = read;
			if (bToCopy - amnt < read) {
				toWrite = (int) (bToCopy - amnt);
			}
			amnt += toWrite;
			fos.write(buffer, 0, toWrite);
		}

		fos.close();

		return f;
	}

	@Override
	public void run() {
		// delete expired registered files
		synchronized (rememberedFiles) {
			// pos only moves past kept entries, because removeElementAt shifts the next entry into
			// the current slot.
			int len = rememberedFiles.size();
			int pos = 0;
			for (int i = 0; i < len; i++) {
				TempFileInfoBean tfib = null;
				try {
					tfib = (TempFileInfoBean) rememberedFiles.elementAt(pos);
					if (tfib.getExpirationTime() >= 0) {

						if (System.currentTimeMillis() > tfib.getExpirationTime()) {
							File tFile = tfib.getTempFile();
							if (tFile != null && tFile.exists()) {
								tFile.delete();
							}

							rememberedFiles.removeElementAt(pos);
							if (tfib.getId() != null) {
								tempFileIds.remove(tfib.getId());
							}
						} else {
							pos++;
						}
					}
				} catch (Exception e) {
					e.printStackTrace(System.err);
				}
			}
		}

		// 86,400,000 ms. This pass covers every file in the folder, tracked or not.
		long oneDay = 24 * 60 * 60 * 1000;

		// delete anything in the temp folder older than one day
		if (tempFolder != null) {
			File tFolder = new File(tempFolder);
			File subFiles[] = tFolder.listFiles();
			if (subFiles != null) {
				int len = subFiles.length;
				for (int i = 0; i < len; i++) {
					if (subFiles[i].lastModified() + oneDay < System.currentTimeMillis()) {
						subFiles[i].delete();
					}
				}
			}
		}

	}

}
