/*
 * Runs HTTPUtils against local JDK HTTP and HTTPS servers started once for the class. It checks
 * request bodies, basic auth, response headers, retries, connection pooling, stream handling and
 * TLS socket factories. Every handler ends in echo, which writes back what it received, so an
 * assertion can read the request the client actually sent. The static counter
 * HTTPUtils.connPoolingActive is shared by all tests: each records it in active beforehand and
 * expects that value again once its streams are closed. WSReportUtils downloads and Axis socket
 * factories are checked against the same servers.
 */
package valdator.commons.http;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLSocket;

import org.apache.axis.components.net.BooleanHolder;
import org.apache.axis.components.net.SocketFactoryFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import standin.PartnerServer;
import valdator.commons.EchoServer;
import valdator.commons.axis.SocketFactoryTool;
import valdator.commons.cache.GenericCache;
import valdator.reporting.client.utils.WSReportUtils;

class HTTPUtilsTest {

	static HttpServer http;
	static HttpsServer https;
	static String base;
	static String secureBase;
	/**
	 * Counts calls to /notimplemented so its handler can fail twice and answer on the third call.
	 */
	static final AtomicInteger notImplemented = new AtomicInteger();
	/**
	 * Remote ports of served requests, kept under its own lock because server handler threads add
	 * to it; equal ports mean a reused connection.
	 */
	static final List<Integer> clientPorts = new ArrayList<>();

	/** Answers with method, path and query, the basic-auth credentials and the body. */
	static void echo(HttpExchange ex) throws java.io.IOException {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		// Strips the six characters of the Basic prefix and decodes the rest, giving
		// user:password, or - when no credentials were sent.
		String user = auth == null ? "-" : new String(Base64.getDecoder().decode(auth.substring(6)));
		String query = ex.getRequestURI().getRawQuery();
		byte[] body = ex.getRequestBody().readAllBytes();
		// without a charset, bodies go both ways as ISO-8859-1
		byte[] answer = (ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + (query == null ? "" : "?" + query) + " " + user + " "
				+ new String(body, "ISO-8859-1")).getBytes("ISO-8859-1");
		synchronized (clientPorts) {
			clientPorts.add(ex.getRemoteAddress().getPort());
		}
		ex.getResponseHeaders().add("X-Test", "yes");
		// A path ending in /missing gets 404 but still carries the echo body, so the client's
		// handling of an error code with a body can be checked.
		ex.sendResponseHeaders(ex.getRequestURI().getPath().endsWith("/missing") ? 404 : 200, answer.length);
		ex.getResponseBody().write(answer);
		ex.close();
	}

	static HttpsServer httpsServer(String keystore) throws Exception {
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Takes the key store as a parameter, so a test can start a server whose certificate the
		// client does not know.
		server.setHttpsConfigurator(new HttpsConfigurator(PartnerServer.sslContext(keystore)));
		server.createContext("/", HTTPUtilsTest::echo);
		server.start();
		return server;
	}

	/** Streams that other tests leave open stay counted as active. */
	int active;

	@BeforeEach
	void countActive() {
		// Read before every test, because streams that earlier tests leave open stay counted.
		active = HTTPUtils.connPoolingActive;
	}

