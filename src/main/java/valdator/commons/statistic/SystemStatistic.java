/*
 * Tracks counts, error counts, a status and a fixed-size ring of recent log entries for a named
 * component, and rolls these up over its child sub statistics, checks and actions. Construction
 * registers each instance in static registries keyed by setting and name, and names must be unique
 * within a setting. getStatistics and getStatistic look instances up later. The logging methods
 * feed three places: the instance's own log ring, the log4j logger set in init, and the log of the
 * static current check while that check redirects logging. Checks registered here run one after
 * another on a background thread started by startChecks.
 */
package valdator.commons.statistic;

import valdator.commons.string.StringConverterUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

public abstract class SystemStatistic implements Statistic {

	public enum Status {
		OK,
		ERROR,
		WARN
	};

	public enum WorkStatus {
		WORKING,
		IDLE
	};

	public enum ServiceStatus {
		HIDDEN,
		NOT_STARTED_YET,
		RUNNING,
		STOPPED,
		DISABLED
	};

	public enum SystemStatisticServerity {
		DEBUG,
		ERROR,
		INFO,
		WARN
	};

	public enum MailErrorsSetting{
		BEHAVE_LIKE_PARENT,
		NO_MAIL,
		MAIL;
	};

	/**
	 * Static and shared by every instance; startChecks launches a run only while this is false.
	 */
	public static boolean checkIsRunning = false;
	/**
	 * Static; while it is set and its redirectLogging() returns true, error, warn, info and debug
	 * on any instance also copy their entry into this check's log.
	 */
	public static SystemCheck currentCheck;

	/**
	 * Fixed length of each instance's log ring; the constructor and resetErrors both fill the ring
	 * to exactly this many placeholder entries.
	 */
	public final static int MAX_ERRORS = 500;
	public final static String DEFAULT_SETTING = "default";

	/**
	 * Maps setting, then name, to statistic; registerStatistic fills it and getStatistics reads
	 * it.
	 */
	private static Map<String, Map<String, SystemStatistic>> statistics = new ConcurrentHashMap<String, Map<String, SystemStatistic>>();
	/**
	 * Maps setting, then name, to any registered object (statistics, checks, configs, actions);
	 * registerAll uses it to reject a name already taken in the same setting, and getStatistic
	 * reads it.
	 */
	private static Map<String, Map<String, Statistic>> all = new ConcurrentHashMap<String, Map<String, Statistic>>();
	/**
	 * Flat name registry, static even though its accessors are instance methods; putting a name
	 * that already exists replaces the earlier entry.
	 */
	private static Map<String, Statistic> loadedStatistics = new ConcurrentHashMap<String, Statistic>();

	/**
	 * Own totals only; getCount and getErrorCount add the sub statistics' totals on top.
	 */
	private long count = 0;
	private long errorCount = 0;
	private String name;

	private ActionCounter aCount = new ActionCounter();
	private ActionCounter aErrorCount = new ActionCounter();

	private Status status = Status.OK;
	private WorkStatus workStatus = WorkStatus.IDLE;
	protected ServiceStatus serviceStatus = ServiceStatus.HIDDEN;
	private long queueCount = 0;

	/**
	 * Holds MAX_ERRORS entries, DummyLogEntry placeholders until real entries push them out;
	 * readers filter the placeholders out by type.
	 */
	private final Queue<SystemStatisticLog> lastLogs = new ConcurrentLinkedQueue<SystemStatisticLog>();

	/**
	 * Insertion-ordered maps, so checks run and status scans happen in registration order.
	 */
	private final Map<String, SystemCheck> checks = new LinkedHashMap<String, SystemCheck>();
	private final Map<String, SystemConfig> configs = new LinkedHashMap<String, SystemConfig>();
	private final Map<String, SystemAction> actions = new LinkedHashMap<String, SystemAction>();
	private final Map<String, SystemSubStatistic> subStatistics = new LinkedHashMap<String, SystemSubStatistic>();
	public SystemStatistic parent;
	private boolean abortChecks = false;
	protected boolean hasStatistics = true;
	/**
	 * Ascending sort key for getStatistics; with the Long.MAX_VALUE default, statistics that never
	 * set it sort last.
	 */
	protected long sort = Long.MAX_VALUE;

