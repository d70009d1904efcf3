/*
 * Marker interface with no members; SystemAction implements it.
 */
package valdator.commons.statistic;

public interface Statistic {
}
