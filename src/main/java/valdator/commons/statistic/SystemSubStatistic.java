/*
 * Sub statistic whose named constructor registers globally through SystemStatistic, then attaches
 * to its required non-null parent so parent totals include it.
 */
package valdator.commons.statistic;

public abstract class SystemSubStatistic extends SystemStatistic {

	public SystemSubStatistic() {
		super();
	}

	protected SystemSubStatistic(final String name, final Class<?> logClazz, final SystemStatistic parent) {
		super(name, logClazz, parent);
		parent.registerSubStatistic(this);
	}
}
