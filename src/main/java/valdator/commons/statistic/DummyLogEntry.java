/*
 * A SystemStatisticLog subtype that adds no fields or behaviour of its own.
 */
package valdator.commons.statistic;

public class DummyLogEntry extends SystemStatisticLog {
}
