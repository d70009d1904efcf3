/*
 * Prints a message to standard error, prefixed with the local time in year.month.day
 * hour:minute:second form.
 */
package valdator.commons.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtil {
	public static void log(String s) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		String ds = sdf.format(new Date());
		System.err.println(ds + ": " + s);
	}
}
