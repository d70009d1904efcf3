/*
 * Test helper. start binds a server to a system-chosen port on loopback, serves each connection on
 * its own thread, and returns the socket so tests can read its port and close it. freePort finds a
 * port that nothing listens on at that moment.
 */
package valdator.commons;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** A TCP target on 127.0.0.1 that answers every read with "echo:" and the bytes read. */
public class EchoServer {

	public static ServerSocket start() throws Exception {
		// Port 0 lets the system choose; backlog 0 means the default.
		ServerSocket echo = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			while (true) {
				try {
					Socket s = echo.accept();
					new Thread(() -> {
						// The socket closes when the client closes its side, since read then
						// returns -1, or on any error.
						try (s) {
							byte[] buf = new byte[4096];
							int n;
							while ((n = s.getInputStream().read(buf)) > 0)
								s.getOutputStream().write(("echo:" + new String(buf, 0, n)).getBytes());
						} catch (Exception e) {
						}
					}).start();
				} catch (Exception e) {
					// accept fails once the returned socket is closed, which ends the loop.
					return;
				}
			}
		});
		// Daemon, so this thread never keeps the JVM alive.
		t.setDaemon(true);
		t.start();
		return echo;
	}

	public static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"))) {
			return s.getLocalPort();
		}
	}
}
