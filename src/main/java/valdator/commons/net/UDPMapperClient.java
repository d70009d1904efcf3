/*
 * Relays UDP datagrams through a TCP tunnel. A thread binds a UDP socket on the listen address.
 * For each datagram it opens a new TCP connection and writes an 8-byte length, a comma-separated
 * header and then the payload. The header names the destination host, the destination port, the
 * answer flag and the payload length. When the answer flag is set, the thread reads an 8-byte
 * length back and then that many answer bytes, and sends them as a datagram from the listen socket
 * to the original sender. The frame layout must match what UDPMapperServer.run parses.
 */
package valdator.commons.net;

import valdator.commons.utils.ByteUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Tunneling an UDP Application through TCP Connections
 * 
 * Read UDP Messages from a Port and send them to the Server through the TCP Tunnel.</br>
 * If the tunnel answers with an answer, then this answer is sent back to the UDPClient</br></br>
 */
public class UDPMapperClient extends Thread {

	/**
	 * Host name or address the UDP socket binds to; it is resolved again on every rebind of the
	 * outer loop.
	 */
	private String listenUDPSocket = null;
	private int listenUDPPort = 0;
	/**
	 * The destination is never contacted from here; it only travels in each header so the tunnel
	 * end knows where to deliver.
	 */
	private String destinationUDPSocket = null;
	private int destinationUDPPort = 0;
	/**
	 * TCP endpoint of the tunnel; a fresh connection is opened for every datagram.
	 */
	private String tunnelSocket  = null;
	private int tunnelPort = 0;
	/**
	 * Sent in each header; when true, this side also blocks after each datagram until the tunnel
	 * writes back an 8-byte answer length.
	 */
	private boolean sendAnswer = true;

	public UDPMapperClient(String listenUDPSocket, int listenUDPPort, String destinationUDPSocket, int destinationUDPPort, 
						   String tunnelSocket, int tunnelPort, boolean sendAnswer) {

		this.listenUDPSocket = listenUDPSocket;
		this.listenUDPPort = listenUDPPort;
		this.destinationUDPSocket = destinationUDPSocket;
		this.destinationUDPPort = destinationUDPPort;
		this.tunnelSocket = tunnelSocket;
		this.tunnelPort = tunnelPort;
		this.sendAnswer = sendAnswer;
	}

