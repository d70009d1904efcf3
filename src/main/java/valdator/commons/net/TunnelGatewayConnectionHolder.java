/*
 * Process-wide registry of open connection beans, keyed by connection id; relay handlers and both
 * tunnel sides register beans here and tear them down through it. killConnection closes the
 * streams and the socket, ignoring errors, and then removes the entry even when the id was
 * unknown. killAllConnections copies the values first, because killConnection removes entries
 * while its loop runs.
 */
package valdator.commons.net;

import valdator.commons.utils.LogUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class TunnelGatewayConnectionHolder {

	public static TunnelGatewayConnectionHolder holder = null;

	/**
	 * Keyed by getConnId; a second bean with the same id overwrites the first.
	 */
	private Hashtable connections = new Hashtable();
	private boolean killing = false;

	/**
	 * Creates the single holder on first use; synchronized so that concurrent first calls share
	 * one instance.
	 */
	public static synchronized TunnelGatewayConnectionHolder getInstance() {
		if (holder == null) {
			holder = new TunnelGatewayConnectionHolder();
		}
		return holder;
	}

	public synchronized void putConnection(TunnelGatewayConnBean connBean) {
		connections.put(connBean.getConnId(), connBean);
	}

	public synchronized void killConnection(String connId) {
		TunnelGatewayConnBean connBean = getConnection(connId);
		if (connBean != null) {
			try {
				connBean.getInputStream().close();
			} catch (Exception e) {
			}
			try {
				connBean.getOutputStream().close();
			} catch (Exception e) {
			}
			try {
				connBean.getSocket().close();
			} catch (Exception e) {
			}
			LogUtil.log("Killed connection: " + connBean.getConnInfo());
		}
		removeConnection(connId);
	}

	public synchronized void killAllConnections() {
		// Set while the mass close runs; handler threads that end because their sockets were
		// closed see it and skip their own killConnection call.
		killing = true;
		Enumeration enumer = connections.elements();
		// Snapshot of the values, so removals made by killConnection do not disturb the
		// enumeration.
		ArrayList al = new ArrayList();
		while (enumer.hasMoreElements()) {
			Object o = enumer.nextElement();
			al.add(o);
		}
		int size = al.size();
		for (int i = 0; i < size; i++) {
			TunnelGatewayConnBean gw = (TunnelGatewayConnBean) al.get(i);
			killConnection(gw.getConnId());
		}
		killing = false;
	}

	public boolean isKilling() {
		return killing;
	}

	public synchronized void removeConnection(String connId) {
		connections.remove(connId);
	}

	public synchronized TunnelGatewayConnBean getConnection(String connId) {
		return (TunnelGatewayConnBean) connections.get(connId);
	}
}
