/*
 * Holds what TempFile keeps for one registration: the handler for dynamic content, the file, the
 * id and the expiry. Nothing is checked here, and expirationTime is 0 until set.
 */
package valdator.commons.utils;

import java.io.File;

/**
 * A temp file or dynamic temp file registered with TempFile, with its expiration time in ms
 * (-1: none).
 */
public class TempFileInfoBean {
	private long expirationTime;
	private TempFileStreamHandler handler;
	private String id;
	private File tempFile;

	public long getExpirationTime() {
		return expirationTime;
	}

	public void setExpirationTime(long expirationTime) {
		this.expirationTime = expirationTime;
	}

	public TempFileStreamHandler getHandler() {
		return handler;
	}

	public void setHandler(TempFileStreamHandler handler) {
		this.handler = handler;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public File getTempFile() {
		return tempFile;
	}

	public void setTempFile(File tempFile) {
		this.tempFile = tempFile;
	}
}
