/*
 * Host check held as a single instance, with the DocumentServiceStatistic root as its parent. The
 * instance is built when the class loads, and getInstance is the only way to reach it. The check
 * does no work, reports a fixed short description and offers no performance status.
 */
package valdator.documentservice.client.common;

import valdator.commons.statistic.SystemCheck;
import valdator.commons.statistic.SystemStatistic;

public class DocumentServiceHostCheck extends SystemCheck
{
    /**
     * Built by a static initializer that calls DocumentServiceStatistic.getInstance, so loading
     * this class also creates the root statistic before the check is built.
     */
    private static final DocumentServiceHostCheck instance = new DocumentServiceHostCheck("DocumentService.HostCheck",DocumentServiceStatistic.class,DocumentServiceStatistic.getInstance());

    protected DocumentServiceHostCheck(String name, Class<?> logClazz, SystemStatistic parent)
    {
        super(name, logClazz, parent);
    }

    public static DocumentServiceHostCheck getInstance()
    {
        return instance;
    }

    @Override
    public void performCheck()
    {
        // nothing to do
    }

    @Override
    public String getDescription()
    {
        return "...";
    }

    @Override
    public String getShortDescription()
    {
        return "Host check";
    }

    public boolean offersPerformanceStatus()
    {
        return false;
    }
}
