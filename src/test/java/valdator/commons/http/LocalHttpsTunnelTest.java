/*
 * Starts LocalHttpsTunnel on a free local port and checks that bytes written there reach a target
 * through an HTTP server that passes tunnel requests to TunnelServlet, and that the answers come
 * back. The tunnel is configured with key=value strings built by args: the servlet is reached at
 * serverPort under contextPath, the target is the echo server, and the local listener is
 * localPort. The web server records every path it sees, so tests can check the URL the tunnel
 * used.
 */
package valdator.commons.http;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import standin.TunnelServlet;
import valdator.commons.EchoServer;

/** LocalHttpsTunnel is a JApplet and needs a display: the tests run under Xvfb. */
class LocalHttpsTunnelTest {

	static ServerSocket echo;
	static HttpServer web;
	static final List<String> paths = Collections.synchronizedList(new ArrayList<>());

	@BeforeAll
	static void start() throws Exception {
		echo = EchoServer.start();
		web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/", ex -> {
			paths.add(ex.getRequestURI().getPath());
			TunnelServlet.handle(ex);
		});
		// A cached thread pool lets several tunnel requests be handled at once; the server's
		// default executor would run them one after another.
		web.setExecutor(Executors.newCachedThreadPool());
		web.start();
	}

	@AfterAll
	static void stop() throws Exception {
		echo.close();
		web.stop(0);
	}

	static String[] args(int localPort, String contextPath, String... more) {
		List<String> a = new ArrayList<>(List.of("isSSL=false", "remoteAddress=127.0.0.1", "serverPort=" + web.getAddress().getPort(),
				"contextPath=" + contextPath, "tunnelAddress=127.0.0.1", "tunnelPort=" + echo.getLocalPort(), "localPort=" + localPort,
				"localAdapter=127.0.0.1"));
		// Extra arguments come after the defaults, so a repeated key such as tunnelPort replaces
		// the earlier value.
		a.addAll(List.of(more));
		return a.toArray(new String[0]);
	}

	static Socket connect(int port) throws Exception {
		// runServerThread returns before the listener is up, so connecting is retried for up to
		// five seconds.
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			try {
				Socket s = new Socket("127.0.0.1", port);
				s.setSoTimeout(8000);
				return s;
			} catch (ConnectException e) {
				if (System.currentTimeMillis() > end)
					throw e;
				Thread.sleep(100);
			}
		}
	}

	static String talk(Socket s, String text) throws Exception {
		s.getOutputStream().write(text.getBytes());
		byte[] buf = new byte[4096];
		// One read is expected to hold the whole reply; if nothing arrives, the 8-second socket
		// timeout ends the test.
		int n = s.getInputStream().read(buf);
		return new String(buf, 0, n);
	}

	@Test
	void bytesComeBackFromTheTargetThroughTheServlet() throws Exception {
		int port = EchoServer.freePort();
		new LocalHttpsTunnel().runServerThread(args(port, "/roiwebui"));
		try (Socket s = connect(port)) {
			// Both round trips use the same socket, which proves the tunnel stays open between
			// them.
			assertEquals("echo:hello", talk(s, "hello"));
			assertEquals("echo:again", talk(s, "again"));
		}
		// The tunnel reaches the servlet at the context path followed by /TunnelServlet.
		assertTrue(paths.contains("/roiwebui/TunnelServlet"));
		// runOnce is the default: the local port is closed after the first client
		assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", port).close());
	}

	@Test
	void clientConnectionEndsWithTheTargetConnection() throws Exception {
		// This target answers one message with bye and then closes.
		ServerSocket once = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			try (Socket t = once.accept()) {
				t.getInputStream().read(new byte[100]);
				t.getOutputStream().write("bye".getBytes());
			} catch (Exception e) {
			}
		}).start();
		int port = EchoServer.freePort();
		new LocalHttpsTunnel().runServerThread(args(port, "/roiwebui", "tunnelPort=" + once.getLocalPort()));
		try (Socket s = connect(port)) {
			assertEquals("bye", talk(s, "hi"));
			// When the target closes, the tunnel closes the client connection too, which gives end
			// of stream.
			assertEquals(-1, s.getInputStream().read());
		}
		once.close();
	}

	@Test
	void argumentsSplitAtTheFirstEqualsAndRunOnceFalseKeepsListening() throws Exception {
		int port = EchoServer.freePort();
		// The context path holds an equals sign and stays whole, because each argument is split
		// only at its first one.
		new LocalHttpsTunnel().runServerThread(args(port, "/ctx=1", "runOnce=false"));
		try (Socket first = connect(port)) {
			assertEquals("echo:one", talk(first, "one"));
		}
		// A short pause lets the listener accept again after the first client has gone.
		Thread.sleep(20);
		try (Socket second = connect(port)) {
			assertEquals("echo:two", talk(second, "two"));
		}
		assertTrue(paths.contains("/ctx=1/TunnelServlet"));
	}
}
