/*
 * Receiving end of the tunnel. startTunnel accepts TCP connections and hands each one to a new
 * thread. The thread reads one frame as written by UDPMapperClient and sends its payload as a
 * single datagram to the host and port named in the header. If the answer flag is set, it waits up
 * to five seconds for one reply on the same socket. It then writes an 8-byte length back, -1 when
 * nothing arrived, followed by the reply bytes. Each connection carries exactly one datagram and
 * is closed afterwards.
 */
package valdator.commons.net;

import valdator.commons.utils.ByteUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class UDPMapperServer extends Thread {

	/**
	 * Caps both the header length and the payload size before any buffer is allocated.
	 */
	private static final int MAX_UDP_PAYLOAD = 65507;

	private Socket clientSocket = null;

	public UDPMapperServer(Socket clientSocket) {
		this.clientSocket = clientSocket;
	}

	public void run() {

		DatagramSocket udpSocket = null;

		try {

			// Read the Header
			DataInputStream is = new DataInputStream(clientSocket.getInputStream());
			byte[] lenBuffer = new byte[8];

			is.readFully(lenBuffer, 0, 8);

			ByteUtils byteUtils = new ByteUtils();
			long headerLen = byteUtils.byteToLong(lenBuffer, 0);
			// Checked before the int cast, so a negative or oversized prefix ends the connection
			// with an IOException instead of driving the allocation.
			if(headerLen < 0 || headerLen > MAX_UDP_PAYLOAD)
				throw new IOException("Invalid header length: " + headerLen);
			int readLen = (int)headerLen;

			byte[] headerBuffer = new byte[readLen];
			is.readFully(headerBuffer, 0, readLen);

			// Decoded with the platform default charset.
			String header = new String(headerBuffer);

			// At least four fields are needed, e.g. "host,53,true,40"; fewer throw
			// ArrayIndexOutOfBoundsException, which the catch below handles by closing both
			// sockets.
			String[] headers = header.split(",");
			String destinationUDPSocket = headers[0];
			int destinationUDPPort = Integer.parseInt(headers[1]);
			boolean sendAnswer = Boolean.valueOf(headers[2]);
			long blockSize = Long.parseLong(headers[3]);
			if(blockSize < 0 || blockSize > MAX_UDP_PAYLOAD)
				throw new IOException("Invalid block size: " + blockSize);

			byte[] udpBuffer = new byte[(int)blockSize];
			is.readFully(udpBuffer, 0, (int)blockSize);

			// An unbound socket takes an ephemeral port; the reply must come back to that port,
			// which is why it is received on the same socket.
			udpSocket = new DatagramSocket();

			InetAddress ia = InetAddress.getByName(destinationUDPSocket);
			DatagramPacket packet = new DatagramPacket(udpBuffer, (int)blockSize, ia, destinationUDPPort);
			udpSocket.send(packet);

			System.err.println("Sent");

			if(sendAnswer) {

				// Get some answer
				udpSocket.setSoTimeout(5000);
				System.err.println("Receiving answer");

				byte[] bufferAnswer = new byte[MAX_UDP_PAYLOAD];
				DatagramPacket inAnswer = null;

				try {

					inAnswer = new DatagramPacket(bufferAnswer, bufferAnswer.length);
					udpSocket.receive(inAnswer);
					System.err.println("Received Answer: " + inAnswer.getLength());

				} catch(Exception e) {
					// A timeout or any other receive failure becomes the -1 length below.
					inAnswer = null;
				}

				// And send back
				OutputStream os = clientSocket.getOutputStream();

				long answLen = -1;
				if(inAnswer != null)
					answLen = inAnswer.getLength();

				// Write Len
				byteUtils.longToBytes(answLen, lenBuffer, 0);
				os.write(lenBuffer, 0, 8);

				if(inAnswer != null) {
					os.write(bufferAnswer, 0, (int)answLen);
				}

				// Closing the socket's output stream also closes the socket.
				os.close();
			}

			udpSocket.close();
			// Nulling it stops the catch block from closing the socket a second time.
			udpSocket = null;
			clientSocket.close();

		} catch(Exception e) {
			e.printStackTrace(System.err);
			try { 
				if(udpSocket != null)
					udpSocket.close(); 
			} catch(Exception e1) {}

			try {
				if(clientSocket != null)
					clientSocket.close(); 
			} catch(Exception e1) {}
		}
	}

	/**
	 * Starting a Tunnel
	 * 
	 * @param listenSocket
	 * @param listenPort
	 */
	public static void startTunnel(String listenSocket, int listenPort) {

		try {

			InetAddress ia = InetAddress.getByName(listenSocket);

			// A backlog of 0 makes ServerSocket use its default queue length.
			ServerSocket ss = new ServerSocket(listenPort, 0, ia);

			// Only an exception ends this loop; it is printed and startTunnel returns.
			while(true) {

				Socket clientSocket = ss.accept();
				System.err.println("Got connection");

				UDPMapperServer cp = new UDPMapperServer(clientSocket);
				cp.start();
			}

		} catch(Exception e) {
			e.printStackTrace(System.err);
		}
	}

	public static void main(String[] args) {

		if(args.length < 2) {
			System.err.println("Usage: UDPMapperServer Listen-TCP-Socket Listen-TCP-Port");
			System.err.println("");
			System.err.println("Means: Receiving Tunneled UDP Packets from Listen-TCP-Socket:Listen-TCP-Port and send them to the given UDP Process (Destination is sent by UDPMapperClient)");
		} else {
			startTunnel(args[0], Integer.parseInt(args[1]));
		}
	}

}
