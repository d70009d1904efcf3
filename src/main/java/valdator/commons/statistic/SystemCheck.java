/*
 * Runs one named health check on a background thread and records its outcome, registering the
 * check with its parent SystemStatistic when the protected constructor is used. startCheck starts
 * a run only while the static SystemStatistic.checkIsRunning flag is clear, and hands performCheck
 * to a new thread. During a run, status moves from TESTING to OK or ERROR, and exceptions become
 * entries in the log queue. getCheckStatus folds status and performanceStatus into the parent's
 * three-level status. Call waitForCheck after startCheck to block until the run ends.
 */
package valdator.commons.statistic;

import valdator.commons.string.StringConverterUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;

import org.apache.log4j.Priority;

@SuppressWarnings("serial")
public abstract class SystemCheck implements Statistic
{

    public enum Status
    {
        NOT_TESTED,
        OK,
        ERROR,
        TESTING
    };

    public enum PerformanceStatus
    {
        NOT_TESTED,
        OK,
        CRITICAL,
        WARN,
        INFO
    };

    /**
     * Set only by the protected constructor; with the no-arg constructor it stays null.
     */
    protected SystemStatistic parent;
    private String name;
    protected Status status = Status.NOT_TESTED;
    protected PerformanceStatus performanceStatus = PerformanceStatus.NOT_TESTED;
    protected List<SystemCheckDetail> details = new ArrayList<SystemCheckDetail>();
    /**
     * Most recent worker thread, joined by waitForCheck; null until startCheck has succeeded once.
     */
    Thread checkThread;

    public SystemCheck()
    {}

    /**
     * The parent must be non-null, since registerCheck is called on it before any subclass
     * constructor body runs.
     */
    protected SystemCheck(String name, Class<?> logClazz, SystemStatistic parent)
    {
        this.parent = parent;
        this.name = name;
        parent.registerCheck(this);
    }

    public String getName()
    {
        return name;
    }

    public Status getStatus()
    {
        return status;
    }

    public void resetStatus()
    {
        status = Status.NOT_TESTED;
    }

    public PerformanceStatus getPerformanceStatus()
    {
        return performanceStatus;
    }

    public void resetPerformanceStatus()
    {
        performanceStatus = PerformanceStatus.NOT_TESTED;
    }

    public List<SystemCheckDetail> getSystemCheckDetails()
    {
        return details;
    }

    /**
     * Returns false and does nothing while the shared flag is set; otherwise it claims the flag,
     * clears the log and returns true without waiting for the run.
     */
    public boolean startCheck()
    {
        if (!SystemStatistic.checkIsRunning)
        {
            SystemStatistic.checkIsRunning = true;
            SystemStatistic.currentCheck = this;
            log.clear();
            Runnable testRun = new Runnable()
            {

                @Override
                public void run()
                {
                    // Set on the worker thread, so right after startCheck returns, status may
                    // still show the previous run.
                    status = Status.TESTING;
                    try
                    {
                        // Each run clears the previous details and performance status, so
                        // performCheck always starts from an empty result.
                        details.clear();
                        performanceStatus = PerformanceStatus.NOT_TESTED;
                        performCheck();
                        // Reached only if performCheck returns normally.
                        status = Status.OK;
                    }
                    catch (SystemCheckException | RuntimeException e)
                    {
                        // An Error is not caught here, so status stays TESTING, although the
                        // finally block still releases the flag.
                        status = Status.ERROR;
                        addToLog(e, null);
                    }
                    finally
                    {
                        // Runs on every exit path, so a failing check never blocks later checks
                        // from starting.
                        SystemStatistic.currentCheck = null;
                        SystemStatistic.checkIsRunning = false;

                    }
                }
            };
            checkThread = new Thread(testRun);
            checkThread.start();
            return true;
        }
        return false;
    }

    public void waitForCheck() throws Exception
    {
        if(checkThread != null)
        {
            // join can throw InterruptedException, which the throws clause passes on to the
            // caller.
            checkThread.join();
        }
    }

    public void addToLog(SystemStatisticLog log)
    {
        this.log.offer(log);
    }

    public void addToLog(String message, String detail, String objectId, boolean error)
    {
        addToLog(Level.INFO.toString(), message, detail, objectId, error);
    }

