/*
 * Runs the in side of the tunnel, in the mode chosen by inTunnelGateway and inTunnelConnect.
 * Without gateway mode, a listener accepts clients on inAddress:inPort, pairs each one with a
 * destination from TunnelGatewayOut.getConnection, and relays it with two handlers. With gateway
 * mode, a line-based control connection to the other tunnel is either dialed or accepted. A
 * "connect" line then leads to a connect-back data socket in dial mode, or leaves the listener to
 * accept it in listen mode, and each "KeepCommAlive" line is answered with OK. When the control
 * connection ends, every registered connection is closed and the loop sets up a new one.
 */
package valdator.commons.net;

import valdator.commons.utils.LogUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class TunnelGatewayIn extends Thread {

	private Hashtable params = null;
	private TunnelGatewayOut gwOut = null;
	private boolean gateway = false;
	private boolean tunnelConnect = false;
	private int port = 0;
	private String address = null;
	/**
	 * Time in milliseconds of the last KeepCommAlive line; it stays -1 until one arrives, which
	 * keeps the timer task from closing the socket.
	 */
	private long lastKeepAlive = -1;
	private Timer timer = null;
	/**
	 * Control socket of the current handleProtocol call, kept here so the timer task can close it
	 * from its own thread.
	 */
	private Socket commSocket = null;
	
	public TunnelGatewayIn(Hashtable params,TunnelGatewayOut gwOut) {
		this.params = params;
		this.gwOut = gwOut;
	}
	
	public void run() {
		try {
			gateway = Boolean.valueOf((String)params.get("inTunnelGateway")).booleanValue();
			tunnelConnect = Boolean.valueOf((String)params.get("inTunnelConnect")).booleanValue();
			port = Integer.parseInt((String)params.get("inPort"));
			address = (String)params.get("inAddress");
			if (gateway) {
				if (tunnelConnect) {
					// Dial mode reconnects without end, waiting one second after a failed attempt
					// or after a session that received no line at all.
					while (true) {
						Socket socket = null;
						try {
							lastKeepAlive = -1;
							InetAddress ia = InetAddress.getByName(address);
							socket = new Socket(ia,port);
							socket.setTcpNoDelay(true);
							LogUtil.log("Connection established to other tunnel");
						} catch (Exception e) {
						}
						boolean commOk = false;
						if (socket!=null) {
							commOk = handleProtocol(socket);
						}
						if (!commOk) {
							LogUtil.log("Could not connect to other tunnel,tryiing again...");
							Thread.currentThread().sleep(1000);
						}
					}
				} else {
					TunnelListener tl = null;
					while (true) {
						// Stops the previous session's listener so the shared port is free for the
						// next control accept.
						if (tl!=null) {
							tl.stopListener();
							tl=null;
						}
						Socket socket = null;
						while (true) {
							try {
						 	 	InetAddress ia = InetAddress.getByName(address);
								// The control connection and the later data connections share this
								// port, so the server socket is closed right after the first
								// accept to let the TunnelListener bind the same port.
								ServerSocket ss = new ServerSocket(port,0,ia);
								socket = ss.accept();
								socket.setTcpNoDelay(true);
								ss.close();
								break;
							} catch (Exception e) {
								LogUtil.log("Error listening on port: "+port+" retrying...");
								Thread.currentThread().sleep(3000);
							}
						}
						tl = new TunnelListener();
						tl.start();
						handleProtocol(socket);
					}
				}
			} else {
				TunnelListener tl = new TunnelListener();
				tl.start();
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}		
	}

	/**
	 * Reads the control connection line by line until it closes, and returns true if at least one
	 * line arrived; the dial loop takes that as a session that worked.
	 */
	private boolean handleProtocol(Socket socket) {
		boolean commOk = false;
		try {
			commSocket = socket;
			lastKeepAlive = -1;
			CheckCommConnectionTimerTask tt = new CheckCommConnectionTimerTask();
			timer = new Timer();
			// Runs every 10 seconds, starting after 10 seconds; the task closes the control socket
			// once more than 120000 ms pass since the last keepalive, which ends the readLine loop
			// here.
			timer.schedule(tt,10000,10000);
			socket.setTcpNoDelay(true);
			InputStream is = socket.getInputStream();
			OutputStream os = socket.getOutputStream();
			BufferedReader bReader = new BufferedReader(new InputStreamReader(is));
			String line = null;
			while(true) {
				line = bReader.readLine();
				LogUtil.log(line);
				if (line == null) {
					// connection lost!
					break;
				}
				commOk = true;
				if (line.startsWith("connect")) {
					String[] split = line.split(",");
					// For "connect,abc" the name is "abc"; a bare "connect" keeps "connect" as the
					// name.
					String connectName = split.length > 1 ? split[1] : split[0];
					// OK is sent before connecting back, so the other side, blocked on its
					// readLine, can open its accepting socket.
					os.write("OK\n".getBytes());
					if (tunnelConnect) {
						LogUtil.log("In: connect back to tunnel");
						Thread.currentThread().sleep(10);					
						Socket bSocket = null;
						// Tries to connect up to 10 times, sleeping 500 ms after each failure.
						int count = 10;
						while (count > 0) {
							try {
					            InetAddress ia = InetAddress.getByName(address);
								bSocket = new Socket(ia,port);
								break;
							} catch (Exception e) {
								if (bSocket == null) {
									LogUtil.log("Waiting for port...");
									Thread.currentThread().sleep(500);
								}
							}
							count--;
						}
						startTunnel(bSocket,connectName);
					} else {
						LogUtil.log("In: waiting for incoming connection");
					}
				} else if (line.startsWith("KeepCommAlive")) {
					lastKeepAlive = System.currentTimeMillis();
					os.write("OK\n".getBytes());
				}
			}
			LogUtil.log("Closing Comm-Connection (in)");
			bReader.close();
			os.close();
			socket.close();
		} catch (Exception e)	{
			e.printStackTrace(System.err);
		}
		LogUtil.log("Comm-Connection has finished...");
		// Cancelled on every exit so that no check task outlives its session.
		if (timer!=null) {
			timer.cancel();
			timer=null;
		}
		// Closing every registered connection ties the life of all relayed connections to this
		// control session.
		TunnelGatewayConnectionHolder.getInstance().killAllConnections();
		return commOk;
	}
	
	/**
	 * Gets a destination from the out side first, then registers the source and starts one handler
	 * for each direction. Only the source is registered here, because the out side registers the
	 * destination itself; connectName is used only in the log.
	 */
	public void startTunnel(Socket s,String connectName) throws Exception {
		LogUtil.log("In: starting tunnel: "+connectName);
		TunnelGatewayConnBean connectionDest = gwOut.getConnection();
		LogUtil.log("Got dest connection");
		TunnelGatewayConnBean connectionSource = TunnelGatewayConnBean.buildBean(s);
		connectionSource.setGateway(gateway);
		String ip = "unknown";
		try {
			ip = s.getInetAddress().getHostAddress()+":"+s.getLocalPort();
		} catch (Exception e) {}
		connectionSource.setConnInfo(ip);
		TunnelGatewayConnectionHolder.getInstance().putConnection(connectionSource);
		TunnelGatewayHandler s2c = new TunnelGatewayHandler(connectionSource, connectionDest);
		s2c.start();
		TunnelGatewayHandler c2s = new TunnelGatewayHandler(connectionDest, connectionSource);
		c2s.start();
	}

	/**
	 * Accepts data connections on address:port until stopListener is called, and relays each
	 * accepted socket to a fresh destination; a failure on one connection is logged and the loop
	 * goes on.
	 */
	public class TunnelListener extends Thread {
		
		boolean running = true;
		ServerSocket ss = null;

		public void stopListener() {
			running = false;
			try {
				// Closing the server socket makes a blocked accept throw, so the loop then sees
				// running as false.
				ss.close();
			} catch (Exception e) {}
		}
		
		public void run() {
			try {
				InetAddress ia = InetAddress.getByName(address);
				ss = new ServerSocket(port,0,ia);
		        while (running) {
		        	try {
		        		LogUtil.log("Waiting for connection");
		        		Socket s = ss.accept();
		        		s.setTcpNoDelay(true);
		        		LogUtil.log("got connection");
		        		startTunnel(s,null);
		        	} catch (Exception e) {
		        		e.printStackTrace(System.err);
		        	}
		        }
			} catch (Exception e) {
				e.printStackTrace(System.err);
			}
		}
	} 
	
	public class CheckCommConnectionTimerTask extends TimerTask {
		public void run() {
			// Does nothing until the first keepalive arrives; after that it closes the control
			// socket whenever more than 120000 ms pass without one.
			if (lastKeepAlive != -1 && (System.currentTimeMillis()-lastKeepAlive)>120000) {
				LogUtil.log("Comm-Connection lost");
				try {
					commSocket.close();
				} catch (Exception e) {}
			}
		}
	}	
}
