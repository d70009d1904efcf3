/*
 * Concrete statistic with null descriptions; its implicit no-arg constructor registers nothing and
 * sets no name.
 */
package valdator.commons.statistic;

public class SystemStatisticHolder extends SystemStatistic {

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public String getShortDescription() {
		return null;
	}

}