	private Logger logger;
	/**
	 * When true, info, debug and warn also store entries in this instance's log ring, subject to
	 * the logger level; error stores its entry regardless.
	 */
	private boolean logSnapshot;

	public SystemStatistic() {
		// pre-fill the log queue so it works as a fixed-size ring of MAX_ERRORS entries
		DummyLogEntry dummy = new DummyLogEntry();
		for (int i = 0; i < MAX_ERRORS; i++) {
			this.lastLogs.add(dummy);
		}
	}

	/**
	 * Order matters here. registerAll runs first and throws on a duplicate name, so a clash stops
	 * construction before the logger is set or the statistic enters the statistics registry. The
	 * parent is set last, after both registrations.
	 */
	protected SystemStatistic(final String setting, final String name, final Class<?> logClazz, final SystemStatistic parent) {
		this();
		this.registerAll(setting, name, this);
		this.init(name, logClazz);
		this.registerStatistic(setting, name, this);
		if (parent != null) {
			this.setParent(parent);
		}
	}

	protected SystemStatistic(final String name, final Class<?> logClazz, final SystemStatistic parent) {
		this(SystemStatistic.DEFAULT_SETTING, name, logClazz, parent);
	}

	/**
	 * Creates the per-setting map on first use; unlike registerAll, it does not check for an
	 * existing name.
	 */
	private void registerStatistic(final String setting, final String name, final SystemStatistic statistic) {
		Map<String, SystemStatistic> subSetting = SystemStatistic.statistics.get(setting);
		if (subSetting == null) {
			subSetting = new ConcurrentHashMap<String, SystemStatistic>();
			SystemStatistic.statistics.put(setting, subSetting);
		}
		subSetting.put(name, this);
	}

	public static List<SystemStatistic> getStatistics(final String name) {
		return SystemStatistic.getStatistics(SystemStatistic.DEFAULT_SETTING, name);
	}

	public void registerLoadedStatistic(final String name, final Statistic stat) {
		SystemStatistic.loadedStatistics.put(name, stat);
	}

	public void unregisterLoadedStatistic(final String name) {
		SystemStatistic.loadedStatistics.remove(name);
	}

	public Statistic getLoadedStatistic(final String name) {
		return SystemStatistic.loadedStatistics.get(name);
	}

	/**
	 * Returns null when the setting is unknown. With a name, the list holds that one lookup
	 * result; with a null name, it holds every root statistic of the setting (those without a
	 * parent). Either way the list is sorted by ascending getSort.
	 */
	public static List<SystemStatistic> getStatistics(final String setting, final String name) {
		final List<SystemStatistic> statList = new ArrayList<SystemStatistic>();
		final Map<String, SystemStatistic> subSetting = SystemStatistic.statistics.get(setting);
		if (subSetting == null) {
			return null;
		}
		if (name != null) {
			statList.add(subSetting.get(name));
		} else {
			for (final SystemStatistic stat : subSetting.values()) {
				if (stat.getParent() == null) {
					statList.add(stat);
				}
			}
		}
		Collections.sort(statList, new Comparator<SystemStatistic>() {
			@Override
			public int compare(final SystemStatistic o1, final SystemStatistic o2) {
				return o1.getSort().compareTo(o2.getSort());
			}
		});
		return statList;
	}
	protected SystemStatistic getParent() {
		return this.parent;
	}

	protected void setParent(final SystemStatistic parent) {
		this.parent = parent;
	}

	/**
	 * Sets the name and the log4j logger for the given class; the logging and level methods need
	 * this to have run.
	 */
	protected void init(final String name, final Class<?> clazz) {
		this.name = name;
		this.logger = Logger.getLogger(clazz);
	}

	/**
	 * Level.toLevel falls back to DEBUG for a level name it does not recognize.
	 */
	public void setLogLevel(final String level) {
		this.logger.setLevel(Level.toLevel(level));
	}

