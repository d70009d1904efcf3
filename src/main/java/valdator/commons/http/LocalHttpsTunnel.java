package valdator.commons.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;

import javax.swing.JApplet;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpRecoverableException;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;

/**
 * Relays one local TCP connection through two long-lived HTTP requests to the TunnelServlet. A
 * POST with mode=sender carries the client's bytes up, and a GET with mode=receiver carries the
 * replies back. The target host and port reach the servlet as tunnelAddress and tunnelPort.
 */
public class LocalHttpsTunnel extends JApplet
{
    private ServerSocket ss = null;

    private boolean isSSL = false;
    private String servletUrl = null;
    private String tunnelAddress = null;
    private String tunnelPort = null;

    public void init()
    {
        // These properties are set before any tunnel thread creates an HttpClient, so its logging
        // comes up with these levels.
        System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.SimpleLog");
        System.setProperty("org.apache.commons.logging.simplelog.showdatetime", "true");
        System.setProperty("org.apache.commons.logging.simplelog.log.httpclient.wire", "info");
        System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.commons.httpclient", "info");
        System.setProperty("org.apache.commons.logging.simplelog.defaultlog", "info");

        // Boolean.valueOf gives true only for "true", ignoring case, so a missing or misspelt
        // isSSL means plain http.
        isSSL = Boolean.valueOf(getParameter("isSSL"));

        String protocol = "http://";
        if (isSSL)
            protocol = "https://";

        servletUrl = protocol + getParameter("remoteAddress") + ":" + getParameter("serverPort") +
                getParameter("contextPath") + "/TunnelServlet";
        tunnelAddress = getParameter("tunnelAddress");
        tunnelPort = getParameter("tunnelPort");

        // A missing or non-numeric localPort throws NumberFormatException out of init.
        int localPort = Integer.parseInt(getParameter("localPort"));
        String localAdapter = getParameter("localAdapter");

        try
        {
            InetAddress bindAddr = InetAddress.getByName(localAdapter);
            // A backlog of 0 lets ServerSocket use its default queue length, and only the given
            // adapter is listened on.
            ss = new ServerSocket(localPort, 0, bindAddr);
        }
        catch (Exception e)
        {
            // If binding fails, ss stays null and init returns without starting a tunnel.
            ss = null;
            e.printStackTrace(System.err);
        }

        if (ss != null)
        {
            try
            {
                System.err.println("Waiting for connection...");

                // accept blocks, so init does not return until a client connects.
                Socket clientConnect = ss.accept();
                try
                {
                    // TCP_NODELAY sends small interactive writes at once, and failing to set it
                    // does not stop the tunnel.
                    clientConnect.setTcpNoDelay(true);
                }
                catch (Exception e)
                {
                    // Ignore
                }
                // Only one client is served here, because the listener is closed right after the
                // first accept.
                ss.close();
                ss = null;

                System.err.println("Got connection");

                InputStream isClient = clientConnect.getInputStream();
                OutputStream osClient = clientConnect.getOutputStream();

                // Both threads get this same id so the servlet can pair the sender and receiver
                // requests.
                long uniqueId = System.currentTimeMillis();

                // The two threads share the client socket: the sender only reads from it and the
                // receiver only writes to it.
                HttpSenderThread hst = new HttpSenderThread(isClient, osClient, uniqueId, tunnelAddress, tunnelPort);
                hst.start();

                HttpReceiverThread hrt = new HttpReceiverThread(isClient, osClient, uniqueId, tunnelAddress, tunnelPort);
                hrt.start();

                System.err.println("Tunnel activated");
            }
            catch (Exception e)
            {
                e.printStackTrace(System.err);
            }
        }
    }