	public void run() {

		try {

			// The outer loop rebinds the UDP socket after any failure inside the inner loop, so
			// the thread keeps running until the process ends.
			while(true) {

				DatagramSocket inUDPSocket = null;

				try {

					InetAddress inet = InetAddress.getByName(listenUDPSocket);

					inUDPSocket = new DatagramSocket(listenUDPPort, inet);

					// 65507 is the largest IPv4 UDP payload (65535 minus 20 IP and 8 UDP header
					// bytes). The buffer is reused for every datagram, so only
					// incoming.getLength() bytes of it are valid.
					byte[] buffer = new byte[65507];

					while(true) {

						// A new packet is built each round because receive shrinks the packet's
						// length to the last datagram's size.
						DatagramPacket incoming = new DatagramPacket(buffer, buffer.length);
						inUDPSocket.receive(incoming);
						
						System.err.println("Received");
						System.err.println("Received: " + incoming.getLength());

						// One connection per datagram lets the server treat each connection as
						// exactly one request. TCP_NODELAY sends the small frame without Nagle
						// buffering.
						Socket tcpSocket = new Socket(tunnelSocket, tunnelPort);
						tcpSocket.setTcpNoDelay(true);

						OutputStream os = tcpSocket.getOutputStream();

						// For example, "host,53,true,40" tells the server to send 40 payload bytes
						// to host port 53 and to return an answer.
						String header = "" + destinationUDPSocket + "," + destinationUDPPort + "," + sendAnswer + "," + incoming.getLength();
						System.err.println("Sending header: " + header);

						ByteUtils byteUtils = new ByteUtils();

						byte[] bArrLen = new byte[8];
						// The prefix counts characters, which equals the bytes written for ASCII
						// host names.
						byteUtils.longToBytes(header.length(), bArrLen, 0);
						os.write(bArrLen, 0, 8);
						os.write(header.getBytes(), 0, header.length());
						os.write(buffer, 0, incoming.getLength());
						os.flush();

						DataInputStream is = new DataInputStream(tcpSocket.getInputStream());
						// -1 stands for no answer; when sendAnswer is false nothing is read, and
						// the reply step is skipped.
						long lenAnswer = -1;
						if (sendAnswer) {
							is.readFully(bArrLen, 0, 8);
							lenAnswer = byteUtils.byteToLong(bArrLen, 0);
						}
						
						System.err.println("Read length from tunnel: " + lenAnswer);

						// Rejects lengths above the buffer size, e.g. 70000; the thrown exception
						// ends the inner loop and the UDP socket is rebound.
						if(lenAnswer > buffer.length) {
							tcpSocket.close();
							throw new IOException("Invalid answer length: " + lenAnswer);
						}

						// Zero is a valid empty answer, while -1 (sent by the server on timeout)
						// means nothing is forwarded.
						if(lenAnswer >= 0) {

							System.err.println("Got an answer send it back");

							// The int casts stay in range because lenAnswer is at most 65507 here.
							byte[] answerBuffer = new byte[(int)lenAnswer];
							is.readFully(answerBuffer, 0, (int)lenAnswer);

							// We Fire this Message back
							int answPort = incoming.getPort();
							InetAddress answServer = incoming.getAddress();

							// sent from the listen port, where the UDP application sent its request
							DatagramPacket packetAnswer = new DatagramPacket(answerBuffer, (int)lenAnswer, answServer, answPort);
							// Sending from the listen socket makes the reply come from the address
							// and port the application originally sent to.
							inUDPSocket.send(packetAnswer);

							System.err.println("Sent back: " + lenAnswer);
						}

						tcpSocket.close();

						System.err.println("Finished one Packet");
						System.err.println("");
					}

				} catch(Exception e) {
					e.printStackTrace(System.err);
				} finally {

					// inUDPSocket is still null if resolving or binding failed; the resulting
					// exception is swallowed.
					try {
						inUDPSocket.close();
					}
					catch(Exception e) {

					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace(System.err);
		}
	}

	/**
	 * Starts a Tunnel
	 * 
	 * @param listenUDPSocket
	 * @param listenUDPPort
	 * @param destinationUDPSocket
	 * @param destinationUDPPort
	 * @param tunnelSocket
	 * @param tunnelPort
	 * @param sendAnswer
	 */
	public static void startTunnel(String listenUDPSocket, int listenUDPPort, String destinationUDPSocket, int destinationUDPPort,
			                       String tunnelSocket, int tunnelPort, boolean sendAnswer) {

		UDPMapperClient cp = new UDPMapperClient(listenUDPSocket, listenUDPPort, destinationUDPSocket, destinationUDPPort, tunnelSocket, tunnelPort, sendAnswer);
		// Returns at once; the tunnel runs on the new thread.
		cp.start();
	}

	public static void main(String[] args) {

		if(args.length < 7) {
			System.err.println("Usage: UDPMapperClient Listen-UDP-Socket Listen-UDP-Port Destination-UDP-Socket Destination-UDP-Port Tunnel-TCP-Socket Tunnel-TCP-Port SendUDPAnswer[true/false]");
			System.err.println("");
			System.err.println("Means: Reading UDP Messages from Listen-UDP-Port and send them to Tunnel-TCP-Socket:Tunnel-TCP-Port through the tunnel on Tunnel-TCP-Socket:Tunnel-TCP-Port. When SendUDPAnswer = true, then answer are received from the tunnel.");
		} else {
			// Boolean.valueOf yields true only for "true" in any letter case; any other text
			// disables answers.
			startTunnel(args[0], Integer.parseInt(args[1]), args[2], Integer.parseInt(args[3]), args[4], Integer.parseInt(args[5]), Boolean.valueOf(args[6]));
		}
	}
}
