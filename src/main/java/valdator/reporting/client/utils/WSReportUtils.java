/*
 * Downloads a temporary file from the wsfiling endpoint. It builds a query URL from the session id
 * and the encoded file name, posts it, and copies the response stream into a local file in 1 KB
 * chunks.
 */
package valdator.reporting.client.utils;

import valdator.commons.http.HTTPUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;

public class WSReportUtils {
  public void downloadFile(String address, String wsSessionId, String fileName, File toFile) throws Exception {
    HTTPUtils httpUtils = new HTTPUtils();
    String url = address + "/dynawebservices/wsfiling";
    String download = url + "?action=getTemp&deleteAfterDownload=true&"+
    "wsSessionId=" + wsSessionId + "&tmpFile=" + URLEncoder.encode(fileName);
    InputStream is = null;
    FileOutputStream fos = null;
    try {
      httpUtils.setTimeout(10 * 60 * 1000);
      is = httpUtils.sendPostRequest(download);
      fos = new FileOutputStream(toFile);
      byte[] buffer = new byte[1024];
      while (true) {
        int read = is.read(buffer);
        // A negative read means end of stream; if an earlier read throws, the partly written file
        // stays on disk.
        if (read < 0) {
          break;
        }
        fos.write(buffer, 0, read);

      }

    }
    catch (Exception e) {
      System.err.println("Got no content");
      throw e;
    }
    finally {
      if (fos != null){
        fos.close();}
      if (is != null){
        is.close();}
    }

  }
}
