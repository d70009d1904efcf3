/*
 * Static shortcut that makes a new EnvTools for each call and returns its answer.
 */
package valdator.commons.utils;

public class OsTool {

	/**
	 * @return WINDOWS, LINUX or MAC for the running system, as EnvTools maps os.name; null for
	 *         any other
	 */
	public static String getOs() {
		return new EnvTools().getOs();
	}
}