    /**
     * Arguments are name=value and are split at the first "=", so a value may itself contain "=".
     * An argument without "=" throws StringIndexOutOfBoundsException, and a missing required name
     * throws NullPointerException at toString.
     */
    public void initLocal(String args[])
    {
        Hashtable parameters = new Hashtable();
        int len = args.length;
        for (int i = 0; i < len; i++)
        {
            String name = args[i].substring(0, args[i].indexOf("="));
            String value = args[i].substring(args[i].indexOf("=") + 1);
            parameters.put(name, value);
        }

        isSSL = Boolean.valueOf(parameters.get("isSSL").toString());

        String protocol = "http://";
        if (isSSL)
            protocol = "https://";

        servletUrl = protocol + parameters.get("remoteAddress").toString() + ":" +
                parameters.get("serverPort").toString() + parameters.get("contextPath").toString() + "/TunnelServlet";
        tunnelAddress = parameters.get("tunnelAddress").toString();
        tunnelPort = parameters.get("tunnelPort").toString();

        int localPort = Integer.parseInt(parameters.get("localPort").toString());
        String localAdapter = parameters.get("localAdapter").toString();

        // runOnce defaults to true, and a missing runOnce leaves it true through the caught
        // exception. Any other value than "true" turns on the accept loop.
        boolean runOnce = true;
        try
        {
            runOnce = Boolean.valueOf(parameters.get("runOnce").toString());
        }
        catch (Exception e)
        {
            // Just ignore
        }

        try
        {
            InetAddress bindAddr = InetAddress.getByName(localAdapter);
            ss = new ServerSocket(localPort, 0, bindAddr);
        }
        catch (Exception e)
        {
            ss = null;
            e.printStackTrace(System.err);
        }

        if (ss != null)
        {
            // With runOnce false this loop accepts clients forever, each with its own thread pair
            // and id, and initLocal never returns.
            do
            {
                try
                {
                    System.err.println("Waiting for connection...");

                    Socket clientConnect = ss.accept();
                    try
                    {
                        clientConnect.setTcpNoDelay(true);
                    }
                    catch (Exception e)
                    {
                        // Ignore
                    }

                    if (runOnce)
                    {
                        ss.close();
                        ss = null;
                    }

                    System.err.println("Got connection");

                    final InputStream isClient = clientConnect.getInputStream();
                    final OutputStream osClient = clientConnect.getOutputStream();

                    long uniqueId = System.currentTimeMillis();

                    HttpSenderThread hst = new HttpSenderThread(isClient, osClient, uniqueId, tunnelAddress, tunnelPort);
                    hst.start();

                    HttpReceiverThread hrt = new HttpReceiverThread(isClient, osClient, uniqueId, tunnelAddress, tunnelPort);
                    hrt.start();

                    System.err.println("Tunnel activated");
                }
                catch (Exception e)
                {
                    e.printStackTrace(System.err);
                }
            }
            while (!runOnce);
        }
    }

    /**
     * ss is already null after a runOnce accept or a failed bind, and the resulting exception is
     * swallowed.
     */
    public void destroy()
    {
        try
        {
            ss.close();
        }
        catch (Exception e)
        {
            // Just ignore
        }
    }

    /**
     * Streams the client's input as the body of a single POST, which finishes only when the client
     * side ends its input.
     */
    private class HttpSenderThread extends Thread
    {
        private InputStream clientInput = null;
        private OutputStream clientOutput = null;
        private long uniqueId = 0;
        private String tunnelAddress = null;
        private String tunnelPort = null;

        private HttpSenderThread(final InputStream clientInput, final OutputStream clientOutput, final long uniqueId,
                                 final String tunnelAddress, final String tunnelPort)
        {
            this.tunnelAddress = tunnelAddress;
            this.tunnelPort = tunnelPort;
            this.clientInput = clientInput;
            this.clientOutput = clientOutput;
            this.uniqueId = uniqueId;
        }

        public void run()
        {
            try
            {
                // MyHttpConnectionManager hands out HttpConnectionWrapper, whose stream flushes
                // every write, so client bytes reach the servlet as soon as they are read.
                HttpClient client = new HttpClient(new MyHttpConnectionManager());
                // registerProtocol replaces the JVM-wide "https" handler, and both threads do it.
                // Port 443 applies only when the URL names no port.
                if (isSSL)
                    Protocol.registerProtocol("https", new Protocol("https", new SSLProtocolSocketFactory(), 443));
                PostMethod httppost = new PostMethod(servletUrl + "?uniqueId=" + uniqueId + "&tunnelAddress=" +
                                                     tunnelAddress + "&tunnelPort=" + tunnelPort + "&mode=sender");
                HttpState initialState = new HttpState();
                client.setState(initialState);
                // The body is read from the client socket until it returns -1.
                httppost.setRequestBody(clientInput);

                // Integer.MAX_VALUE (2147483647) for the timeout and the announced length keeps
                // the POST open for as long as the client stays connected.
                client.setTimeout(Integer.MAX_VALUE);
                httppost.setRequestContentLength(Integer.MAX_VALUE);

                client.executeMethod(httppost);
                System.err.println("CLOSING !!!");
                System.err.println("Post gesendet");
            }
            catch (Exception e)
            {
                e.printStackTrace(System.err);
            }
        }
    }

