/*
 * Runs an external command, optionally feeds it a string on stdin, and collects its stdout, stderr
 * and exit code. execute starts the process and, when asked to wait, hands it to a ProcessThread
 * that launches a reader thread for each stream and an optional input writer, then polls until
 * both readers end or the timeout passes. The reader threads append to the shared outputString and
 * errorString buffers, so the getters give complete text only after a waiting execute returns.
 * setTimeOut and setInputString take effect only if called before execute.
 */
package valdator.commons.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Class ExecuteProcess to execute an external Process
 * 
 */
public class ExecuteProcess {

	private String inputString = null;
	private long inputDelay = 0;
	/**
	 * -1 means no timeout; other values are milliseconds, checked every 500 ms, so a kill can come
	 * up to about half a second late.
	 */
	private long timeOut = -1;
	private StringBuffer outputString = new StringBuffer();
	private StringBuffer errorString = new StringBuffer();
	/**
	 * Stays -1 until execute reaches its exit check.
	 */
	private int exitValue = -1;
	private Process pr = null;

	public void kill() {
		if (pr != null)
			pr.destroy();
	}

	public void setTimeOut(long timeOut) {
		this.timeOut = timeOut;
	}

	public String getOutputString() {
		return outputString.toString();
	}

	public String getErrorString() {
		return errorString.toString();
	}

	public void setInputString(String inputString, long inputDelay) {
		this.inputString = inputString;
		this.inputDelay = inputDelay;
	}

	public void execute(String cmdArr[]) throws Exception {
		execute(cmdArr, true);
	}

	public void execute(String cmdArr[], boolean waitFor) throws Exception {
		execute(cmdArr, null, waitFor);
	}

	public void execute(String cmdArr[], String path, boolean waitFor) throws Exception {

		// Exec with an array passes each element as one argument without shell parsing; path, when
		// given, is the working directory.
		if (path == null)
			pr = Runtime.getRuntime().exec(cmdArr);
		else
			pr = Runtime.getRuntime().exec(cmdArr, null, new File(path));
		if (waitFor) {
			ProcessThread pt = new ProcessThread(pr);
			pt.start();
			while (true) {
				// join returns after at most one second, and the loop leaves only once the thread
				// has marked itself finished.
				pt.join(1000);
				if (pt.isFinished())
					break;
			}
			pr.waitFor();
		}
		try {
			// Without waiting, exitValue throws while the process still runs, and the exit value
			// is then recorded as 0.
			exitValue = pr.exitValue();
		} catch (Exception e) {
			exitValue = 0;
		}
	}

	/**
	 * @return Returns the exitValue.
	 */
	public int getExitValue() {
		return exitValue;
	}

	/**
	 * @param exitValue
	 *            The exitValue to set.
	 */
	public void setExitValue(int exitValue) {
		this.exitValue = exitValue;
	}

	public class ProcessThread extends Thread {
		private Process process = null;
		private BufferedReader br = null;
		private boolean finished = false;

		public ProcessThread(Process pr) {
			this.process = pr;
		}

		public boolean isFinished() {
			return finished;
		}

		public void run() {
			try {
				// The input writer is not awaited; only the two stream readers decide when the
				// watch ends.
				if (inputString != null) { // Input an den einzelnen Prozess
											// schicken
					ProcessInputThread pit = new ProcessInputThread(this.process);
					pit.start();
				}
				ProcessErrorThread pet = new ProcessErrorThread(this.process);
				ProcessOutputThread pot = new ProcessOutputThread(this.process);
				pet.start();
				pot.start();
				// The watch ends when both streams have reached their end, or at the timeout, which
				// destroys the process and closes both streams.
				long time = System.currentTimeMillis();
				while (true) {
					if (pet.isFinished() && pot.isFinished())
						break;
					if ((timeOut != -1) && ((System.currentTimeMillis() - time) > timeOut)) {
						try {
							this.process.destroy();
						} catch (Exception e) {
						}
						try {
							pot.kill();
							pet.kill();
						} catch (Exception e) {
						}
						break;
					}
					sleep(500);
				}
			} catch (Throwable e) {
			}
			// finished is set even when an exception ends the watch, so the polling loop in
			// execute stops.
			finished = true;
		}
	}

	/**
	 * Reads stderr line by line into errorString, adding a newline after each line whether or not
	 * the process wrote one; any read error ends the loop and marks the thread finished.
	 */
	public class ProcessErrorThread extends Thread {

		private Process process = null;
		private BufferedReader br = null;
		private InputStream is = null;
		private boolean finished = false;

		public ProcessErrorThread(Process pr) {
			this.process = pr;
		}

		public boolean isFinished() {
			return finished;
		}

		public void kill() {
			try {
				// is stays null if kill runs before run has fetched the stream; the resulting
				// exception is swallowed.
				is.close();
			} catch (Throwable e) {
			}
		}

		public void run() {
			try {
				is = this.process.getErrorStream();
				br = new BufferedReader(new InputStreamReader(is));

				String line = null;
				while ((line = br.readLine()) != null) {
					errorString.append(line + "\n");
				}
			} catch (Exception e) {
			}
			finished = true;
		}
	}

	// Writes the input string to the process after the input delay
	public class ProcessInputThread extends Thread {

		private Process process = null;

		public ProcessInputThread(Process pr) {
			this.process = pr;
		}

		public void run() {
			try {
				OutputStream os = this.process.getOutputStream();
				// Input is written only after inputDelay milliseconds, and closing the stream
				// afterwards gives the process end of input.
				sleep(inputDelay);
				os.write(inputString.getBytes());
				os.flush();
				os.close();
			} catch (Exception e) {
				e.printStackTrace(System.err);
			}
		}
	}

	/**
	 * Works like the error reader but on standard output, appending to outputString.
	 */
	public class ProcessOutputThread extends Thread {
		private Process process = null;
		private BufferedReader br = null;
		private boolean finished = false;
		private InputStream is = null;

		public ProcessOutputThread(Process pr) {
			this.process = pr;
		}

		public void kill() {
			try {
				is.close();
			} catch (Throwable e) {
			}
		}

		public boolean isFinished() {
			return finished;
		}

		public void run() {
			try {
				is = this.process.getInputStream();
				br = new BufferedReader(new InputStreamReader(is));

				String line = null;
				while ((line = br.readLine()) != null) {
					outputString.append(line + "\n");
				}
			} catch (Exception e) {
			}
			finished = true;
		}

	}

}
