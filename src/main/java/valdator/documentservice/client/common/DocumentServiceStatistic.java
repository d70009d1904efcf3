/*
 * Root node of the document service statistic tree, built eagerly as a singleton with no parent.
 * The host check and logging config pass this instance as their parent, and it fills both slots of
 * the default holder.
 */
package valdator.documentservice.client.common;

import valdator.commons.statistic.SystemStatistic;

public class DocumentServiceStatistic extends SystemStatistic
{
    private static final DocumentServiceStatistic instance = new DocumentServiceStatistic("DocumentService",DocumentServiceStatistic.class);

    protected DocumentServiceStatistic(String name, Class<?> logClass)
    {
        super(name, logClass, null);
        // Replaces the inherited sort value after the superclass constructor has run.
        sort = 200L;
    }

    public static DocumentServiceStatistic getInstance()
    {
        return instance;
    }

    @Override
    public String getDescription()
    {
        return "Document conversion service";
    }

    @Override
    public String getShortDescription()
    {
        return "Document conversion";
    }
}