	/**
	 * Adds to both the plain total and the ActionCounter, so getCount and getACount move together.
	 */
	public void count(final long c) {
		this.count += c;
		this.aCount.inc(c);
	}

	public void countError(final long c) {
		this.errorCount += c;
		this.aErrorCount.inc(c);
	}

	/**
	 * Reports the most verbose level the logger has enabled, probing DEBUG, INFO, WARN and ERROR
	 * in turn. For a logger at WARN the first two probes fail and "WARN" is returned. If no level
	 * is enabled it still answers ERROR.
	 */
	public String getLogLevel() {
		if (this.logDebug()) {
			return Level.DEBUG + "";
		} else if (this.logInfo()) {
			return Level.INFO + "";
		} else if (this.logWarn()) {
			return Level.WARN + "";
		} else if (this.logError()) {
			return Level.ERROR + "";
		} else {
			return Level.ERROR + "";
		}
	}

	public boolean logDebug() {
		return this.logger.isEnabledFor(Level.DEBUG);
	}

	public boolean logInfo() {
		return this.logger.isEnabledFor(Level.INFO);
	}

	public boolean logWarn() {
		return this.logger.isEnabledFor(Level.WARN);
	}

	public boolean logError() {
		return this.logger.isEnabledFor(Level.ERROR);
	}

	/**
	 * With no detail given, a message longer than 200 characters is split: the full text becomes
	 * the detail and the message keeps its first 200 characters. A 250-character message thus
	 * yields a 200-character message plus the 250-character detail. A shorter message gets an
	 * empty detail, and a detail that is given is kept as is.
	 */
	public void addToLog(final String severity, String message, String detail, final String objectId, final boolean error) {
		final SystemStatisticLog log = new SystemStatisticLog();
		log.setDate(new Date());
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
		this.addToLog(log);
	}

	public void addToLog(final Exception e, final String objectId) {
		this.addToLog(Priority.ERROR.toString(), e, objectId);
	}

	/**
	 * The message comes from the exception and the detail from StringConverterUtils.toString; the
	 * entry is flagged as an exception whatever the severity.
	 */
	public void addToLog(final String severity, final Exception e, final String objectId) {
		final SystemStatisticLog log = new SystemStatisticLog();
		log.setDate(new Date());
		final String detail = StringConverterUtils.toString(e);
		log.setDetail(detail);
		log.setMessage(e.getMessage());
		log.setObjectId(objectId);
		log.setException(true);
		log.setSeverity(severity);
		this.addToLog(log);
	}

	public void addToLog(final SystemStatisticLog log) {
		// append the new entry and drop the oldest to keep the size constant
		this.lastLogs.offer(log);
		this.lastLogs.poll();
	}

	/**
	 * Shorthand that records the entry at INFO severity.
	 */
	public void addToLog(final String message, final String detail, final String objectId, final boolean error) {
		this.addToLog(Level.INFO.toString(), message, detail, objectId, error);
	}

	public void error(final String message, final String objectId, final Throwable t) {
		this.error(message, null, objectId, t);
	}

	/**
	 * Unlike info, warn and debug, an error is stored in this instance's log ring regardless of
	 * logSnapshot and the logger level. It also raises the error count by one and marks the status
	 * ERROR. The same entry object goes to the redirecting check, if any, and the text goes to
	 * log4j without the objectId prefix.
	 */
	public void error(final String message, final String detail, final String objectId, final Throwable t) {
		this.countError(1);
		this.status = Status.ERROR;
		final SystemStatisticLog err = this.buildError(message, detail, objectId, t);
		if (SystemStatistic.currentCheck != null) {
			if (SystemStatistic.currentCheck.redirectLogging()) {
				SystemStatistic.currentCheck.addToLog(err);
			}
		}
		this.addToLog(err);
		this.log(message, detail, SystemStatisticServerity.ERROR, t);
	}

	public void info(final String message, final String objectId, final Throwable t) {
		this.info(message, null, objectId, t);
	}

