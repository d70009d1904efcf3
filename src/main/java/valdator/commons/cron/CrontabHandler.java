/*
 * Schedules named jobs from crontab time strings through one shared checker. The static methods
 * lazily create a single instance whose own Timer runs the check every 30 seconds, and entries
 * live in crontabEntries keyed by ident. Each check scans a 120-second window. For every entry not
 * yet marked scheduled whose parsed schedule matches a second in that window, it gives the task
 * its own one-shot Timer carrying a TaskStarter for that instant. The per-task Timer is stored on
 * the task, which is how removal cancels a pending run, and TimerHolder keeps the checker and each
 * starter referenced.
 */
package valdator.commons.cron;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import org.jcrontab.data.CrontabEntryBean;
import org.jcrontab.data.CrontabParser;

public class CrontabHandler extends TimerTask {

	/*
	 * The crontab entries
	 */

	Hashtable crontabEntries = new Hashtable();

	/**
	 * Only a single instance of a CrontabHandler is needed, thus the
	 * pattern below is used
	 */

	public static CrontabHandler handler = null;

	/**
	 * Creates the instance and starts its check timer only on first use; after killCrontabHandler
	 * clears the field, the next call builds and starts a fresh one.
	 */
	private static synchronized CrontabHandler getInstance() {
		if (handler == null) {
			handler = new CrontabHandler();
			handler.init();
		}
		return handler;
	}

	/**
	 * Needed to shutdown the CrontabHandler
	 */
	 
	public static synchronized void killCrontabHandler() {
		// Pending per-task timers are cancelled before the checker stops, then the field is
		// cleared so a later static call starts over with an empty table.
		getInstance().removeAllTasks();
		getInstance().kill();
		handler = null;
	}

	/**
	 * Stops the check timer and releases this task from the TimerHolder
	 */
	public void kill() {
		timer.cancel();
		TimerHolder.remove(this);
	}

	/*
	 * Call static methods to change the crontab entries
	 */

	public static void addCronTask(String ident, String time,
			CronBaseTask task) {
		if (time != null) {
			// A time beginning with "#" is treated as disabled and skipped without any message.
			if (!time.startsWith("#")) {
				getInstance().addTask(ident, time, task);
			}
		} else {
			System.err.println("Didn't start task: " + ident
					+ ", no time given");
		}
	}

	public static void removeCronTask(String ident) {
		getInstance().removeTask(ident);
	}

	public static void removeAllCronTasks() {
		getInstance().removeAllTasks();
	}

	public static void removeAllCronTasks(String ident) {
		getInstance().removeAllTasks(ident);
	}

	/*
	 * Add and remove internal entries
	 */

