/*
 * Reads environment-related values: an environment variable, the user home directory with
 * backslashes turned into forward slashes, and a coarse OS name. Two private helpers run a shell
 * echo of a variable and collect its standard output byte by byte into a string.
 */
package valdator.commons.utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class EnvTools {

	public String getEnvParameter(String varName) throws Exception {
		return System.getenv(varName);
	}

	public String getHomeDir() throws Exception {
		String homeDir = System.getProperty("user.home");
		if (homeDir != null)
			homeDir = homeDir.replaceAll("\\\\", "/");
		return homeDir;
	}

	/**
	 * Returns WINDOWS, LINUX or MAC by os.name prefix, and null for any other system.
	 */
	String getOs() {
		String os = System.getProperty("os.name");
		try {
			if (os.startsWith("Windows")) {
				return "WINDOWS";
			} else if (os.startsWith("Linux")) {
				return "LINUX";
			} else if (os.startsWith("Mac OS X")) {
				return "MAC";
			} else {
				return null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	private String windowsRunEcho(String varName) throws IOException {
		Process p = Runtime.getRuntime().exec("cmd /c echo %" + varName + "%");

		InputStream stdoutStream = new BufferedInputStream(p.getInputStream());

		StringBuffer buffer = new StringBuffer();
		for (;;) {
			int c = stdoutStream.read();
			if (c == -1)
				break;
			// Each byte is cast directly to a char, so the output is read as single-byte
			// characters.
			buffer.append((char) c);
		}
		String outputText = buffer.toString();

		stdoutStream.close();
		// The process is destroyed once its output has ended.
		p.destroy();
		return outputText;
	}

	private String linuxMacRunEcho(String varName) throws IOException {
		Process p = Runtime.getRuntime().exec("echo ${" + varName + "}");

		InputStream stdoutStream = new BufferedInputStream(p.getInputStream());

		StringBuffer buffer = new StringBuffer();
		for (;;) {
			int c = stdoutStream.read();
			if (c == -1)
				break;
			buffer.append((char) c);
		}
		String outputText = buffer.toString();

		stdoutStream.close();
		return outputText;
	}

	public static void main(String[] args) {
		try {
			EnvTools envTools = new EnvTools();
			System.err.println(envTools.getEnvParameter("USERNAME"));
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

}
