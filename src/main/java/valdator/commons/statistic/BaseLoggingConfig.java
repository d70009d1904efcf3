/*
 * Shared logging settings for a module: a log-level choice and a button that creates a log filter,
 * with the chosen level applied to the parent's logger.
 */
package valdator.commons.statistic;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Priority;

public abstract class BaseLoggingConfig extends SystemConfig {
	protected BaseLoggingConfig(String name, SystemStatistic parent) {
		super(name, parent);
	}

	@Override
	public void setConfig(Map<String, Object> configData) throws Exception {
		// The value must be present; it is matched against the text form of each log4j priority,
		// and any other text leaves the level unchanged.
		String logLevelS = (String) configData.get("logLevel");
		
		if(logLevelS.equals(Priority.DEBUG+"")) {
			parent.getLogger().setLevel(Level.DEBUG);
		} else if(logLevelS.equals(Priority.INFO+"")) {
			parent.getLogger().setLevel(Level.INFO);
		} else if(logLevelS.equals(Priority.WARN+"")) {
			parent.getLogger().setLevel(Level.WARN);
		} else if(logLevelS.equals(Priority.ERROR+"")) {
			parent.getLogger().setLevel(Level.ERROR);
		}
	}

	@Override
	public Map<String, SystemConfigAttribute> getConfig(Map<String, Object> tmpValues) {
		Map<String, SystemConfigAttribute> configTypes = new LinkedHashMap<String, SystemConfigAttribute>();

		// A pending value from tmpValues wins over the parent's current level, so a form that is
		// being edited keeps its selection.
		String logLevelS = null;
		if(tmpValues != null) {
			logLevelS = (String)tmpValues.get("logLevel");
		}
		if(logLevelS == null) {
			logLevelS = parent.getLogLevel();
		}

		SystemConfigAttribute logLevel = new SystemConfigAttribute("logLevel", logLevelS, SystemConfigAttribute.ConfigDataType.STRING);
		logLevel.setDescription("Loglevel for this module");
		// Maps each label to the level text that setConfig later matches.
		Map<String, Object> valueList = new HashMap<String, Object>();
		valueList.put("DEBUG", Level.DEBUG+"");
		valueList.put("INFO", Level.INFO+"");
		valueList.put("WARN", Level.WARN+"");
		valueList.put("ERROR", Level.ERROR+"");
		logLevel.setValueList(valueList);
		configTypes.put("logLevel", logLevel);

		SystemConfigAttribute logFilter = new SystemConfigAttribute("logFilterButton", "", SystemConfigAttribute.ConfigDataType.BUTTON);
		logFilter.setDescription("Create new log filter");
		configTypes.put("logFilterButton", logFilter);
		
		return configTypes;
	}

	@Override
	public boolean button(String button, Map<String, Object> tmpValues) {
		if(button.equals("logFilterButton")) {
			String newName = "new_filter";
			// This is the same id that LoggingFilterConfig builds from its name, so it points at
			// the filter created next; the filter object itself is not kept here.
			relativeOpenId = parent.getName()+ ".LogginFilter." + newName;
			new LoggingFilterConfig(newName, parent);
			return true;
		}
		return false;
	}
}
