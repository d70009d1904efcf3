package valdator.commons.string;

import valdator.commons.logging.Log;
import valdator.commons.system.SystemProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;

import org.apache.commons.codec.binary.Hex;

/**
 * In dieser Klasse befinden sich Hilfsfunktionen um Werte in einen String umzuwandeln
 * 
 *
 */
public final class StringConverterUtils {

  /**
   * The spaces place 'A' at index 26, so indexOf & 0xf maps 'A'..'F' to 10..15, the same as
   * 'a'..'f'. Example: 'C' is at 28, and 28 & 0xf = 12.
   */
  private final static String HEXINDEX = "0123456789abcdef          ABCDEF";

  public static String toString(Throwable e) {
    // Closing the writers is declared to throw IOException, hence the catch; on that path "" is
    // returned.
    try (StringWriter sw = new StringWriter(); PrintWriter pw = new PrintWriter(sw)) {
      e.printStackTrace(pw);
      return sw.toString();
    } catch (IOException ioe) {
      Log.error(ioe);
      return "";
    }
  }

  public static String formatDate(Date d, String lang) {
    // A new formatter is built per call because SimpleDateFormat is not thread-safe.
    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
    return sdf.format(d);
  }

  public static String formatTime(Date d, String lang) {
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
    return sdf.format(d);
  }

  /**
   * 
   * Hexstring zu ByteArray
   * 
   * @param inputHexString
   *        der string der byteweise in HEX enthalten ist
   * @return ein Byte Array welches in Hex zurückverwandelt wurde
   */

  public static byte[] toByte(String inputHexString) {
    // Each pair of characters becomes one byte, and with an odd length the last character is
    // ignored. Example: "1aF" gives the single byte 0x1a.
    int l = inputHexString.length() / 2;
    byte[] data = new byte[l];

    char c;
    int n, b;
    for (int i = 0, j = 0; i < l; i++) {
      c = inputHexString.charAt(j++);
      n = HEXINDEX.indexOf(c);
      b = (n & 0xf) << 4;
      c = inputHexString.charAt(j++);
      n = HEXINDEX.indexOf(c);
      b += n & 0xf;
      data[i] = (byte) b;
    }

    return data;
  }

  public static void pipe(InputStream fdis, OutputStream fdos) throws IOException {
    pipe(fdis, fdos, 8192);
  }

  public static void pipe(InputStream fdis, OutputStream fdos, int iLength) throws IOException {
    byte[] buffer = new byte[iLength];
    // Copies until read returns 0 or -1. Neither stream is flushed or closed, and a buffer length
    // of 0 copies nothing.
    int count;
    while ((count = fdis.read(buffer)) > 0) {
      fdos.write(buffer, 0, count);
    }
  }

  /**
   * Returns null when reading fails (the error is logged). The stream is not closed.
   */
  public static byte[] toByteArray(InputStream theStream) {
    try (ByteArrayOutputStream buffer = new ByteArrayOutputStream()){

      int size;
      byte[] data = new byte[16384];

      while ((size = theStream.read(data, 0, data.length)) != -1) {
        buffer.write(data, 0, size);
      }

      return buffer.toByteArray();
    } catch (IOException ioe) {
      Log.error(ioe);
      return null;
    }
  }

  /**
   * Returns null for a null string or an unsupported encoding.
   */
  public static ByteArrayInputStream toByteArrayInputStream(String theString, String encoding) {
    if (null == theString) {
      return null;
    }
    try {
      return new ByteArrayInputStream(theString.getBytes(encoding));
    } catch (Exception exc) {
      Log.error(exc);
      return null;
    }

  }

  public static String toHexString(byte[] arrb) {
    return new String(Hex.encodeHex(arrb));
  }

  public static InputStream toStream(String theString, String encoding)
      throws UnsupportedEncodingException {
    return new ByteArrayInputStream(theString.getBytes(encoding));
  }

  public static ByteArrayInputStream toStream(String theString) {
    // ByteArrayInputStream wird hier immer OHNE close-Statement geliefert
    ByteArrayInputStream bis = null;
    try {

	      // bis stays null if the charset lookup or the encoding fails.
	      bis = new ByteArrayInputStream(theString.getBytes(SystemProperties.getCharset()));

    } catch (Exception exc) {
      Log.error(exc);
    }

    return bis;
  }

  public static String toString(InputStream theStream) {
    byte[] bytes = toByteArray(theStream);
    // A failed read and an empty stream both give "".
    if (null != bytes) {
      return new String(bytes, SystemProperties.getCharset());
    }
    return "";
  }

  /**
   * konvertiert den kompletten Stream in einen String
   *
   * @param theStream
   * @param encoding
   * @return
   */
  public static String toString(final InputStream theStream, final String encoding) {
    String text = "";
    // String "\\A" means "The beginning of the input" tell Scanner.useDelimiter to read once (\A = Anfang
    // des Strings)
    try (Scanner s = new Scanner(theStream, encoding)) {
      // With \A the first token is the whole input, and an empty stream yields "". Closing the
      // Scanner also closes theStream.
      text = s.useDelimiter("\\A").hasNext() ? s.next() : "";
    }
    return text;
  }

  public static void writeToStream(ByteArrayOutputStream baos, byte[] theBytes) {
    try {
      baos.write(theBytes);
    } catch (IOException exc) {
      Log.error(exc);
    }

  }

  public static void writeToStream(ByteArrayOutputStream baos, String theString) {
    try {
      // Uses the platform default charset.
      baos.write(theString.getBytes());
    } catch (IOException exc) {
      Log.error(exc);
    }
  }

  /**
   * Joins an array of Strings into a single String
   *
   * @param array
   *          An array of strings
   * @param delimiter
   *          The string placed between the joined strings
   * @return A single string
   */
  public static String join(String[] array, String delimiter) {
    boolean first = true;
    StringBuilder sb = new StringBuilder();
    if (array != null) {
      // Null elements are appended as "null"; a null array gives "".
      for (String s : array) {
        if (first) {
          first = false;
        } else {
          sb.append(delimiter);
        }
        sb.append(s);
      }
    }
    return sb.toString();
  }
}