	/**
	 * The copy to a redirecting check ignores this logger's level, while the local copy needs both
	 * logSnapshot and INFO enabled; log4j applies its own level check on the final call.
	 */
	public void info(final String message, final String detail, final String objectId, final Throwable t) {
		if (SystemStatistic.currentCheck != null) {
			if (SystemStatistic.currentCheck.redirectLogging()) {
				SystemStatistic.currentCheck.addToLog(Level.INFO.toString(), message, detail, objectId, false);
			}
		}
		if (this.logSnapshot) {
			if (this.logInfo()) {
				this.addToLog(Level.INFO.toString(), message, detail, objectId, false);
			}
		}
		this.log(message, detail, SystemStatisticServerity.INFO, t);
	}

	public void debug(final String message, final String objectId, final Throwable t) {
		this.debug(message, null, objectId, t);
	}

	/**
	 * Follows the same pattern as info at DEBUG, except the objectId is passed to log4j so the
	 * logged text is prefixed with it.
	 */
	public void debug(final String message, final String detail, final String objectId, final Throwable t) {
		if (SystemStatistic.currentCheck != null) {
			if (SystemStatistic.currentCheck.redirectLogging()) {
				SystemStatistic.currentCheck.addToLog(Level.DEBUG.toString(), message, detail, objectId, false);
			}
		}
		if (this.logSnapshot) {
			if (this.logDebug()) {
				this.addToLog(Level.DEBUG.toString(), message, detail, objectId, false);
			}
		}
		this.log(message, detail, objectId, SystemStatisticServerity.DEBUG, t);
	}

	public void warn(final String message, final String objectId, final Throwable t) {
		this.warn(message, null, objectId, t);
	}

	public void warn(final String message, final String detail, final String objectId, final Throwable t) {
		if (SystemStatistic.currentCheck != null) {
			if (SystemStatistic.currentCheck.redirectLogging()) {
				SystemStatistic.currentCheck.addToLog(Level.WARN.toString(), message, detail, objectId, false);
			}
		}
		if (this.logSnapshot) {
			if (this.logWarn()) {
				this.addToLog(Level.WARN.toString(), message, detail, objectId, false);
			}
		}
		this.log(message, detail, SystemStatisticServerity.WARN, t);
	}

	/**
	 * Builds the detail from the given detail and the throwable's text. When both are present, the
	 * detail comes first, then a blank line, then the throwable text. When only one is present,
	 * that one is used; when neither is, the detail stays unset.
	 */
	private SystemStatisticLog buildError(final String message, String detail, final String objectId, final Throwable t) {
		final SystemStatisticLog err = new SystemStatisticLog();
		err.setDate(new Date());
		err.setObjectId(objectId);
		err.setMessage(message);
		err.setException(true);
		err.setSeverity(Level.ERROR.toString());
		if (t != null) {
			final String exception = StringConverterUtils.toString(t);
			if (detail != null) {
				err.setDetail(detail + "\n\n" + exception);
			} else {
				err.setDetail(exception);
			}
		} else {
			if (detail != null) {
				err.setDetail(detail);
			}
		}
		return err;
	}

	private void log(final String message, final String detail, final SystemStatisticServerity severity, final Throwable t) {
		this.log(message, detail, null, severity, t);
	}

	/**
	 * Builds the text as objectId, colon, message, a blank line and the detail, dropping any null
	 * part. For example, objectId "42", message "x" and detail "y" give "42: x" followed by a
	 * blank line and "y". Each severity constant maps to the log4j priority of the same name.
	 */
	private void log(final String message, final String detail, final String objectId, final SystemStatisticServerity severity, final Throwable t) {
		String m = message;
		if (detail != null) {
			m += "\n\n" + detail;
		}
		if (objectId != null) {
			m = objectId + ": " + m;
		}
		Priority priority;
		switch (severity) {
			case DEBUG:
				priority = Priority.DEBUG;
				break;
			case ERROR:
				priority = Priority.ERROR;
				break;
			case INFO:
				priority = Priority.INFO;
				break;
			case WARN:
				priority = Priority.WARN;
				break;
			default:
				priority = Priority.DEBUG;
				break;
		}
		if (t != null) {
			this.logger.log(priority, m, t);
		} else {
			this.logger.log(priority, m);
		}
	}