    /**
     * Issues one GET and copies its response body to the client until the server ends it.
     */
    private class HttpReceiverThread extends Thread
    {
        private InputStream clientInput = null;
        private OutputStream clientOutput = null;
        private long uniqueId = 0;
        private String tunnelAddress = null;
        private String tunnelPort = null;

        private HttpReceiverThread(final InputStream clientInput, final OutputStream clientOutput, final long uniqueId,
                                   final String tunnelAddress, final String tunnelPort)
        {
            this.tunnelAddress = tunnelAddress;
            this.tunnelPort = tunnelPort;
            this.clientInput = clientInput;
            this.clientOutput = clientOutput;
            this.uniqueId = uniqueId;
        }

        public void run()
        {
            try
            {
                if (isSSL)
                    Protocol.registerProtocol("https", new Protocol("https", new SSLProtocolSocketFactory(), 443));

                HTTPUtils httpUtils = new HTTPUtils();

                System.err.println("Http-Connect as receiver");

                httpUtils.setTimeout(Integer.MAX_VALUE);
                InputStream isServer = httpUtils.sendGetRequest(servletUrl + "?uniqueId=" + uniqueId + "&tunnelAddress=" +
                                                                tunnelAddress + "&tunnelPort=" + tunnelPort + "&mode=receiver");
                // This is a 10240-byte buffer, and each chunk is written on as soon as it arrives.
                byte[] buffer = new byte[10 * 1024];
                int read = 0;
                do
                {
                    read = isServer.read(buffer);
                    // A result of -1 ends the copy.
                    if (read < 0)
                    {
                        break;
                    }

                    clientOutput.write(buffer, 0, read);
                }
                while (true);
            }
            catch (Exception e)
            {
                e.printStackTrace(System.err);
            }
            finally
            {
                // closing the output closes the client socket, so the local client sees the end
                try
                {
                    clientOutput.close();
                }
                catch (Exception e)
                {
                    // Just ignore
                }
            }
        }
    }

    /**
     * Passes every read through unchanged. available and close are not overridden, so they keep
     * InputStream's defaults of 0 and a no-op.
     */
    private class InputStreamWrapper extends InputStream
    {
        private InputStream orgStream = null;

        private InputStreamWrapper(final InputStream orgStream)
        {
            this.orgStream = orgStream;
        }

        public int read() throws IOException
        {
            return orgStream.read();
        }

        public int read(byte[] buffer) throws IOException
        {
            return orgStream.read(buffer);
        }

        public int read(byte[] buffer, int pos, int len) throws IOException
        {
            return orgStream.read(buffer, pos, len);
        }
    }

    /**
     * Wraps the request stream so every write is flushed. Both getRequestOutputStream overloads
     * return the same unchunked stream.
     */
    public class HttpConnectionWrapper extends HttpConnection
    {
        public HttpConnectionWrapper(String host, int port)
        {
            super(host, port);
        }

        public HttpConnectionWrapper(HostConfiguration hc)
        {
            super(hc);
        }

        public OutputStream getRequestOutputStream() throws IOException
        {
            return new OutputStreamWrapper(super.getRequestOutputStream());
        }

        public OutputStream getRequestOutputStream(boolean chunked) throws IOException
        {
            return new OutputStreamWrapper(super.getRequestOutputStream());
        }

        public void write(byte[] data, int offset, int length) throws IOException,
                                                                      IllegalStateException,
                                                                      HttpRecoverableException
        {
            super.write(data, offset, length);
        }
    }

    /**
     * Flushes after every write so a streamed request body is never held back in a buffer, at the
     * cost of one flush per call.
     */
    public class OutputStreamWrapper extends OutputStream
    {
        private OutputStream orgOutputStream = null;

