/*
 * Shares one static table of records, keyed by the id given to createConnection, among all users
 * of this class. createConnection registers a record as active, getConnection looks it up, and
 * releaseConnection only clears active. Hashtable synchronizes each single call on the table.
 */
package valdator.commons.http;

import java.util.Hashtable;

import org.apache.commons.httpclient.HttpClient;

/**
 * What HTTPUtils records about each pooled client, under the client's hash: the pool key, the
 * timeouts, and what the client is doing (info, state, action) while it is handed out. Entries
 * of pooled clients stay after release, so the pool's clients can be listed with their last
 * state; the entry of a client that is dropped goes with it.
 */
public class ConnectionInfoBean
{
    // Alle Clients, Key ist der Hash des Clients
    public static Hashtable connections = new Hashtable();

    /**
     * The client this record describes, kept alongside its pool key.
     */
    public HttpClient client = null;

    public String key = null;

    public int timeout = 0;

    public int connectionTimeout = 0;

    public String id = null;

    public String info = null;

    // 2 = request sent, 5 = response received, 3 = error
    public int state = 0;

    // step of the request reached, set by each HTTPUtils method
    public int action = 0;

    // true while the client is handed out
    public boolean active = false;

    public static ConnectionInfoBean createConnection(HttpClient client, String key, int timeout, int connectionTimeout, String id)
    {
        ConnectionInfoBean cib = new ConnectionInfoBean();
        cib.client = client;
        cib.key = key;
        cib.timeout = timeout;
        cib.connectionTimeout = connectionTimeout;
        cib.id = id;
        cib.active = true;
        // A second create with the same id replaces the earlier record.
        connections.put(id, cib);
        return cib;
    }

    public static ConnectionInfoBean getConnection(String id)
    {
        return (ConnectionInfoBean) connections.get(id);
    }

    public static void releaseConnection(String id)
    {
        // An unknown id is ignored; a known record stays in the table with active false.
        ConnectionInfoBean cib = getConnection(id);
        if (cib != null)
        {
            cib.active = false;
        }
    }
}