	@BeforeAll
	static void start() throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", HTTPUtilsTest::echo);
		http.createContext("/notimplemented", ex -> {
			// Calls 0 and 1 of each group of three answer 501 with no body; call 2 echoes.
			if (notImplemented.getAndIncrement() % 3 != 2) {
				ex.sendResponseHeaders(501, -1);
				ex.close();
			} else {
				echo(ex);
			}
		});
		http.createContext("/dynawebservices/wsfiling", ex -> {
			// 300000 bytes of the sequence i*7 cut to a byte, so the downloaded file's length and
			// last byte can be checked.
			byte[] content = new byte[300000];
			for (int i = 0; i < content.length; i++)
				content[i] = (byte) (i * 7);
			ex.getRequestBody().readAllBytes();
			ex.sendResponseHeaders(200, content.length);
			ex.getResponseBody().write(content);
			ex.close();
		});
		http.start();
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		https = httpsServer("stubs/partner/localhost.p12");
		secureBase = "https://127.0.0.1:" + https.getAddress().getPort();
	}

	@AfterAll
	static void stop() {
		http.stop(0);
		https.stop(0);
	}

	@Test
	void sendRequestPostsBodyWithBasicAuthAndRecordsResponse() throws Exception {
		HTTPUtils hu = new HTTPUtils();
		hu.setBody("grüße");
		hu.setAuthUser("anna");
		hu.setAuthPassword("secret");
		// The body goes out with its umlauts intact. sendRequest posts even without a body, as the
		// plain client's request to /missing shows.
		assertEquals("POST /service?a=1&b=2 anna:secret grüße", hu.sendRequest(base + "/service?a=1&b=2"));
		assertEquals(200, hu.getResponseCode());
		// The JDK server sends header names with only the first letter capitalized, so the lookup
		// key is X-test.
		assertEquals("yes", hu.getResponseHeaders().get("X-test"));
		assertEquals(active, HTTPUtils.connPoolingActive);

		HTTPUtils plain = new HTTPUtils();
		assertEquals("POST /missing - ", plain.sendRequest(base + "/missing"));
		// A 404 does not throw: the echo body is returned and the code is recorded.
		assertEquals(404, plain.getResponseCode());
		// The stream from sendGetRequest is closed at once so its client goes back to the pool.
		plain.sendGetRequest(base + "/found").close();
		assertEquals(200, plain.getResponseCode());
	}

	@Test
	void notImplementedIsRetried() throws Exception {
		notImplemented.set(0);
		HTTPUtils hu = new HTTPUtils();
		// Retries are switched off, yet the two 501 answers are still retried, so the 501 handling
		// does not depend on setUseRetries.
		hu.setUseRetries(false);
		assertEquals("POST /notimplemented - ", hu.sendRequest(base + "/notimplemented"));
		assertEquals(3, notImplemented.get());

		notImplemented.set(0);
		hu.setBody("again");
		// a fourth 501 would be needed; all three attempts fail
		http.createContext("/always501", ex -> {
			notImplemented.incrementAndGet();
			ex.sendResponseHeaders(501, -1);
			ex.close();
		});
		// Three 501 answers use up the attempts and end in an exception with this exact message.
		Exception e = assertThrows(Exception.class, () -> hu.sendRequest(base + "/always501"));
		assertEquals("Error 501, throw away connection", e.getMessage());
		assertEquals(3, notImplemented.get());
	}

	@Test
	void failuresAreRetriedThreeTimesOrOnce() throws Exception {
		AtomicInteger accepted = new AtomicInteger();
		// Accepts connections but never answers, so every request runs into the 300 ms timeout.
		ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		// Accepted sockets are kept open so the client waits for its timeout instead of seeing the
		// connection closed.
		List<Socket> held = new ArrayList<>();
		Thread t = new Thread(() -> {
			try {
				while (true) {
					held.add(silent.accept());
					accepted.incrementAndGet();
				}
			} catch (Exception e) {
			}
		});
		t.start();
		String address = "http://127.0.0.1:" + silent.getLocalPort() + "/slow";
		try {
			HTTPUtils hu = new HTTPUtils();
			hu.setTimeout(300);
			assertThrows(Exception.class, () -> hu.sendRequest(address));
			// With retries on, one failing request makes three connection attempts.
			assertEquals(3, accepted.get());

			HTTPUtils once = new HTTPUtils();
			once.setTimeout(300);
			once.setUseRetries(false);
			assertThrows(Exception.class, () -> once.sendRequest(address));
			// With retries off there is a single attempt, which brings the total to four.
			assertEquals(4, accepted.get());
			assertEquals(active, HTTPUtils.connPoolingActive);
		} finally {
			// Closing the listening socket makes accept throw, which ends the accepting thread's
			// loop.
			silent.close();
			for (Socket s : held)
				s.close();
		}
	}

	@Test
	void streamsGiveTheClientBackToThePoolOnClose() throws Exception {
		HTTPUtils hu = new HTTPUtils();
		hu.setBody("first");
		InputStream post = hu.sendPostRequest(base + "/stream");
		// A returned stream holds its client, which stays counted as active until the stream is
		// closed.
		assertEquals(active + 1, HTTPUtils.connPoolingActive);
		assertEquals("POST /stream - first", new String(post.readAllBytes()));
		post.close();
		assertEquals(active, HTTPUtils.connPoolingActive);

		Hashtable headers = new Hashtable();
		headers.put("X-Extra", "1");
		// The body set earlier is sent again, so the instance keeps it across calls; the raw
		// Hashtable adds extra request headers.
		InputStream post2 = hu.sendPostRequest(base + "/stream2", headers);
		assertEquals("POST /stream2 - first", new String(post2.readAllBytes()));
		post2.close();

		InputStream get = new HTTPUtils().sendGetRequest(base + "/get?x=1");
		assertEquals("GET /get?x=1 - ", new String(get.readAllBytes()));
		get.close();
		InputStream get2 = new HTTPUtils().sendGetRequest(base + "/get2", headers);
		assertEquals("GET /get2 - ", new String(get2.readAllBytes()));
		get2.close();
		assertEquals(active, HTTPUtils.connPoolingActive);

		// the pooled client, and with it its kept-alive connection, serves the next calls
		synchronized (clientPorts) {
			clientPorts.clear();
		}
		HTTPUtils pooled = new HTTPUtils();
		// With keep-alive, both requests travel over one connection, so the server sees a single
		// client port.
		pooled.keepConnectionAlive(true);
		pooled.sendRequest(base + "/a");
		pooled.sendRequest(base + "/b");
		assertEquals(1, clientPorts.stream().distinct().count());
		// The pool is keyed by this host string and holds a Vector of clients. The first client's
		// hashCode names its ConnectionInfoBean, which must not be active once the requests are
		// done.
		assertFalse(ConnectionInfoBean.getConnection("" + ((java.util.Vector) HTTPUtils.getConnectionPool().get("http//127.0.0.1:" + http.getAddress().getPort())).get(0).hashCode()).active);
	}

	@Test
	void droppedClientsLeaveNoEntry() throws Exception {
		int entries = ConnectionInfoBean.connections.size();
		HTTPUtils unpooled = new HTTPUtils();
		// Without pooling, each request's client is dropped, and three requests must not add
		// entries to ConnectionInfoBean.connections.
		unpooled.setUseConnPooling(false);
		for (int i = 0; i < 3; i++)
			assertEquals("POST /once - ", unpooled.sendRequest(base + "/once"));
		// a client taken from the pool is dropped with its entry too
		assertTrue(ConnectionInfoBean.connections.size() <= entries, "entries " + ConnectionInfoBean.connections.size());
	}

	@Test
	void sendStreamAndSendGetStreamPostAStream() throws Exception {
		byte[] data = "streamed body".getBytes();
		HTTPUtils hu = new HTTPUtils();
		assertEquals("POST /upload - streamed body", hu.sendStream(new ByteArrayInputStream(data), data.length, base + "/upload"));
		// This stream stays unread while the same instance makes two failing calls, which shows
		// that those failures leave it readable.
		InputStream in = hu.sendGetStream(new ByteArrayInputStream(data), data.length, base + "/upload2");
		// Nothing in the test listens on this port, so connections to it are refused.
		int refused = EchoServer.freePort();
		hu.setUseRetries(false);
		assertThrows(Exception.class, () -> hu.sendStream(new ByteArrayInputStream(data), data.length, "http://127.0.0.1:" + refused + "/x"));
		assertThrows(Exception.class, () -> hu.sendGetStream(new ByteArrayInputStream(data), data.length, "http://127.0.0.1:" + refused + "/x"));
		assertEquals("POST /upload2 - streamed body", new String(in.readAllBytes()));
		in.close();
		assertEquals(active, HTTPUtils.connPoolingActive);
	}

	@Test
	void openStreamIsClosedByTheCacheTimer() throws Exception {
		GenericCache cache = HTTPUtils.getStreamCache();
		// Shortens the cache's timings so that an unclosed stream is removed within the wait
		// below; the finally block puts the longer timings back.
		cache.reSetTimings(Integer.MAX_VALUE, 10, 300);
		try {
			InputStream open = new HTTPUtils().sendGetRequest(base + "/forgotten");
			assertEquals(active + 1, HTTPUtils.connPoolingActive);
			// Streams are cached under the string of their hashCode.
			assertTrue(cache.contains("" + open.hashCode()));
			long end = System.currentTimeMillis() + 8000;
			while (cache.contains("" + open.hashCode()) && System.currentTimeMillis() < end)
				Thread.sleep(100);
			// the timer closed it, and with it every other stream left open
			assertFalse(cache.contains("" + open.hashCode()));
			// The check is less-or-equal, not equal, because the baseline may include streams left
			// by other tests.
			assertTrue(HTTPUtils.connPoolingActive <= active);
		} finally {
			cache.reSetTimings(Integer.MAX_VALUE, 10000, 600000);
		}

		StreamCacheRemoveCallback callback = new StreamCacheRemoveCallback();
		AtomicInteger closed = new AtomicInteger();
		// A wrapper around a stream that only counts its close calls tests the callback by itself,
		// without the cache.
		ResponseStreamWrapper wrapper = new ResponseStreamWrapper(null);
		wrapper.setWrappedStream(new ByteArrayInputStream(new byte[0]) {
			public void close() {
				closed.incrementAndGet();
			}
		});
		// With these flags the callback leaves the stream open; with them swapped it closes the
		// stream once. It returns false both times.
		assertFalse(callback.removeFromCacheCallback("k", wrapper, false, true));
		assertEquals(0, closed.get());
		assertFalse(callback.removeFromCacheCallback("k", wrapper, true, false));
		assertEquals(1, closed.get());
	}

	@Test
	void httpsThroughRegisteredProtocol() throws Exception {
		HTTPUtils hu = new HTTPUtils();
		hu.setBody("secure");
		assertEquals("POST /tls - secure", hu.sendRequest(secureBase + "/tls"));
		// the port of that address does not become the default port of every https address
		assertEquals(443, org.apache.commons.httpclient.protocol.Protocol.getProtocol("https").getDefaultPort());

		// This factory's sockets have TCP_NODELAY set and complete a handshake with the test
		// server's certificate.
		Socket s = NonValidatingSSLFactoryTcpNoDelay.getDefault().createSocket("127.0.0.1", https.getAddress().getPort());
		assertTrue(s.getTcpNoDelay());
		((SSLSocket) s).startHandshake();
		s.close();
	}

	@Test
	void axisTrustsAllCertificatesAfterTrustAll(@TempDir Path dir) throws Exception {
		String keystore = dir.resolve("other.p12").toString();
		// keytool from the running JDK creates a fresh self-signed key pair that no default trust
		// store knows.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "other", "-keyalg", "RSA", "-dname",
				"CN=other", "-keystore", keystore, "-storetype", "PKCS12", "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
		assertEquals(0, p.waitFor());
		HttpsServer untrusted = httpsServer(keystore);
		try {
			SSLSocket plain = (SSLSocket) javax.net.ssl.SSLSocketFactory.getDefault().createSocket("127.0.0.1", untrusted.getAddress().getPort());
			// The default factory rejects the unknown certificate, so the later handshake shows
			// the effect of trustAllCertificates.
			assertThrows(javax.net.ssl.SSLException.class, plain::startHandshake);
			plain.close();

			// After this call Axis hands out TrustAllSSLSocketFactory for https, and its socket
			// completes the handshake with the generated certificate.
			SocketFactoryTool.trustAllCertificates();
			org.apache.axis.components.net.SocketFactory factory = SocketFactoryFactory.getFactory("https", new Hashtable());
			assertEquals("valdator.commons.axis.TrustAllSSLSocketFactory", factory.getClass().getName());
			SSLSocket s = (SSLSocket) factory.create("127.0.0.1", untrusted.getAddress().getPort(), new StringBuffer(), new BooleanHolder(false));
			s.startHandshake();
			assertEquals("CN=other", s.getSession().getPeerPrincipal().getName());
			s.close();
		} finally {
			untrusted.stop(0);
		}
	}

	@Test
	void reportDownloadWritesServedBytes(@TempDir Path dir) throws Exception {
		File target = dir.resolve("report.pdf").toFile();
		// The download has to reach the /dynawebservices/wsfiling handler; any other path would
		// return echo text and fail the length check.
		new WSReportUtils().downloadFile(base, "session1", "tmp/report 1.pdf", target);
		byte[] got = Files.readAllBytes(target.toPath());
		assertEquals(300000, got.length);
		// Checking the final byte catches a copy that stops before the end.
		assertEquals((byte) (299999 * 7), got[299999]);
		assertEquals(active, HTTPUtils.connPoolingActive);
		// With no listener at that address, the download throws.
		assertThrows(Exception.class, () -> new WSReportUtils().downloadFile("http://127.0.0.1:" + EchoServer.freePort(), "s", "f", target));
	}
}
