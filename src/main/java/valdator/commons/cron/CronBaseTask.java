/*
 * Subclasses implement only runTask. run wraps it with the clean-up that lets the handler reuse
 * the entry, and the two setters hand over the Timer and entry for one start.
 */
package valdator.commons.cron;

import java.util.Timer;

/**
 * A task that CrontabHandler starts at the times of its crontab entry. run() runs runTask() on
 * the one-shot Timer the handler made for this start; afterwards that Timer is ended and the
 * entry can be scheduled again for its next matching time.
 */
public abstract class CronBaseTask {

	private Timer timer = null;

	private CustomCrontabEntryBean customCrontabEntryBean = null;

	public abstract void runTask();

	public void run() {
		// The finally block runs even when runTask throws, so a failing task still ends its Timer
		// thread and can start again at its next time.
		try {
			runTask();
		} finally {
			if (timer != null) {
				timer.cancel();
			}
			if (customCrontabEntryBean != null) {
				// Clears scheduled and blocks the rest of the current second, as
				// CustomCrontabEntryBean.isScheduled shows.
				customCrontabEntryBean.setScheduled(false);
			}
		}
	}

	public Timer getTimer() {
		return timer;
	}

	public void setTimer(Timer timer) {
		this.timer = timer;
	}

	public void setCustomCrontabEntryBean(CustomCrontabEntryBean customCrontabEntryBean) {
		this.customCrontabEntryBean = customCrontabEntryBean;
	}
}