        private OutputStreamWrapper(OutputStream orgOutputStream)
        {
            this.orgOutputStream = orgOutputStream;
        }

        public void write(int b) throws IOException
        {
            orgOutputStream.write(b);
            orgOutputStream.flush();
        }

        public void write(byte[] buffer) throws IOException
        {
            orgOutputStream.write(buffer);
            orgOutputStream.flush();
        }

        public void write(byte[] buffer, int pos, int len) throws IOException
        {
            orgOutputStream.write(buffer, pos, len);
            orgOutputStream.flush();
        }

        public void flush() throws IOException
        {
            orgOutputStream.flush();
        }

        public void close() throws IOException
        {
            orgOutputStream.close();
        }
    }

    /**
     * Keeps exactly one connection. For the same host and proxy it is reused after the previous
     * response is finished, and otherwise it is closed and re-targeted in place.
     */
    public class MyHttpConnectionManager extends SimpleHttpConnectionManager
    {
        private HttpConnection httpConnection = null;

        public HttpConnection getConnectionWithTimeout(HostConfiguration hostConfiguration, long timeout)
        {
            if (httpConnection == null)
            {
                httpConnection = new HttpConnectionWrapper(hostConfiguration);
            }
            else if (hostConfiguration.hostEquals(httpConnection) && hostConfiguration.proxyEquals(httpConnection))
            {
                finishLastResponse(httpConnection);
            }
            else
            {
                if (httpConnection.isOpen())
                {
                    httpConnection.close();
                }
                httpConnection.setHost(hostConfiguration.getHost());
                httpConnection.setVirtualHost(hostConfiguration.getVirtualHost());
                httpConnection.setPort(hostConfiguration.getPort());
                httpConnection.setProtocol(hostConfiguration.getProtocol());
                httpConnection.setLocalAddress(hostConfiguration.getLocalAddress());
                httpConnection.setProxyHost(hostConfiguration.getProxyHost());
                httpConnection.setProxyPort(hostConfiguration.getProxyPort());
            }
            return httpConnection;
        }

        private void finishLastResponse(HttpConnection conn)
        {
            // The last response is detached before it is closed so it is not closed twice. If
            // closing it fails, the connection itself is closed because its state is unknown.
            InputStream lastResponse = conn.getLastResponseInputStream();
            if (lastResponse != null)
            {
                conn.setLastResponseInputStream(null);
                try
                {
                    lastResponse.close();
                }
                catch (IOException ioe)
                {
                    conn.close();
                }
            }
        }
    }

    /**
     * Runs initLocal on a fresh instance in a background thread, so the caller is not blocked by
     * accept.
     */
    public void runServerThread(String args[])
    {
        ServerThread st = new ServerThread(args);
        st.start();
    }

    public class ServerThread extends Thread
    {
        private String args[];

        public ServerThread(String args[])
        {
            this.args = args;
        }

        public void run()
        {
            LocalHttpsTunnel tunnel = new LocalHttpsTunnel();
            tunnel.initLocal(args);
        }
    }

    /**
     * Eight name=value arguments are required, and runOnce is optional.
     */
    public static void main(String[] args)
    {
        if (args.length < 8)
        {
            System.err.println("Parameters: \nisSSL:           true/false\nremoteAddress:   IP of HTTPS-WebServer\nserverPort:      " +
                               "Port of HTTPS-WebServer\ncontextPath:     Context Path to tunnel Servlet\ntunnelAddress:   IP to tunnel to\n" +
                               "tunnelPort:      Port to tunnel to\nlocalPort:       Port to listen on\nlocalAdapter:    NIC to listen on\n\n" +
                               "[runOnce]:       true/false (if true, stops after one connection)\n\n" +
                               "Example: LocalHttpsTunnel isSSL=true remoteAddress=10.0.0.20 serverPort=443 contextPath=/roiwebui " +
                               "tunnelAddress=10.0.0.55 tunnelPort=80 localPort=7777 localAdapter=localhost");
            return;
        }

        LocalHttpsTunnel lt = new LocalHttpsTunnel();
        lt.initLocal(args);
    }
}
