/*
 * Checked exception that makes a running check end with status ERROR and a log entry.
 */
package valdator.commons.statistic;

public class SystemCheckException extends Exception
{
    private static final long serialVersionUID = 1L;

    public SystemCheckException(String msg)
    {
        super(msg);
    }

    public SystemCheckException(String msg, Throwable t)
    {
        super(msg, t);
    }

}
