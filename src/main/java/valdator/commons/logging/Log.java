package valdator.commons.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * This is the logging-facility for valdator applications.
 *
 * Messages are passed to loggers registered globally or for the current thread.
 */
public class Log {
    /**
     * Both collections are guarded by lock: changes happen under the write lock, lookups and
     * notification under the read lock.
     */
    private static Set<Logger> globalLoggers = new HashSet<>();
    /**
     * Keyed by uniqueId(thread). Entries are never removed, only emptied by
     * unregisterThreadLogger.
     */
    private static Map<String, Set<Logger>> loggers = new HashMap<>();

    /**
     * Loggers are called while the read lock is held. A logger must therefore not register or
     * unregister loggers from inside log(), because the read lock cannot be upgraded and that
     * thread would block forever. Several threads may log at once, so Logger implementations must
     * cope with concurrent calls.
     */
    private static ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public interface Logger {
        void log(Severity severity, Date date, String clazz, String method, String file, int line, String msg);
    }

    /**
     * Values 0 to 7 follow the syslog severity order: a lower value means more severe.
     */
    public enum Severity {

        /**
         * <p>The "Emergency (0)" severity is reserved for emergency cases.
         */
        EMERGENCY (0),

        /**
         * <p>The "Alerts (1)" severity is reserved for serious issues.
         */
        ALERT (1),

        /**
         * <p>The "Critical (2)" severity is reserved for severe problems.
         */
        CRITICAL (2),

        /**
         * <p>The "Errors (3)" severity is reserved for errors.
         */
        ERROR (3),

        /**
         * <p>The "Warnings (4)" severity is reserved for warnings.
         */
        WARNING (4),

        /**
         * <p>The "Notices (5)" severity is reserved for events which could be interesting
         * for system administrators or operators.
         */
        NOTICE (5),

        /**
         * <p>The "Information (6)" severity is reserved for normal system behaviour which
         * could be valuable for analysis.
         */
        INFO (6),

        /**
         * <p>The "Debug (7)" severity is reserved for debugging messages only.
         */
        DEBUG (7);

        private final int value;
        Severity(int value) {
            this.value = value;
        }

        /**
         * Numeric value which can be used inside a pri. Starts at 0 and ascends
         * with decreasing relevance.
         */
        public int getValue() {
            // In a syslog PRI this is combined as facility * 8 + value; for example, facility 1
            // with ERROR gives 11.
            return this.value;
        }
    }