	public String getName() {
		return this.name;
	}

	/**
	 * Resets the status to OK here and, recursively, in every sub statistic; counts and logs are
	 * untouched.
	 */
	public void resetStatus() {
		this.status = Status.OK;
		for (final SystemStatistic stat : this.subStatistics.values()) {
			stat.resetStatus();
		}
	}

	/**
	 * Clears the status, the error totals and the log ring, then refills the ring with MAX_ERRORS
	 * placeholders so that addToLog keeps its fixed size; it then recurses into the sub
	 * statistics.
	 */
	public void resetErrors() {
		this.status = Status.OK;
		this.errorCount = 0;
		this.aErrorCount = new ActionCounter();
		this.lastLogs.clear();
		final DummyLogEntry dummy = new DummyLogEntry();
		for (int i = 0; i < MAX_ERRORS; i++) {
			this.lastLogs.add(dummy);
		}
		for (final SystemStatistic stat : this.subStatistics.values()) {
			stat.resetErrors();
		}
	}

	/**
	 * Clears only the activity totals, recursively; errors and logs stay.
	 */
	public void resetStatistic() {
		this.count = 0;
		this.aCount = new ActionCounter();
		for (final SystemStatistic stat : this.subStatistics.values()) {
			stat.resetStatistic();
		}
	}

	public void resetChecks() {
		for (final SystemCheck check : this.checks.values()) {
			check.reset();
		}
	}

	public void resetActions() {
		for (final SystemAction action : this.actions.values()) {
			action.reset();
		}
	}

	public Map<String, SystemCheck> getChecks() {
		return this.checks;
	}

	public Map<String, SystemSubStatistic> getSubStatistics() {
		return this.subStatistics;
	}

	public static Statistic getStatistic(final String name) {
		return SystemStatistic.getStatistic(SystemStatistic.DEFAULT_SETTING, name);
	}

	/**
	 * Searches the all registry, so it can return checks, configs and actions as well as
	 * statistics; it returns null when the setting or name is unknown.
	 */
	public static Statistic getStatistic(final String setting, final String name) {
		final Map<String, Statistic> subSetting = SystemStatistic.all.get(setting);
		if (subSetting != null) {
			return subSetting.get(name);
		}
		return null;
	}

	public void registerAll(final String name, final Statistic obj) {
		this.registerAll(SystemStatistic.DEFAULT_SETTING, name, obj);
	}

	/**
	 * Throws a RuntimeException when the name is already taken in this setting, leaving the
	 * existing entry in place.
	 */
	public void registerAll(final String setting, final String name, final Statistic obj) {
		Map<String, Statistic> subSetting = SystemStatistic.all.get(setting);
		if (subSetting == null) {
			subSetting = new ConcurrentHashMap<String, Statistic>();
			SystemStatistic.all.put(setting, subSetting);
		}
		if (subSetting.containsKey(name)) {
			throw new RuntimeException("Name already in use: " + name);
		}
		subSetting.put(name, obj);
	}

	/**
	 * Registers in the global registry first, so a duplicate name throws before the local map
	 * changes. Checks, configs and actions always go into the default setting and share one
	 * namespace with the statistics registered there.
	 */
	public void registerCheck(final SystemCheck check) {
		this.registerAll(check.getName(), check);
		this.checks.put(check.getName(), check);
	}

	/**
	 * Removes the check from the local map and from the default-setting registry, which frees the
	 * name for reuse.
	 */
	public void unregisterCheck(final SystemCheck check) {
		this.checks.remove(check.getName());
		this.unregisterAll(check.getName());
	}

	public void unregisterAction(final SystemAction action) {
		this.actions.remove(action.getName());
		this.unregisterAll(action.getName());
	}

	public void unregisterAll(final String name) {
		this.unregisterAll(SystemStatistic.DEFAULT_SETTING, name);
	}

	public void unregisterAll(final String setting, final String name) {
		final Map<String, Statistic> subSetting = SystemStatistic.all.get(setting);
		if (subSetting != null) {
			subSetting.remove(name);
		}
	}