	private synchronized void addTask(String ident, String time,
			CronBaseTask task) {
		try {
			System.err.println("Scheduled: " + ident + ", " + time);
			CrontabParser cp = new CrontabParser();
			// The parser reads a full crontab line, so two placeholder tokens are appended after
			// the time fields; a parse failure lands in the catch and nothing is stored.
			CrontabEntryBean ceb = cp.marshall(time + " a b");
			// Years are left open and seconds fixed at 0, since the five-field time string carries
			// neither.
			ceb.setYears("*");
			ceb.setSeconds("0");
			ceb.setBusinessDays(true);
			CustomCrontabEntryBean cceb = new CustomCrontabEntryBean();
			cceb.setCrontabEntryBean(ceb);
			task.setCustomCrontabEntryBean(cceb);
			cceb.setTask(task);
			// An existing entry under the same ident is replaced.
			crontabEntries.put(ident, cceb);
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

	private synchronized void removeTask(String ident) {
		if (crontabEntries.containsKey(ident)) {
			CustomCrontabEntryBean cceb = (CustomCrontabEntryBean) crontabEntries.get(ident);
			if (cceb != null){
				if (cceb.getTask() != null){
					if (cceb.getTask().getTimer() != null){
						// Cancelling the per-task timer drops a run that has been scheduled but
						// has not yet fired.
						cceb.getTask().getTimer().cancel();
					}
				}
			}
			crontabEntries.remove(ident);
		}
	}
/**
 * Removes all the entries set through {@link #addCronTask(String, String, CronBaseTask)}
 */
 	
	private synchronized void removeAllTasks() {
		removeAllTasks(null);
	}
	
	/**
	 * 
	 * @param id if you set the id as a pattern you can clear either all CronTasks
	 * or only those, who's id matches. For example if you set the Id to "valdator.ftp"
	 * than all Tasks that have an valdator.ftp* id will be removed
	 */
	
	private synchronized void removeAllTasks(String id) {
		Enumeration enumer = crontabEntries.keys();
		ArrayList removeList = new ArrayList();
		while (enumer.hasMoreElements()) {
			String ident = (String) enumer.nextElement();
			// A null id matches every key; otherwise only keys starting with id are taken.
			if ((id != null) && (!ident.startsWith(id))) {
				continue;
			}
			CustomCrontabEntryBean cceb = (CustomCrontabEntryBean) crontabEntries.get(ident);
			if (cceb.getTask().getTimer() != null) {
				cceb.getTask().getTimer().cancel();
			}
			removeList.add(ident);
		}
		// Keys are collected during the scan and removed only afterwards, so the table is not
		// altered while its key enumeration is in use.
		int len = removeList.size();
		for (int i = 0; i < len; i++) {
			String ident = (String) removeList.get(i);
			crontabEntries.remove(ident);
		}
	}

	/*
	 * Check for task starts every 30 seconds
	 */

	private void init() {
		timer = new Timer();
		// First check after one second, then every 30 seconds; the 120-second window in run is
		// longer than this period, so windows overlap and the scheduled flag keeps an entry from
		// being booked twice.
		timer.schedule(this, 1000L, 30000L);
		TimerHolder.put(this);
	}

	/*
	 * Looks ahead over the next 120 seconds and schedules every entry
	 * whose crontab time matches one of them
	 */

	@Override
	public void run() {
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date(System.currentTimeMillis()));
			System.err.println("crontab check...");
			for (int i = 0; i < 120; i++) {
				Enumeration enumer = crontabEntries.keys();
				while (enumer.hasMoreElements()) {
					String key = (String) enumer.nextElement();
					CustomCrontabEntryBean cceb = (CustomCrontabEntryBean) crontabEntries.get(key);
					if (cceb != null && !cceb.isScheduled()) {
						CrontabEntryBean ceb = cceb.getCrontabEntryBean();
						// The match is made against cal, which moves forward one second per outer
						// pass, starting from now.
						if (ceb.equals(cal)) {
							cceb.setScheduled(true);
							// Each run gets its own Timer, so cancelling it affects only this
							// task.
							Timer timer = new Timer();
							cceb.getTask().setTimer(timer);
							TaskStarter taskStarter = new TaskStarter(
									cceb.getTask(), timer);
							timer.schedule(taskStarter, cal.getTime());
							TimerHolder.put(taskStarter);
							System.err.println("Scheduled " + key + " on: "
									+ cal.getTime());
						}
					}
				}
				cal.add(Calendar.SECOND, 1);
			}
		} catch (Exception e) {
			// Catching everything keeps the exception inside run; one escaping a TimerTask would
			// end the Timer's thread and stop all further checks.
			e.printStackTrace(System.err);
		}
	}

	/* testing */

	public static void main(String[] args) {
		// new Timer() uses a non-daemon thread, so the JVM keeps running after main returns and
		// the test task keeps firing.
		CrontabHandler.addCronTask("ident_1", "* * * * *", new TestTask());
	}

	/**
	 * The checker's own timer, set in init and cancelled in kill; it is separate from the per-task
	 * timers created in run.
	 */
	Timer timer = null;
}