    /**
     * Allows to register a logger globally. Globally means that this logger is used
     * from any thread.
     *
     * @param logger logger implementation that should be used.
     */
    static public void registerGlobalLogger(Logger logger) {
        lock.writeLock().lock();

        try {
            globalLoggers.add(logger);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Removes a globally registered logger.
     *
     * @param logger logger that should be removed.
     */
    static public void unregisterGlobalLogger(Logger logger) {
        lock.writeLock().lock();

        try {
            globalLoggers.remove(logger);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Allows to register a logger locally to a given thread. If the thread is equal
     * to the currently running thread use {@link Log#registerThreadLogger(Logger)}.
     *
     * Each thread can have several loggers, and a logger can be registered at many different
     * threads.
     *
     * @param thread choosen thread
     * @param logger logger implementation that should be used
     */
    static public void registerThreadLogger(Thread thread, Logger logger) {
        // The id includes the thread name. If the thread is renamed after registration, log() and
        // unregisterThreadLogger no longer find these loggers.
        String uniqueId = uniqueId(thread);

        lock.writeLock().lock();

        try {
            Set<Logger> threadLoggers = loggers.get(uniqueId);

            if(threadLoggers == null) {
                threadLoggers = new HashSet<Logger>();
                loggers.put(uniqueId, threadLoggers);
            }

            // Set semantics: registering the same logger twice for one thread keeps a single
            // entry.
            threadLoggers.add(logger);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Allows to register a logger locally to the currently running thread. The method
     * behaves like {@link Log#registerThreadLogger(Thread, Logger)} but it is called without
     * a dedicated thread.
     *
     * @param logger logger implementation that should be used
     */
    static public void registerThreadLogger(Logger logger) {
        registerThreadLogger(Thread.currentThread(), logger);
    }

    /**
     * Unregisters a previously registered logger for the given thread.
     *
     * @param thread choosen thread
     * @param logger logger that should be removed
     */
    static public void unregisterThreadLogger(Thread thread, Logger logger) {
        lock.writeLock().lock();

        try {
            Set<Logger> threadLoggers = loggers.get(uniqueId(thread));

            // Unregistering for a thread that has nothing registered does nothing.
            if(threadLoggers == null) {
                return;
            }

            threadLoggers.remove(logger);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Unregisters a previously registered logger related to the currently running thread.
     *
     * @param logger logger implementation that should be removed
     */
    static public void unregisterThreadLogger(Logger logger) {
        unregisterThreadLogger(Thread.currentThread(), logger);
    }

    /**
     * Logs the given message in the priority.
     *
     * @param severity log priority
     * @param msg message that should be logged.
     */
    static public void log(Severity severity, String msg) {
        lock.readLock().lock();

        try {
            Set<Logger> threadLoggers = loggers.get(uniqueId(Thread.currentThread()));

            // Abort if no loggers found.
            if(threadLoggers == null && globalLoggers.size() <= 0) {
                return;
            }

            // One timestamp is shared by all loggers for this message.
            Date date = new Date();
            String className = null;
            String methodName = null;
            String fileName = null;
            int lineNumber = 0;
            boolean logClassFound = false;

            // The caller is the first frame after the frames of this class.
            for(StackTraceElement frame : new Throwable().getStackTrace()) {
                if("valdator.commons.logging.Log".equals(frame.getClassName())) {
                    logClassFound = true;
                } else if(logClassFound) {
                    className = frame.getClassName();
                    methodName = frame.getMethodName();
                    // The file name may be null and the line negative when the frame carries no
                    // debug information.
                    fileName = frame.getFileName();
                    lineNumber = frame.getLineNumber();

                    break;
                }
            }

            // Notify all affected loggers.
            if(threadLoggers != null) {
                for(Logger logger : threadLoggers) {
                    logger.log(severity, date, className, methodName, fileName, lineNumber, msg);
                }
            }

            for(Logger logger : globalLoggers) {
                logger.log(severity, date, className, methodName, fileName, lineNumber, msg);
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Logs the stack trace of the given throwable in the given priority.
     *
     * @param severity log priority
     * @param throwable throwable that should be logged
     */
    static public void log(Severity severity, Throwable throwable) {
        // Only the stack trace is logged; its first line holds the throwable's toString.
        log(severity, throwableToString(throwable));
    }

    /**
     * Logs the given message and the stack trace of the throwable in
     * the given priority.
     *
     * @param severity log priority
     * @param msg message that should be logged.
     * @param throwable throwable that should be added
     */
    static public void log(Severity severity, String msg, Throwable throwable) {
        // Message and stack trace are joined by one newline; a null message prints as "null".
        log(severity, msg + '\n' + throwableToString(throwable));
    }

    /**
     * Logs the given message as an emergency message.
     *
     * @param msg message that should be logged.
     */
    static public void emergency(String msg) {
        log(Severity.EMERGENCY, msg);
    }

    /**
     * Logs the given throwable as an emergency message.
     *
     * @param throwable throwable that should be logged
     */
    static public void emergency(Throwable throwable) {
        log(Severity.EMERGENCY, throwable);
    }

    /**
     * Logs the given message and throwable as an emergency message.
     *
     * @param msg message that should be logged.
     * @param throwable throwable that should be logged
     */
    static public void emergency(String msg, Throwable throwable) {
        log(Severity.EMERGENCY, msg, throwable);
    }

    /**
     * Logs the given message as an alert message.
     *
     * @param msg message that should be logged.
     */
    static public void alert(String msg) {
        log(Severity.ALERT, msg);
    }

    /**
     * Logs the given throwable as an alert message.
     *
     * @param throwable throwable that should be logged
     */
    static public void alert(Throwable throwable) {
        log(Severity.ALERT, throwable);
    }

    /**
     * Logs the given message and throwable as an alert message.
     *
     * @param msg message that should be logged.
     * @param throwable throwable that should be logged
     */
    static public void alert(String msg, Throwable throwable) {
        log(Severity.ALERT, msg, throwable);
    }

    /**
     * Logs the given message as an critical message.
     *
     * @param msg message that should be logged.
     */
    static public void critical(String msg) {
        log(Severity.CRITICAL, msg);
    }

    /**
     * Logs the given throwable as an critical message.
     *
     * @param throwable throwable that should be logged
     */
    static public void critical(Throwable throwable) {
        log(Severity.CRITICAL, throwable);
    }

    /**
     * Logs the given message and throwable as an critical message.
     *
     * @param msg message that should be logged.
     * @param throwable throwable that should be logged
     */
    static public void critical(String msg, Throwable throwable) {
        log(Severity.CRITICAL, msg, throwable);
    }

    /**
     * Logs the given message as an error message.
     *
     * @param msg message that should be logged.
     */
    static public void error(String msg) {
        log(Severity.ERROR, msg);
    }

    /**
     * Logs the given throwable as an error message.
     *
     * @param throwable throwable that should be logged
     */
    static public void error(Throwable throwable) {
        log(Severity.ERROR, throwable);
    }

    /**
     * Logs the given message and throwable as an error message.
     *
     * @param msg message that should be logged.
     * @param throwable throwable that should be logged
     */
    static public void error(String msg, Throwable throwable) {
        log(Severity.ERROR, msg, throwable);
    }

    /**
     * Logs the given message as an warning message.
     *
     * @param msg message that should be logged.
     */
    static public void warning(String msg) {
        log(Severity.WARNING, msg);
    }

    /**
     * Logs the given throwable as an warning message.
     *
     * @param throwable throwable that should be logged
     */
    static public void warning(Throwable throwable) {
        log(Severity.WARNING, throwable);
    }

    /**
     * Logs the given message and throwable as an warning message.
     *
     * @param msg message that should be logged.
     * @param throwable throwable that should be logged
     */
    static public void warning(String msg, Throwable throwable) {
        log(Severity.WARNING, msg, throwable);
    }

    /**
     * Logs the given message as an notice message.
     *
     * @param msg message that should be logged.
     */
    static public void notice(String msg) {
        log(Severity.NOTICE, msg);
    }

    /**
     * Logs the given throwable as an notice message.
     *
     * @param throwable throwable that should be logged
     */
    static public void notice(Throwable throwable) {
        log(Severity.NOTICE, throwable);
    }

    /**
     * Logs the given message and throwable as an notice message.
     *
     * @param msg message that should be logged.
     * @param throwable throwable that should be logged
     */
    static public void notice(String msg, Throwable throwable) {
        log(Severity.NOTICE, msg, throwable);
    }

    /**
     * Logs the given message as an info message.
     *
     * @param msg message that should be logged.
     */
    static public void info(String msg) {
        log(Severity.INFO, msg);
    }

    /**
     * Logs the given throwable as an info message.
     *
     * @param throwable throwable that should be logged
     */
    static public void info(Throwable throwable) {
        log(Severity.INFO, throwable);
    }

    /**
     * Logs the given message and throwable as an info message.
     *
     * @param msg message that should be logged.
     * @param throwable throwable that should be logged
     */
    static public void info(String msg, Throwable throwable) {
        log(Severity.INFO, msg, throwable);
    }

    /**
     * Logs the given message as an debug message.
     *
     * @param msg message that should be logged.
     */
    static public void debug(String msg) {
        log(Severity.DEBUG, msg);
    }

    /**
     * Logs the given throwable as an debug message.
     *
     * @param throwable throwable that should be logged
     */
    static public void debug(Throwable throwable) {
        log(Severity.DEBUG, throwable);
    }

    /**
     * Logs the given message and throwable as an debug message.
     *
     * @param msg message that should be logged.
     * @param throwable throwable that should be logged
     */
    static public void debug(String msg, Throwable throwable) {
        log(Severity.DEBUG, msg, throwable);
    }

    /**
     * Uniquely identifies a thread by the given thread id and thread name.
     *
     * @param thread thread to be identified
     * @return unique thread string
     */
    static private String uniqueId(Thread thread) {
        // Example: thread id 12 named "main" gives "12_main". Ids may be reused after a thread
        // ends, so a new thread with the same id and name sees loggers left registered for the old
        // one.
        return thread.getId() + "_" + thread.getName();
    }

    /**
     * Converts an throwable stacktrace to a string.
     *
     * @param throwable input throwable
     * @return printable stacktrace
     */
    static private String throwableToString(Throwable throwable) {
        StringWriter stringWriter = new StringWriter();

        // throwable must not be null; causes appear in the text as printStackTrace prints them.
        throwable.printStackTrace(new PrintWriter(stringWriter));

        return stringWriter.toString();
    }
}
