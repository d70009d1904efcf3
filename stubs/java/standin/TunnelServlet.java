/*
 * Stand-in for the TunnelServlet on the remote web server that LocalHttpsTunnel talks to; the
 * real servlet can't be had here. PartnerServer hands it every path ending in /TunnelServlet.
 * The mode=sender POST and the mode=receiver GET with the same uniqueId share one TCP connection
 * to tunnelAddress:tunnelPort: the POST body is copied to it as it arrives, and its output is
 * streamed back as the body of the GET.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

public class TunnelServlet
{
    private static final Map<String, Socket> targets = new HashMap<String, Socket>();

    private static synchronized Socket target(Map<String, String> params) throws IOException
    {
        Socket socket = targets.get(params.get("uniqueId"));
        if (socket == null)
        {
            socket = new Socket(params.get("tunnelAddress"), Integer.parseInt(params.get("tunnelPort")));
            socket.setTcpNoDelay(true);
            targets.put(params.get("uniqueId"), socket);
        }
        return socket;
    }

    /**
     * The decoded name=value pairs of the request's query.
     */
    static Map<String, String> query(HttpExchange ex) throws IOException
    {
        Map<String, String> params = new HashMap<String, String>();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : (query == null ? "" : query).split("&"))
        {
            if (pair.indexOf('=') > 0)
            {
                params.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
            }
        }
        return params;
    }

    public static void handle(HttpExchange ex) throws IOException
    {
        Map<String, String> params = query(ex);
        Socket socket = target(params);
        if ("sender".equals(params.get("mode")))
        {
            try
            {
                copy(ex.getRequestBody(), socket.getOutputStream());
            }
            catch (IOException e)
            {
                // the client ended its connection
            }
            socket.shutdownOutput();
            try
            {
                ex.sendResponseHeaders(200, -1);
            }
            catch (IOException e)
            {
                // nobody waits for this answer any more
            }
        }
        else
        {
            ex.sendResponseHeaders(200, 0);
            try (OutputStream os = ex.getResponseBody())
            {
                copy(socket.getInputStream(), os);
            }
            catch (IOException e)
            {
                // the client ended its connection
            }
            synchronized (TunnelServlet.class)
            {
                targets.remove(params.get("uniqueId"));
            }
            socket.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException
    {
        byte[] buffer = new byte[10240];
        int read;
        while ((read = in.read(buffer)) >= 0)
        {
            out.write(buffer, 0, read);
            out.flush();
        }
    }
}