	/**
	 * Only adds to the local map, since the sub statistic's own constructor already placed it in
	 * the global registries. A second sub statistic with the same name replaces the first.
	 */
	public void registerSubStatistic(final SystemSubStatistic stat) {
		this.subStatistics.put(stat.getName(), stat);
	}

	public abstract String getDescription();

	public abstract String getShortDescription();

	public Map<String, SystemConfig> getConfigs() {
		return this.configs;
	}

	public Map<String, SystemAction> getActions() {
		return this.actions;
	}

	public void registerConfig(final SystemConfig config) {
		this.registerAll(config.getName(), config);
		System.out.println("SystemStatistics.registerConfig: " + this.name + ", " + config.getName());
		this.configs.put(config.getName(), config);
	}

	public void registerAction(final SystemAction action) {
		this.registerAll(action.getName(), action);
		System.out.println("SystemStatistics.registerAction: " + this.name + ", " + action.getName());
		this.actions.put(action.getName(), action);
	}

	/**
	 * When checks or sub statistics are present, returns a fresh ActionCounter that combines each
	 * sub statistic's getACount (recursing through nested subs) with this one's. Otherwise it
	 * returns this instance's own counter object, not a copy.
	 */
	public ActionCounter getACount() {
		if ((this.checks.size() > 0) || (this.subStatistics.size() > 0)) {
			final ActionCounter aCountNew = new ActionCounter();
			for (final SystemSubStatistic entry : this.subStatistics.values()) {
				final ActionCounter aCountSub = entry.getACount();
				aCountNew.add(aCountSub);
			}
			aCountNew.add(this.aCount);
			return aCountNew;
		} else {
			return this.aCount;
		}
	}

	public ActionCounter getAErrorCount() {
		if ((this.checks.size() > 0) || (this.subStatistics.size() > 0)) {
			final ActionCounter aErrorCountNew = new ActionCounter();
			for (final SystemSubStatistic entry : this.subStatistics.values()) {
				final ActionCounter aCountSub = entry.getAErrorCount();
				aErrorCountNew.add(aCountSub);
			}
			aErrorCountNew.add(this.aErrorCount);
			return aErrorCountNew;
		} else {
			return this.aErrorCount;
		}
	}

	public ActionCounter getMyAErrorCount() {
		return this.aErrorCount;
	}

	public ActionCounter getMyACount() {
		return this.aCount;
	}

	/**
	 * Own count plus each sub statistic's recursive getCount; an own count of 5 with subs at 3 and
	 * 2 gives 10.
	 */
	public long getCount() {
		long countNew = this.count;
		if ((this.subStatistics.size() > 0)) {
			for (final SystemSubStatistic entry : this.subStatistics.values()) {
				countNew += entry.getCount();
			}
		}
		return countNew;
	}

	public long getMyCount() {
		return this.count;
	}

	public long getErrorCount() {
		long countNew = this.errorCount;
		if (this.subStatistics.size() > 0) {
			for (final SystemSubStatistic entry : this.subStatistics.values()) {
				countNew += entry.getErrorCount();
			}
		}
		return countNew;
	}

	/**
	 * getACount already folds in the sub statistics, and each sub's hasActivity is OR'd in as
	 * well, so activity anywhere below makes this true.
	 */
	public boolean hasActivity() {
		boolean hasActivity = this.getACount().hasActivity();
		if (this.subStatistics.size() > 0) {
			for (final SystemSubStatistic entry : this.subStatistics.values()) {
				hasActivity |= entry.hasActivity();
			}
		}
		return hasActivity;
	}

	public long getMyErrorCount() {
		return this.errorCount;
	}

	public Status getMyStatus() {
		return this.status;
	}

