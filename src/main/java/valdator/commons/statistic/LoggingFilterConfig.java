/*
 * A named log-filter configuration under a statistic parent, with no attributes yet and
 * descriptions built from the filter name.
 */
package valdator.commons.statistic;

import java.util.LinkedHashMap;
import java.util.Map;

public class LoggingFilterConfig extends SystemConfig {
	private String filterName;
	
	public LoggingFilterConfig(String filterName, SystemStatistic parent) {
		// This id format matches the one BaseLoggingConfig sets as relativeOpenId.
		super(parent.getName() + ".LogginFilter." + filterName , parent);
		this.filterName = filterName;
	}

	/**
	 * Accepts any values and ignores them; getConfig returns an empty map.
	 */
	@Override
	public void setConfig(Map<String, Object> configData) throws Exception {
		
	}

	@Override
	public Map<String, SystemConfigAttribute> getConfig(Map<String, Object> tmpValues) {
		Map<String, SystemConfigAttribute> configTypes = new LinkedHashMap<String, SystemConfigAttribute>();
		return configTypes;
	}

	@Override
	public String getDescription() {
		return "Log filter: " + filterName;
	}

	@Override
	public String getShortDescription() {
		return "Log filter: " + filterName;
	}
}
