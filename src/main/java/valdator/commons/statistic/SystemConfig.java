/*
 * Base for a named configuration section that, through the protected two-argument constructor,
 * prints a line to standard output and registers with its parent SystemStatistic. Subclasses
 * expose settings from getConfig as attributes keyed by name and take values through setConfig.
 * tmpConfig is a plain map slot that callers set and read.
 */
package valdator.commons.statistic;

import java.util.Map;

@SuppressWarnings("serial")
public abstract class SystemConfig implements Statistic
{
    protected SystemStatistic parent;
    private String name;

    protected SystemConfig()
    {}

    /**
     * parent.getName() is called for the printout before registering, so a null parent throws
     * before registration happens.
     */
    protected SystemConfig(String name, SystemStatistic parent)
    {
        this.parent = parent;
        this.name = name;
        System.out.println("SystemStatistics.registerConfig: " + name + ", " + parent.getName());
        parent.registerConfig(this);
    }

    public String getName()
    {
        return name;
    }

    public abstract String getDescription();

    public abstract String getShortDescription();

    public abstract void setConfig(Map<String, Object> configData) throws Exception;

    public abstract Map<String, SystemConfigAttribute> getConfig(Map<String, Object> tmpValues);

    private Map<String, Object> tmpConfig;
    
    public Map<String, Object> getTmpConfig() {
        return tmpConfig;
    }

    public void setTmpConfig(Map<String, Object> tmpConfig) {
        this.tmpConfig = tmpConfig;
    }

    public boolean getReload()
    {
        return false;
    }

    /**
     * By default, returns false for every button name.
     */
    public boolean button(String button, Map<String, Object> tmpValues) { return false; }

    /**
     * No setter exists here, so only subclasses assign it; it is null otherwise.
     */
    protected String relativeOpenId;

    public String getRelativeOpenId()
    {
        return relativeOpenId;
    }
}