	/**
	 * Starts from this instance's own status and escalates to ERROR at the first sub statistic,
	 * check or action that reports ERROR, scanning in that order and stopping early. It never
	 * produces WARN itself; an own WARN passes through only when nothing reports ERROR.
	 */
	public Status getStatus() {
		Status statRet = this.status;
		if ((this.checks.size() > 0) || (this.subStatistics.size() > 0) || (this.actions.size() > 0)) {
			for (final SystemSubStatistic entry : this.subStatistics.values()) {
				if (entry.getStatus() == Status.ERROR) {
					statRet = Status.ERROR;
					break;
				}
			}
			if (statRet != Status.ERROR) {
				for (final SystemCheck check : this.checks.values()) {
					if (check.getStatus() == SystemCheck.Status.ERROR) {
						statRet = Status.ERROR;
						break;
					}
				}
			}
			if (statRet != Status.ERROR) {
				for (final SystemAction action : this.actions.values()) {
					if (action.getStatus() == SystemAction.Status.ERROR) {
						statRet = Status.ERROR;
						break;
					}
				}
			}
		}
		return statRet;
	}

	/**
	 * Maps check performance onto Status. The first CRITICAL check gives ERROR and ends the scan,
	 * while a WARN check sets WARN but scanning continues in case a later check is CRITICAL. With
	 * no checks, the own status is returned.
	 */
	public Status getCheckStatus() {
		Status statRet = this.status;
		if ((this.checks.size() > 0)) {
			for (final SystemCheck check : this.checks.values()) {
				if (check.getPerformanceStatus() == SystemCheck.PerformanceStatus.CRITICAL) {
					statRet = Status.ERROR;
					break;
				} else if (check.getPerformanceStatus() == SystemCheck.PerformanceStatus.WARN) {
					statRet = Status.WARN;
				}
			}
		}
		return statRet;
	}

	public WorkStatus getWorkStatus() {
		return this.workStatus;
	}

	public void setWorkStatus(final WorkStatus status) {
		this.workStatus = status;
	}

	/**
	 * Enum.valueOf needs the exact constant name and throws IllegalArgumentException otherwise;
	 * the same holds for the other String setters.
	 */
	public void setWorkStatus(final String status) {
		this.workStatus = WorkStatus.valueOf(status);
	}

	public ServiceStatus getServiceStatus() {
		return this.serviceStatus;
	}

	public void setServiceStatus(final ServiceStatus status) {
		this.serviceStatus = status;
	}

	public void setServiceStatus(final String status) {
		this.serviceStatus = ServiceStatus.valueOf(status);
	}

	/**
	 * Returns the live queue, placeholders included; getLastLogs returns a filtered copy instead.
	 */
	public Queue<SystemStatisticLog> getMyLastLogs() {
		return this.lastLogs;
	}

	public List<SystemStatisticLog> getLastLogsUnsorted() {
		return this.getLastLogs(false);
	}

	public List<SystemStatisticLog> getLastLogs() {
		return this.getLastLogs(true);
	}

	/**
	 * Collects this ring's real entries, then each sub statistic's entries, recursively and
	 * unsorted. When sorted is true, orders the list newest first by date. A null entry, or a date
	 * comparison that throws, counts as equal, so such entries have no defined position.
	 */
	public List<SystemStatisticLog> getLastLogs(final boolean sorted) {
		final List<SystemStatisticLog> errors = new ArrayList<SystemStatisticLog>();
		for (final SystemStatisticLog error : this.lastLogs) {
			if (!(error instanceof DummyLogEntry)) {
				errors.add(error);
			}
		}
		if (this.subStatistics.size() > 0) {
			for (final SystemSubStatistic entry : this.subStatistics.values()) {
				errors.addAll(entry.getLastLogs(false));
			}
		}
		if (sorted) {
			Collections.sort(errors, new Comparator<SystemStatisticLog>() {
				@Override
				public int compare(final SystemStatisticLog o1, final SystemStatisticLog o2) {
					if (o1 != null && o2 != null) {
						try {
							final Date date1 = o1.getDate();
							final Date date2 = o2.getDate();
							return date2.compareTo(date1);
						} catch (final Exception e) {
							return 0;
						}
					} else {
						return 0;
					}
				}
			});
		}
		return errors;
	}

	public long getQueueCount() {
		return this.queueCount;
	}

	public void setQueueCount(final long queueCount) {
		this.queueCount = queueCount;
	}

