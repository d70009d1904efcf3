/*
 * Base for actions owned by a SystemStatistic. The two-argument constructor registers the action
 * with its parent. startAction runs runActionImpl on a background thread while status, running and
 * dateInfo track the run. The addToLog overloads turn messages and exceptions into
 * SystemStatisticLog entries on a concurrent queue, and cron and error-mail settings are plain
 * fields.
 */
package valdator.commons.statistic;

import valdator.commons.string.StringConverterUtils;

import java.util.Date;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.log4j.Level;
import org.apache.log4j.Priority;

public abstract class SystemAction implements Statistic {
	public static enum Status {
		NOT_RUNNING, OK, ERROR, RUNNING;
	}

	protected SystemStatistic parent;

	protected String name;

	protected Map<String, Object> configValues;

	protected Date dateInfo;

	protected boolean running;

	protected String lastMessage;

	/**
	 * The queue is concurrent, so the run thread can append while other threads read or clear it.
	 */
	private Queue<SystemStatisticLog> log = new ConcurrentLinkedQueue<SystemStatisticLog>();

	protected String relativeOpenId;

	protected String downloadFile;

	protected String error;

	/**
	 * Five-field cron expression; the default matches every minute.
	 */
	protected String cronTime = "* * * * *"; 

	protected boolean enableCron;

	protected SystemStatistic.MailErrorsSetting mailErrorsSetting = SystemStatistic.MailErrorsSetting.BEHAVE_LIKE_PARENT;

	protected Status status = Status.NOT_RUNNING;

	public SystemAction() {
	}

	/**
	 * parent must not be null. Registration happens before any subclass constructor body runs, so
	 * subclass fields are still unset when the parent first sees this object.
	 */
	protected SystemAction(String name, SystemStatistic parent) {
		this();
		this.parent = parent;
		this.name = name;
		System.out.println("SystemStatistics.registerAction: " + name + ", " + parent.getName());
		parent.registerAction(this);
	}

	public String getName() {
		return name;
	}

	public abstract String getDescription();

	public abstract String getShortDescription();

	public void setConfig(Map<String, Object> configData) throws Exception {
		this.configValues = configData;
	}

	/**
	 * Last thread started by startAction; waitForAction joins it.
	 */
	Thread actionThread;

	/**
	 * Runs runActionImpl on a new thread and returns false if a run is already marked running. The
	 * running flag is set before that thread starts.
	 */
	public synchronized boolean startAction(final String button) {
		if (!running) {
			running = true;
			Runnable testRun = new Runnable() {
				@Override
				public void run() {
					status = Status.RUNNING;
					running = true;
					// dateInfo marks the start of the run and is overwritten again at its end.
					dateInfo = new Date();

					try {
						runActionImpl(button);
						status = Status.OK;
					} catch (SystemActionException e) {
						status = Status.ERROR;
					} finally {
						// RUNNING at this point means an unchecked exception escaped
						// runActionImpl, which is recorded as ERROR; running is cleared in every
						// case so a later start can proceed.
						if (status == Status.RUNNING)
							status = Status.ERROR;
						running = false;
						dateInfo = new Date();
					}
				}
			};
			actionThread = new Thread(testRun);
			actionThread.start();
			return true;
		}
		return false;
	}

	/**
	 * Returns at once if no action was ever started.
	 */
	public void waitForAction() throws Exception {
		if (actionThread != null)
			actionThread.join();
	}

	public abstract void runActionImpl(String button) throws SystemActionException;

	public abstract void runActionSync(String button);

	public abstract Map<String, SystemConfigAttribute> getConfig();

	protected void addToLog(SystemStatisticLog log) {
		this.log.offer(log);
	}

	protected void addToLog(String message, String detail, String objectId, Throwable t) {
		SystemStatisticLog err = buildError(message, detail, objectId, t);
		addToLog(err);
	}