    public void addToLog(String severity, String message, String detail, String objectId, boolean error)
    {
        SystemStatisticLog log = new SystemStatisticLog();
        log.setDate(new Date());
        // A missing detail is derived from the message. For example, a 250-character message keeps
        // its first 200 characters as the message, and the full text becomes the detail. A shorter
        // message gets an empty detail. A null message with a null detail throws
        // NullPointerException.
        if (detail == null)
        {
            if (message.length() > 200)
            {
                detail = message;
                message = message.substring(0, 200);
            }
            else
            {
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

    public void addToLog(Exception e, String objectId)
    {
        addToLog(Priority.ERROR.toString(), e, objectId);
    }

    /**
     * The message comes from e.getMessage() and may be null; the exception flag is always true,
     * whatever severity is passed.
     */
    public void addToLog(String severity, Exception e, String objectId)
    {
        SystemStatisticLog log = new SystemStatisticLog();
        log.setDate(new Date());
        String detail = StringConverterUtils.toString(e);
        log.setDetail(detail);
        log.setMessage(e.getMessage());
        log.setObjectId(objectId);
        log.setException(true);
        log.setSeverity(severity);
        addToLog(log);
    }

    /**
     * A concurrent queue, so the worker thread can append entries while other threads read the
     * live queue returned by getLog.
     */
    private Queue<SystemStatisticLog> log = new ConcurrentLinkedQueue<SystemStatisticLog>();

    public Queue<SystemStatisticLog> getLog()
    {
        return log;
    }

    protected abstract void performCheck() throws SystemCheckException;

    public abstract String getDescription();

    public abstract String getShortDescription();

    public abstract boolean offersPerformanceStatus();

    /**
     * Clears results and log but leaves checkThread and the shared running flag untouched.
     */
    public void reset()
    {
        status = Status.NOT_TESTED;
        performanceStatus = PerformanceStatus.NOT_TESTED;
        details.clear();
        log.clear();
    }

    public SystemStatistic.Status getCheckStatus()
    {
        // For example, OK with WARN gives WARN, ERROR with OK gives ERROR, and TESTING with
        // NOT_TESTED gives OK.
        if (status == Status.ERROR || performanceStatus == PerformanceStatus.CRITICAL)
        {
            return SystemStatistic.Status.ERROR;
        }
        else if (performanceStatus == PerformanceStatus.WARN)
        {
            return SystemStatistic.Status.WARN;
        }
        return SystemStatistic.Status.OK;
    }

    // Returns the worse of both states; anything other than OK or WARN counts as CRITICAL
    protected PerformanceStatus setLowerState(PerformanceStatus status1, PerformanceStatus status2)
    {
        int status1Int = 0;
        if (status1 == PerformanceStatus.WARN)
        {
            status1Int = 1;
        }
        else if (status1 == PerformanceStatus.OK)
        {
            status1Int = 2;
        }

        int status2Int = 0;
        if (status2 == PerformanceStatus.WARN)
        {
            status2Int = 1;
        }
        else if (status2 == PerformanceStatus.OK)
        {
            status2Int = 2;
        }

        // The smaller rank is the worse state, for example OK (2) with WARN (1) gives 1, which is
        // WARN, and INFO (0) with OK (2) gives 0, which is CRITICAL.
        int statusInt = status1Int < status2Int ? status1Int : status2Int;
        switch (statusInt)
        {
        case 0:
            return PerformanceStatus.CRITICAL;
        case 1:
            return PerformanceStatus.WARN;
        case 2:
            return PerformanceStatus.OK;
        default:
            return PerformanceStatus.NOT_TESTED;
        }
    }

    public boolean redirectLogging()
    {
        return false;
    }

    public void setStatus(Status status)
    {
        this.status = status;
    }

    public void setPerformanceStatus(PerformanceStatus performanceStatus)
    {
        this.performanceStatus = performanceStatus;
    }

    /**
     * Replaces the list that later runs and reset clear; a null list makes those clears throw.
     */
    public void setDetails(List<SystemCheckDetail> details)
    {
        this.details = details;
    }

    public void setLog(Queue<SystemStatisticLog> log)
    {
        this.log = log;
    }
}
