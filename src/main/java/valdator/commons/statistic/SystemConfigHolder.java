/*
 * Configuration with empty behaviour: null descriptions, setConfig ignores its input and getConfig
 * returns null. Its implicit constructor uses the no-arg base constructor, so it has no name or
 * parent and is not registered.
 */
package valdator.commons.statistic;

import java.util.Map;

@SuppressWarnings("serial")
public class SystemConfigHolder extends SystemConfig {

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public String getShortDescription() {
		return null;
	}

	@Override
	public void setConfig(Map<String, Object> configData) throws Exception {
	}

	@Override
	public Map<String, SystemConfigAttribute> getConfig(Map<String, Object> tmpValues) {
		return null;
	}

}
