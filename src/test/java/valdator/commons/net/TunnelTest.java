/*
 * Drives TunnelGateway and the UDP mapper over loopback sockets. Gateways are configured by
 * key=value arguments, which readArgs checks before start runs. The tests send text through a
 * single gateway and through a pair joined by a gateway link, and check that incomplete or
 * repeated argument sets are refused. The mapper tests run UDPMapperServer on a daemon thread and
 * connect UDPMapperClient or a raw TCP socket to it. They then check the datagrams that reach a
 * local UDP destination.
 */
package valdator.commons.net;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import valdator.commons.EchoServer;
import valdator.commons.utils.ByteUtils;

class TunnelTest {

	static ServerSocket echo;

	@BeforeAll
	static void startEcho() throws Exception {
		echo = EchoServer.start();
	}

	@AfterAll
	static void stopEcho() throws Exception {
		echo.close();
	}

	static String talk(int port, String text) throws Exception {
		// Gateways start asynchronously, so the whole exchange is retried every 300 ms for up to
		// ten seconds; an empty read also counts as a failure.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				s.setSoTimeout(3000);
				s.getOutputStream().write(text.getBytes());
				byte[] buf = new byte[4096];
				int n = s.getInputStream().read(buf);
				if (n > 0)
					return new String(buf, 0, n);
			} catch (Exception e) {
				if (System.currentTimeMillis() > end)
					throw e;
			}
			Thread.sleep(300);
		}
	}

	static boolean start(String... args) {
		TunnelGateway tg = new TunnelGateway();
		// Only a gateway whose arguments were accepted is started, and the result tells the test
		// which case occurred.
		boolean ok = tg.readArgs(args);
		if (ok)
			tg.start();
		return ok;
	}

	@Test
	void directModeCarriesBytesBothWays() throws Exception {
		int in = EchoServer.freePort();
		assertTrue(start("inPort=" + in, "inAddress=127.0.0.1", "inTunnelGateway=false", "inTunnelConnect=false", "outPort=" + echo.getLocalPort(),
				"outAddress=127.0.0.1", "outTunnelGateway=false", "outTunnelConnect=false", "controlPort=" + EchoServer.freePort()));
		assertEquals("echo:hello", talk(in, "hello"));
		// Lets the sockets of the first exchange settle before open descriptors are counted.
		Thread.sleep(500);
		long before = openFiles();
		for (int i = 0; i < 20; i++)
			assertEquals("echo:" + i, talk(in, "" + i));
		Thread.sleep(1000);
		// Twenty more connections may leave at most four extra descriptors, so a gateway that
		// keeps the sockets of closed connections fails here.
		assertTrue(openFiles() < before + 5, before + " -> " + openFiles());
	}

	static long openFiles() throws Exception {
		try (java.util.stream.Stream<java.nio.file.Path> fds = java.nio.file.Files.list(java.nio.file.Path.of("/proc/self/fd"))) {
			return fds.count();
		}
	}

	@Test
	void gatewayPairCarriesBytes() throws Exception {
		int a = EchoServer.freePort();
		int link = EchoServer.freePort();
		// This gateway is the far end: it takes gateway connections on link and passes the bytes
		// on to the echo server.
		assertTrue(start("ip=" + link, "ia=127.0.0.1", "ig=true", "ic=false", "op=" + echo.getLocalPort(), "oa=127.0.0.1", "og=false", "oc=false",
				"cp=" + EchoServer.freePort()));
		// This one listens for plain clients on a and forwards through link to the first, so text
		// goes client, a, link, echo and back.
		assertTrue(start("ip=" + a, "ia=127.0.0.1", "ig=false", "ic=false", "op=" + link, "oa=127.0.0.1", "og=true", "oc=true", "cp=" + EchoServer.freePort()));
		assertEquals("echo:through the pair", talk(a, "through the pair"));
	}

	@Test
	void readArgsRefusesIncompleteOrSecondStart() throws Exception {
		int cp = EchoServer.freePort();
		// An argument set without the out side, or without the in side, is refused.
		assertFalse(new TunnelGateway().readArgs(new String[] { "ip=1", "ia=127.0.0.1", "ig=false", "ic=false", "cp=" + cp }));
		assertFalse(new TunnelGateway().readArgs(new String[] { "op=1", "oa=127.0.0.1", "og=false", "oc=false", "cp=" + cp }));
		String[] full = { "ip=1", "ia=127.0.0.1", "ig=false", "ic=false", "op=2", "oa=127.0.0.1", "og=false", "oc=false", "cp=" + cp };
		assertTrue(new TunnelGateway().readArgs(full));
		Thread.sleep(300);
		// The same full argument set, control port included, is refused the second time.
		assertFalse(new TunnelGateway().readArgs(full));
	}

	static int startMapperServer() throws Exception {
		int tcp = EchoServer.freePort();
		// startTunnel blocks, so it runs on a daemon thread that does not keep the JVM alive; the
		// pause below lets it start listening.
		Thread server = new Thread(() -> UDPMapperServer.startTunnel("127.0.0.1", tcp));
		server.setDaemon(true);
		server.start();
		Thread.sleep(300);
		return tcp;
	}

	@Test
	void datagramAndItsAnswerGoThroughTheMapper() throws Exception {
		DatagramSocket destination = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		Thread answering = new Thread(() -> {
			try {
				byte[] buf = new byte[1000];
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				destination.receive(p);
				byte[] answer = ("answer:" + new String(buf, 0, p.getLength())).getBytes();
				destination.send(new DatagramPacket(answer, answer.length, p.getAddress(), p.getPort()));
			} catch (Exception e) {
			}
		});
		answering.start();
		int tcp = startMapperServer();
		int udp;
		// A free UDP port is found by opening a socket on port 0 and closing it again.
		try (DatagramSocket s = new DatagramSocket(0)) {
			udp = s.getLocalPort();
		}
		// The client listens on udp and carries datagrams over TCP to the mapper server, which
		// sends them on to destination.
		UDPMapperClient.startTunnel("127.0.0.1", udp, "127.0.0.1", destination.getLocalPort(), "127.0.0.1", tcp, true);
		Thread.sleep(500);

		DatagramSocket sender = new DatagramSocket();
		sender.setSoTimeout(8000);
		sender.send(new DatagramPacket("ping".getBytes(), 4, InetAddress.getByName("127.0.0.1"), udp));
		byte[] buf = new byte[1000];
		DatagramPacket reply = new DatagramPacket(buf, buf.length);
		sender.receive(reply);
		assertEquals("answer:ping", new String(buf, 0, reply.getLength()));
		// The answer arrives from the client's UDP port, so the sender gets its reply from the
		// address it sent to.
		assertEquals(udp, reply.getPort());
		sender.close();
		destination.close();
	}

	@Test
	void mapperServerWaitsForSplitDatagramAndClosesWithoutAnswer() throws Exception {
		DatagramSocket destination = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		destination.setSoTimeout(5000);
		int tcp = startMapperServer();
		try (Socket s = new Socket("127.0.0.1", tcp)) {
			s.setSoTimeout(3000);
			// The header names the destination, a flag and a payload length of 4; it is preceded
			// by its own length, written as 8 bytes by longToBytes.
			String header = "127.0.0.1," + destination.getLocalPort() + ",false,4";
			byte[] len = new byte[8];
			new ByteUtils().longToBytes(header.length(), len, 0);
			OutputStream os = s.getOutputStream();
			os.write(len);
			// Only two of the four payload bytes are sent at first. The rest follows after 200 ms,
			// and the server has to wait for them before sending.
			os.write((header + "pi").getBytes());
			os.flush();
			Thread.sleep(200);
			os.write("ng".getBytes());
			byte[] buf = new byte[100];
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			destination.receive(p);
			assertEquals("ping", new String(buf, 0, p.getLength()));
			// With this header the server sends no answer and closes the connection, so the read
			// sees end of stream.
			assertEquals(-1, s.getInputStream().read());
		}
		destination.close();
	}

	@Test
	void mapperServerRefusesBadHeaderLength() throws Exception {
		int tcp = startMapperServer();
		try (Socket s = new Socket("127.0.0.1", tcp)) {
			s.setSoTimeout(3000);
			byte[] len = new byte[8];
			// A header length of 65508 is refused: the server closes the connection without
			// waiting for a header.
			new ByteUtils().longToBytes(65508, len, 0);
			OutputStream os = s.getOutputStream();
			os.write(len);
			InputStream is = s.getInputStream();
			assertEquals(-1, is.read());
		}
	}
}
