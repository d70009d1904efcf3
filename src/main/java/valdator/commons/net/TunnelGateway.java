/*
 * Parses name=value arguments into a shared parameter table, checks that every in-side and
 * out-side setting is present, and claims a localhost control port so that a second instance
 * refuses to start. When that succeeds, run builds a TunnelGatewayOut from the table and hands it
 * to a TunnelGatewayIn. The in side asks the out side for one destination connection per source it
 * accepts, and each side runs as its own thread. readArgs must return true before start is called,
 * because the two sides parse the keys they read without checking for them.
 */
package valdator.commons.net;

import valdator.commons.utils.LogUtil;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Hashtable;

public class TunnelGateway extends Thread {
	
	/**
	 * Maps long parameter names to their string values; readArgs fills it and the same table is
	 * then passed to both sides.
	 */
	private Hashtable params = new Hashtable();
	
	public boolean readArgs(String args[]) {
		// Short aliases are translated to long names, so "ip=8080" and "inPort=8080" store the
		// same key.
		Hashtable synonyms = new Hashtable();
		synonyms.put("ip","inPort");
		synonyms.put("ia","inAddress");
		synonyms.put("ig","inTunnelGateway");
		synonyms.put("ic","inTunnelConnect");
		synonyms.put("op","outPort");
		synonyms.put("oa","outAddress");
		synonyms.put("og","outTunnelGateway");
		synonyms.put("oc","outTunnelConnect");
		synonyms.put("cp","controlPort");
		boolean argsOk = false;
		if (args!=null) {
			int len = args.length;
			for(int i=0;i<len;i++) {
				// Splits on every "=", so only the text up to a second "=" is kept as the value;
				// an argument with no "=" is dropped by the length check below.
				String[] paramsSplit = args[i].split("=");
				String p = paramsSplit[0];
				if (synonyms.containsKey(p)) {
					p = (String)synonyms.get(p);
				}
				if (paramsSplit.length > 1)
					params.put(p,paramsSplit[1]);
			}
		}
		if (params.containsKey("inPort") &&
				params.containsKey("inAddress") &&
				params.containsKey("inTunnelGateway") &&
				params.containsKey("inTunnelConnect") &&
				params.containsKey("controlPort")) {
			argsOk = true;
		}
		// All five in-side keys and all four out-side keys are required; if any one is missing,
		// usage is printed and false is returned.
		if (argsOk &&
				!(params.containsKey("outPort") &&
				params.containsKey("outAddress") &&
				params.containsKey("outTunnelGateway") &&
				params.containsKey("outTunnelConnect"))) {
			argsOk = false;
		}
		if (!argsOk) {
			TunnelGatewayUsage tgwu = new TunnelGatewayUsage();
			tgwu.printUsage();
		} else {
			// the control port on localhost ensures only one tunnel instance runs
			boolean connected = false;
			try {
				int bPort = Integer.parseInt((String)params.get("controlPort"));
	       	 	InetAddress ia = InetAddress.getByName("127.0.0.1");
	       	 	// Binding and then closing tests whether the port is free; if another process
	       	 	// holds it, this throws and connected stays false. The blocker thread then binds
	       	 	// the port again and holds it while the process runs.
	       	 	ServerSocket ss = new ServerSocket(bPort,0,ia);
	       	 	ss.close();
	       	 	TunnelGatewayPortBlocker pb = new TunnelGatewayPortBlocker(bPort);
	       	 	pb.start();
				connected = true;
			} catch (Exception e) {}
			if (!connected) {
				argsOk = false;
				LogUtil.log("Tunnel is already started");
			} else {
				LogUtil.log("Tunnel is starting....");
			}
		}
		return argsOk;
	}

	public void run() {
		TunnelGatewayOut tgo = new TunnelGatewayOut(params);
		TunnelGatewayIn tgi = new TunnelGatewayIn(params,tgo);
		tgo.start();
		tgi.start();
	}
	
	public static void main(String[] args) {
		TunnelGateway tg = new TunnelGateway();
		if (tg.readArgs(args)) {
			tg.start();
		}		
	}

}
