/*
 * Holds timer tasks and threads in a static table so they stay referenced. Each is keyed by a type
 * prefix plus its hash code, and timerCounter adds one per put and subtracts one per remove. Two
 * objects with the same prefix and hash code share a key, so the later put replaces the earlier
 * one.
 */
package valdator.commons.cron;

import java.util.Hashtable;
import java.util.TimerTask;

/**
 * This class holds strong references to timer tasks and threads,
 * so they are not garbage collected while they are still needed.
 * Used by the CrontabHandler class.
 *
 */

public class TimerHolder {

	public static long timerCounter = 0;
	public static Hashtable taskList = new Hashtable();

	public static synchronized void put(TimerTask tt) {
		String ident = "TimerTask_" + tt.hashCode();
		put(ident, tt);
	}

	public static synchronized void put(Thread tt) {
		String ident = "Thread_" + tt.hashCode();
		put(ident, tt);
	}

	private static synchronized void put(String ident, Object tt) {
		taskList.put(ident, tt);
		timerCounter++;
	}

	public static synchronized void remove(TimerTask tt) {
		String ident = "TimerTask_" + tt.hashCode();
		remove(ident, tt);
	}

	public static synchronized void remove(Thread tt) {
		String ident = "Thread_" + tt.hashCode();
		remove(ident, tt);
	}

	public static synchronized void remove(String ident, Object tt) {
		taskList.remove(ident);
		timerCounter--;
	}

}
