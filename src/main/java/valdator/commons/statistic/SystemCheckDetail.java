/*
 * Plain public-field record for one result entry of a check; its performance status starts as
 * NOT_TESTED.
 */
package valdator.commons.statistic;

public class SystemCheckDetail
{
    public Double performanceValue;
    public Double performanceReferenceValue;
    public SystemLink link;
    public String title;
    public String detail;
    public SystemCheck.PerformanceStatus performanceStatus = SystemCheck.PerformanceStatus.NOT_TESTED;
    public String unit;
}
