/*
 * Stand-in for the partner web servers that the programs in valdator.commons.http.test call, and
 * for the web server that hosts the TunnelServlet of LocalHttpsTunnel. The real servers can't be
 * had here. It answers a POST with what it received (method, path, query, basic-auth user, body),
 * answers a GET with the file of that path under a folder, refuses a wrong basic-auth password
 * with 401 when a users file is given, and hands paths ending in /TunnelServlet to TunnelServlet.
 *
 * java -cp "target/classes:target/lib/*" standin.PartnerServer root=DIR http=PORT [https=PORT]
 *      [keystore=stubs/partner/localhost.p12] [users=FILE with user=password lines]
 */
package standin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class PartnerServer
{
    private final Path root;

    private final Properties users;

    public PartnerServer(Path root, Properties users)
    {
        this.root = root.toAbsolutePath().normalize();
        this.users = users;
    }

    public void handle(HttpExchange ex) throws IOException
    {
        try
        {
            String path = ex.getRequestURI().getPath();
            if (path.endsWith("/TunnelServlet"))
            {
                TunnelServlet.handle(ex);
                return;
            }
            String user = null;
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.startsWith("Basic "))
            {
                String[] credentials = new String(Base64.getDecoder().decode(auth.substring(6)), "ISO-8859-1").split(":", 2);
                user = credentials[0];
                if (users != null && !(credentials.length == 2 && credentials[1].equals(users.getProperty(user))))
                {
                    answer(ex, 401, "wrong user or password\n".getBytes());
                    return;
                }
            }
            if (ex.getRequestMethod().equals("GET"))
            {
                Path file = root.resolve(path.equals("/") ? "index.html" : path.substring(1)).normalize();
                if (!file.startsWith(root) || !Files.isRegularFile(file))
                {
                    answer(ex, 404, ("not found: " + path + "\n").getBytes());
                    return;
                }
                ex.sendResponseHeaders(200, Files.size(file));
                try (OutputStream os = ex.getResponseBody())
                {
                    Files.copy(file, os);
                }
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String query = ex.getRequestURI().getRawQuery();
            String head = "method=" + ex.getRequestMethod() + "\npath=" + path + "\nquery=" + (query == null ? "" : query) + "\nuser="
                    + (user == null ? "" : user) + "\nbody:\n";
            byte[] reply = new byte[head.length() + body.length];
            System.arraycopy(head.getBytes("ISO-8859-1"), 0, reply, 0, head.length());
            System.arraycopy(body, 0, reply, head.length(), body.length);
            answer(ex, 200, reply);
        }
        finally
        {
            ex.close();
        }
    }

    private static void answer(HttpExchange ex, int code, byte[] content) throws IOException
    {
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=ISO-8859-1");
        ex.sendResponseHeaders(code, content.length);
        ex.getResponseBody().write(content);
    }

    public static SSLContext sslContext(String keystore) throws Exception
    {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore))
        {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /**
     * Starts the server on the given ports (0: a free one) and returns the bound http and https
     * ports.
     */
    public int[] start(int httpPort, int httpsPort, String keystore) throws Exception
    {
        int[] ports = { -1, -1 };
        HttpServer http = HttpServer.create(new InetSocketAddress(httpPort), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        ports[0] = http.getAddress().getPort();
        if (httpsPort >= 0)
        {
            HttpsServer https = HttpsServer.create(new InetSocketAddress(httpsPort), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
            https.createContext("/", this::handle);
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
            ports[1] = https.getAddress().getPort();
        }
        return ports;
    }

    /**
     * The name=value pairs of a stand-in's command line.
     */
    static Map<String, String> args(String[] args)
    {
        Map<String, String> params = new HashMap<String, String>();
        for (String arg : args)
        {
            params.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
        }
        return params;
    }

    /**
     * The user=password lines of a users file.
     */
    static Properties users(String file) throws IOException
    {
        Properties users = new Properties();
        try (InputStream in = new FileInputStream(file))
        {
            users.load(in);
        }
        return users;
    }

    public static void main(String[] args) throws Exception
    {
        Map<String, String> params = args(args);
        Properties users = params.containsKey("users") ? users(params.get("users")) : null;
        PartnerServer server = new PartnerServer(Paths.get(params.getOrDefault("root", ".")), users);
        int[] ports = server.start(Integer.parseInt(params.getOrDefault("http", "80")),
                Integer.parseInt(params.getOrDefault("https", "-1")), params.getOrDefault("keystore", "stubs/partner/localhost.p12"));
        System.err.println("Partner stand-in: http on " + ports[0] + (ports[1] >= 0 ? ", https on " + ports[1] : "") + ", files from "
                + server.root);
    }
}
