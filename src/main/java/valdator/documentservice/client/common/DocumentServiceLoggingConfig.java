/*
 * Logging configuration node held as an eagerly built singleton under the DocumentServiceStatistic
 * root. Its only behaviour beyond the base class is its two fixed description strings.
 */
package valdator.documentservice.client.common;

import valdator.commons.statistic.BaseLoggingConfig;
import valdator.commons.statistic.SystemStatistic;

public class DocumentServiceLoggingConfig extends BaseLoggingConfig
{
    /**
     * The initializer calls DocumentServiceStatistic.getInstance, so touching this class, as
     * DefaultDocumentServiceStatisticHolder does, also creates the root statistic.
     */
    private static final DocumentServiceLoggingConfig instance = new DocumentServiceLoggingConfig("DocumentService.LoggingConfig",DocumentServiceStatistic.getInstance());

    protected DocumentServiceLoggingConfig(String name, SystemStatistic parent)
    {
        super(name, parent);
    }

    public static DocumentServiceLoggingConfig getInstance()
    {
        return instance;
    }

    @Override
    public String getDescription()
    {
        return "DocumentService logging configuration";
    }

    @Override
    public String getShortDescription()
    {
        return "Logging configuration";
    }
}
