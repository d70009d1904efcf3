/*
 * Checked failure thrown by runActionImpl; startAction records it as status ERROR.
 */
package valdator.commons.statistic;

public class SystemActionException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public SystemActionException(String msg) {
		super(msg);
	}
	public SystemActionException(String msg, Throwable t) {
		super(msg, t);
	}
}
