/*
 * doWait blocks the caller for up to time milliseconds by starting a thread that sleeps that long
 * and joining it.
 */
package valdator.commons.utils;

public class WaitThread extends Thread {
	private long time = 0;

	public WaitThread(long time) {
		this.time = time;
	}

	public void doWait() {
		try {
			this.start();
			join(time);
		} catch (Exception e) {
		}
	}

	@Override
	public void run() {
		try {
			sleep(time);
		} catch (Exception e) {
		}
	}
}
