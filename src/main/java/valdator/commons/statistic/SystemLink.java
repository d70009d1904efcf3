package valdator.commons.statistic;

/**
 * A link from a check detail or a config attribute to another part of the system.
 */
public class SystemLink {
}