	/**
	 * The background loop in startChecks reads this only between checks, so the running check
	 * finishes and no later check starts.
	 */
	public void abortChecks() {
		this.abortChecks = true;
	}

	/**
	 * Returns false without starting anything when checkIsRunning is set. Otherwise it clears the
	 * abort flag and starts a thread that copies the checks, resetting their status, and then runs
	 * them one at a time in registration order, waiting for each before starting the next. An
	 * exception stops the remaining checks and is recorded through error.
	 */
	public boolean startChecks() {
		if (!SystemStatistic.checkIsRunning) {
			this.abortChecks = false;
			final Runnable run = new Runnable() {
				@Override
				public void run() {
					try {
						final List<SystemCheck> checks = new ArrayList<SystemCheck>();
						// The list is taken before any check runs, so a check registered during
						// the run is not picked up by it.
						for (final Map.Entry<String, SystemCheck> check : SystemStatistic.this.checks.entrySet()) {
							checks.add(check.getValue());
							check.getValue().resetStatus();
						}
						for (final SystemCheck check : checks) {
							if (SystemStatistic.this.abortChecks) {
								break;
							}
							check.startCheck();
							check.waitForCheck();
						}
					} catch (final Exception e) {
						SystemStatistic.this.error("Error running checks", null, e);
					}
				}
			};
			final Thread t = new Thread(run);
			t.start();
			return true;
		}
		return false;
	}

	public boolean checkIsRunning() {
		return SystemStatistic.checkIsRunning;
	}

	public boolean getHasStatistics() {
		return this.hasStatistics;
	}

	public void setHasStatistics(final boolean hasStatistics) {
		this.hasStatistics = hasStatistics;
	}

	public Long getSort() {
		return this.sort;
	}

	public Logger getLogger() {
		return this.logger;
	}

	public static String getLink(final SystemStatistic stat) {
		return "intern://" + stat.getName();
	}

	public static String getLink(final SystemSubStatistic stat) {
		return "intern://" + stat.parent.getName() + "/" + stat.parent.getName() + "_subStatistics" + "/" + stat.getName();
	}

	public static String getLink(final SystemAction action) {
		return "intern://" + action.parent.getName() + "/" + action.parent.getName() + "_actions" + "/" + action.getName();
	}

	public static String getLink(final SystemConfig config) {
		return "intern://" + config.parent.getName() + "/" + config.parent.getName() + "_configs" + "/" + config.getName();
	}

	public static String getLink(final SystemCheck check) {
		return "intern://" + check.parent.getName() + "/" + check.parent.getName() + "_checks" + "/" + check.getName();
	}

	/**
	 * Appends the name directly to a fixed base address, with no separator in between.
	 */
	public static String getLink(final String name) {
		return "http://www.docsupport.example/link/helpdesk" + name;
	}

	public boolean getLogSnapshot() {
		return this.logSnapshot;
	}

	public void setLogSnapshot(final boolean logSnapshot) {
		this.logSnapshot = logSnapshot;
	}

	/**
	 * Flips this flag and copies the new value to each direct sub statistic, so subs that differed
	 * end up aligned rather than flipped; nested subs below them are not touched.
	 */
	public boolean toggleLogSnapshot() {
		this.logSnapshot = !this.logSnapshot;
		for (final SystemStatistic stat : this.subStatistics.values()) {
			stat.setLogSnapshot(this.logSnapshot);
		}
		return this.logSnapshot;
	}

	/**
	 * These setters overwrite the own totals and counters directly; the getters still add the sub
	 * statistic totals on top.
	 */
	public void setCount(final long count) {
		this.count = count;
	}

	public void setErrorCount(final long errorCount) {
		this.errorCount = errorCount;
	}

	public void setaCount(final ActionCounter aCount) {
		this.aCount = aCount;
	}

	public void setaErrorCount(final ActionCounter aErrorCount) {
		this.aErrorCount = aErrorCount;
	}

	public void setStatus(final Status status) {
		this.status = status;
	}

	public void setStatus(final String status) {
		this.status = Status.valueOf(status);
	}
}
