/*
 * Implemented by the caller of createDynamicTempFile to hand over the content as a stream.
 */
package valdator.commons.utils;

import java.io.InputStream;

/**
 * Supplies the content of a dynamic temp file registered with TempFile.createDynamicTempFile.
 */
public interface TempFileStreamHandler {
	public InputStream getInputStream();
}
