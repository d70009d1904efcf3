/*
 * Concrete SystemAction that does nothing when run and returns null for its descriptions and
 * config; its no-argument constructor registers it with no parent.
 */
package valdator.commons.statistic;

import java.util.Map;

public class SystemActionHolder extends SystemAction {
	@Override
	public String getDescription() {
		return null;
	}
	@Override
	public String getShortDescription() {
		return null;
	}
	@Override
	public void runActionImpl(String button) throws SystemActionException {
	}
	@Override
	public void runActionSync(String button) {
	}
	@Override
	public Map<String, SystemConfigAttribute> getConfig() {
		return null;
	}
}
