/*
 * Holds the parsed time, the task and the two markers CrontabHandler checks before starting a task
 * again: scheduled is the explicit flag, and scheduledUntil is the end of the second in which the
 * last start finished.
 */
package valdator.commons.cron;

import org.jcrontab.data.CrontabEntryBean;

/**
 * A crontab entry of CrontabHandler with its task; scheduled while a start of the task is
 * waiting on its Timer or running, and until the second in which that start ended is over.
 */
public class CustomCrontabEntryBean {

	private CrontabEntryBean crontabEntryBean = null;

	private CronBaseTask task = null;

	private boolean scheduled = false;

	/** a check's look-ahead begins at its own second, which may be the one just matched */
	private long scheduledUntil = 0;

	public CrontabEntryBean getCrontabEntryBean() {
		return crontabEntryBean;
	}

	public void setCrontabEntryBean(CrontabEntryBean crontabEntryBean) {
		this.crontabEntryBean = crontabEntryBean;
	}

	public CronBaseTask getTask() {
		return task;
	}

	public void setTask(CronBaseTask task) {
		this.task = task;
	}

	public boolean isScheduled() {
		return scheduled || System.currentTimeMillis() < scheduledUntil;
	}

	public void setScheduled(boolean scheduled) {
		this.scheduled = scheduled;
		if (!scheduled) {
			// Rounds up to the next full second: at 12345678 ms the value becomes 12346000, so a
			// check later in that second still sees the entry as scheduled. Setting true leaves
			// scheduledUntil unchanged.
			scheduledUntil = (System.currentTimeMillis() / 1000 + 1) * 1000;
		}
	}
}
