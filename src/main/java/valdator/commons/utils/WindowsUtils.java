/*
 * Reads a Windows environment variable by running cmd /c echo %NAME% and returning the first
 * output line. Any exception leaves the result null.
 */
package valdator.commons.utils;

import java.io.DataInputStream;

public final class WindowsUtils {

	public static String getEnv(String env) {
		String value = null;

		try {
			String command[] = { "cmd", "/c", "echo", "%" + env + "%" };
			Process p = Runtime.getRuntime().exec(command);

			DataInputStream procIn = new DataInputStream(p.getInputStream());
			value = procIn.readLine();

			if (value.toLowerCase().indexOf("echo ") >= 0) {
				procIn.close();
				System.exit(1);
			}

			procIn.close();
		} catch (Exception e) {
		}

		return value;
	}
}
