/*
 * Copies bytes in one direction, from the source bean's input to the destination bean's output,
 * and flushes after each chunk; two handlers running in opposite directions make up one relayed
 * connection. At end of input it closes the destination output, and on any error it simply stops.
 * Afterwards it closes the source connection through the holder, unless a mass close is already
 * under way.
 */
package valdator.commons.net;

import valdator.commons.utils.LogUtil;

import java.io.InputStream;
import java.io.OutputStream;

public class TunnelGatewayHandler extends Thread {
	
	private TunnelGatewayConnBean sourceConn = null;
	private TunnelGatewayConnBean destConn = null;
	public static long instanceCount = 0;
	public static long myInstanceCount = 0;
	public TunnelGatewayHandler(TunnelGatewayConnBean sourceConn,TunnelGatewayConnBean destConn) {
		this.sourceConn = sourceConn;
		this.destConn = destConn;
	}

	public void run() {
		instanceCount++;
		long myInstance = myInstanceCount++;
		String source = sourceConn.getConnInfo();
		String dest = destConn.getConnInfo();
		LogUtil.log("------ Tunneled from: "+source+" to "+dest+" -------: ("+myInstance+")");
		try {
			InputStream inStream = sourceConn.getInputStream();
			OutputStream outStream = destConn.getOutputStream();
			boolean fertig = false; 			
			// Each chunk of up to 1460 bytes is written and flushed before the next read.
			byte[] puffer = new byte[1460];
			int len=0;
			
			while (!fertig) {
				try {
					len = inStream.read(puffer,0,1460);
					if (len >= 0) {
						outStream.write(puffer,0,len);
						outStream.flush();
					} else {
						// -1 means the source reached end of stream, so the write side is closed
						// to pass that end on.
						outStream.close();
						fertig=true;
					}
				}
				catch (Exception e) {
					LogUtil.log("Connection finished");
					fertig=true;
				}
			}
			if (! TunnelGatewayConnectionHolder.getInstance().isKilling()) {
				TunnelGatewayConnectionHolder.getInstance().killConnection(sourceConn.getConnId());
			}
		} finally {
			// Done in finally so the live-handler count drops even when run leaves early.
			instanceCount--;
			LogUtil.log("------ Tunnel finished from: "+source+" to "+dest+" -------: "+instanceCount+" ("+myInstance+")");
		}
	}
	
}