	protected void addToLog(String message, String detail, String objectId, boolean error) {
		// Severity is INFO even when error is true; the flag only sets the exception marker.
		addToLog(Level.INFO.toString(), message, detail, objectId, error);
	}

	protected void addToLog(String severity, String message, String detail, String objectId, boolean error) {
		SystemStatisticLog log = new SystemStatisticLog();
		log.setDate(new Date());

		// title/detail
		if (detail == null) {
			if (message.length() > 200) {
				detail = message;
				message = message.substring(0, 200);
			} else {
				detail = "";
			}
		}

		log.setSeverity(severity);
		log.setDetail(detail);
		log.setMessage(message);
		log.setObjectId(objectId);
		log.setException(error);

		addToLog(log);
	}

	protected void addToLog(Exception e, String objectId) {
		// Logged at ERROR severity.
		addToLog(Priority.ERROR.toString(), e, objectId);
	}

	protected void addToLog(String severity, Exception e, String objectId) {
		SystemStatisticLog log = new SystemStatisticLog();
		log.setDate(new Date());

		// The detail holds the exception as rendered by StringConverterUtils, while the message is
		// the exception's own message.
		String detail = StringConverterUtils.toString(e);
		log.setDetail(detail);

		log.setMessage(e.getMessage());
		log.setObjectId(objectId);
		log.setException(true);
		log.setSeverity(severity);
		addToLog(log);
	}

	/**
	 * Returns the live queue, not a copy.
	 */
	public Queue<SystemStatisticLog> getLog() {
		return log;
	}

	public Status getStatus() {
		return status;
	}

	public void resetStatus() {
		this.status = Status.NOT_RUNNING;
	}

	/**
	 * Clears the log entries and config values and sets status back to NOT_RUNNING; the running
	 * flag is left as it is.
	 */
	public void reset() {
		this.log.clear();
		this.configValues.clear();
		resetStatus();
	}

	public Date getDateInfo() {
		return dateInfo;
	}

	public String getLastMessage() {
		return lastMessage;
	}

	public String getRelativeOpenId() {
		return relativeOpenId;
	}

	public String getError() {
		return error;
	}

	public void clearLog() {
		log.clear();
	}

	public boolean getEnableCron() {
		return enableCron;
	}

	public String getCronTime() {
		return cronTime;
	}

	public SystemStatistic.MailErrorsSetting getMailErrorsSetting() {
		return mailErrorsSetting;
	}

	public Map<String, Object> getConfigValues() {
		return configValues;
	}

	public void setDateInfo(Date dateInfo) {
		this.dateInfo = dateInfo;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}

	public void setLog(Queue<SystemStatisticLog> log) {
		this.log = log;
	}

	public void setError(String error) {
		this.error = error;
	}

	public void setCronTime(String cronTime) {
		this.cronTime = cronTime;
	}

	public void setEnableCron(boolean enableCron) {
		this.enableCron = enableCron;
	}

	public void setMailErrorsSetting(SystemStatistic.MailErrorsSetting mailErrorsSetting) {
		this.mailErrorsSetting = mailErrorsSetting;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public String getDownloadFile() {
		return downloadFile;
	}

	public void setDownloadFile(String downloadFile) {
		this.downloadFile = downloadFile;
	}

	/**
	 * Always ERROR severity with the exception flag set. The detail joins the given detail and the
	 * throwable text with a blank line, uses either one alone, or stays unset when both are null.
	 */
	private SystemStatisticLog buildError(String message, String detail, String objectId, Throwable t) {
		SystemStatisticLog err = new SystemStatisticLog();
		err.setDate(new Date());
		err.setObjectId(objectId);
		err.setMessage(message);
		err.setException(true);
		err.setSeverity(Level.ERROR.toString());

		if (t != null) {
			String exception = StringConverterUtils.toString(t);
			if (detail != null) {
				err.setDetail(detail + "\n\n" + exception);
			} else {
				err.setDetail(exception);
			}
		} else if (detail != null) {
			err.setDetail(detail);
		}
		return err;
	}
}
