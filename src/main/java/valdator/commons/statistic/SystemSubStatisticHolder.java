/*
 * Concrete sub statistic with null descriptions, created unregistered through its implicit no-arg
 * constructor.
 */
package valdator.commons.statistic;

public class SystemSubStatisticHolder extends SystemSubStatistic {
	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public String getShortDescription() {
		return null;
	}
}
