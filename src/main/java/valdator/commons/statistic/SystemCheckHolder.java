/*
 * Check whose performCheck does nothing, so each run ends OK; it is built without a parent and is
 * never registered.
 */
package valdator.commons.statistic;

@SuppressWarnings("serial")
public class SystemCheckHolder extends SystemCheck {

	@Override
	protected void performCheck() throws SystemCheckException {
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public String getShortDescription() {
		return null;
	}

	@Override
	public boolean offersPerformanceStatus() {
		return false;
	}

}
