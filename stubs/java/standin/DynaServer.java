/*
 * Stand-in for the DynaWebservices server with its DocumentService and Report services, which
 * can't be had here. Document conversion and report rendering are not rebuilt:
 *
 * - /dynawebservices/call takes the properties text DynaWebservicesCall posts. DynaWebservices.login
 *   and DocumentService.documentServiceLogin check user and password against the users file;
 *   documentServiceLogin with a known session id and no user attaches that session again,
 *   documentServiceLogout detaches it. DocumentService.callDocumentService knows the services
 *   convertToText (the uploaded text with LF line ends), convertFormDocument (fills ${name} in the
 *   uploaded text with the passed parameters), printDocument (writes the input into
 *   DATA/printers/<printerName>/) and getStatus; it answers checkServiceAvailable with
 *   ServiceIsAvailable for these, and "failed" for an unknown service or an input that is not
 *   UTF-8 text. Report.generateReport writes one text file per asked output format, listing the
 *   report's parameters and the rows of its CSV data sources.
 * - /dynawebservices/wsfiling stores the posted bytes with action=createTemp and answers their temp
 *   path; action=getTemp returns them, and deletes them with deleteAfterDownload=true.
 *
 * java -cp "target/classes:target/lib/*" standin.DynaServer http=8480 data=DIR [users=stubs/dynaweb/users.properties]
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import valdator.commons.utils.CSVParser;

public class DynaServer
{
    private static final List<String> SERVICES = Arrays.asList("convertToText", "convertFormDocument", "printDocument", "getStatus");

    private final Path data;

    private final Path tmp;

    private final Properties users;

    /** session id to: attached to the DocumentService */
    private final Map<String, Boolean> sessions = new ConcurrentHashMap<String, Boolean>();

    public DynaServer(Path data, Properties users) throws IOException
    {
        this.data = data.toAbsolutePath().normalize();
        this.tmp = this.data.resolve("tmp");
        Files.createDirectories(tmp);
        this.users = users;
    }

    public int start(int port) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/dynawebservices/call", this::call);
        server.createContext("/dynawebservices/wsfiling", this::filing);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server.getAddress().getPort();
    }

    private static void answer(HttpExchange ex, int code, byte[] content) throws IOException
    {
        ex.sendResponseHeaders(code, content.length == 0 ? -1 : content.length);
        ex.getResponseBody().write(content);
        ex.close();
    }

    private Path tempFile(String path)
    {
        Path file = Paths.get(path).toAbsolutePath().normalize();
        return file.startsWith(tmp) && Files.isRegularFile(file) ? file : null;
    }

    private void filing(HttpExchange ex) throws IOException
    {
        Map<String, String> params = TunnelServlet.query(ex);
        byte[] body = ex.getRequestBody().readAllBytes();
        if (params.get("wsSessionId") == null || !sessions.containsKey(params.get("wsSessionId")))
        {
            answer(ex, 403, "unknown session\n".getBytes());
        }
        else if ("createTemp".equals(params.get("action")))
        {
            Path file = tmp.resolve(UUID.randomUUID() + ".tmp");
            Files.write(file, body);
            answer(ex, 200, ("\"" + file + "\"\n").getBytes(StandardCharsets.UTF_8));
        }
        else if ("getTemp".equals(params.get("action")) && params.get("tmpFile") != null && tempFile(params.get("tmpFile")) != null)
        {
            Path file = tempFile(params.get("tmpFile"));
            byte[] content = Files.readAllBytes(file);
            if ("true".equals(params.get("deleteAfterDownload")))
            {
                Files.delete(file);
            }
            answer(ex, 200, content);
        }
        else
        {
            answer(ex, 404, "no such temp file\n".getBytes());
        }
    }

    private void call(HttpExchange ex) throws IOException
    {
        Properties in = new Properties();
        in.load(new ByteArrayInputStream(ex.getRequestBody().readAllBytes()));
        Properties out = new Properties();
        try
        {
            reply(in, out);
        }
        catch (Exception e)
        {
            out.clear();
            out.setProperty("error", e.getMessage());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        out.store(bytes, null);
        answer(ex, 200, bytes.toByteArray());
    }

    private static String[] array(Properties p, String name)
    {
        String length = p.getProperty("bean." + name + ".length");
        String[] values = new String[length == null ? 0 : Integer.parseInt(length)];
        for (int i = 0; i < values.length; i++)
        {
            values[i] = p.getProperty("bean." + name + "." + i);
        }
        return values;
    }

    private static void array(Properties p, String name, String[] values)
    {
        p.setProperty("bean." + name + ".length", "" + values.length);
        for (int i = 0; i < values.length; i++)
        {
            p.setProperty("bean." + name + "." + i, values[i]);
        }
    }

    private String newSession(Properties in, boolean attached) throws Exception
    {
        String user = in.getProperty("bean.userName");
        if (user == null || users.getProperty(user) == null || !users.getProperty(user).equals(in.getProperty("bean.passWord")))
        {
            throw new Exception("Login failed for user " + user);
        }
        String id = UUID.randomUUID().toString();
        sessions.put(id, attached);
        return id;
    }

    private void reply(Properties in, Properties out) throws Exception
    {
        String call = in.getProperty("service") + "." + in.getProperty("method");
        String session = in.getProperty("sessionId");
        if (call.equals("DynaWebservices.login"))
        {
            out.setProperty("class", "valdator.agceptit.dynawebservices.client.beans.LoginResponseBean");
            out.setProperty("bean.wsSessionId", newSession(in, false));
            return;
        }
        if (call.equals("DocumentService.documentServiceLogin"))
        {
            if (in.getProperty("bean.userName") == null && session != null && sessions.containsKey(session))
            {
                sessions.put(session, true);
            }
            else
            {
                session = newSession(in, true);
            }
            out.setProperty("class", "valdator.documentservice.client.beans.DocumentServiceLoginResponseBean");
            out.setProperty("bean.wsSessionId", session);
            return;
        }
        if (session == null || !sessions.containsKey(session))
        {
            throw new Exception("Unknown session: " + session);
        }
        if (call.equals("DocumentService.documentServiceLogout"))
        {
            sessions.put(session, false);
            out.setProperty("class", "valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean");
        }
        else if (call.equals("DocumentService.callDocumentService"))
        {
            if (!sessions.get(session))
            {
                throw new Exception("Session is not logged in to the DocumentService");
            }
            String[] names = array(in, "parameterNames");
            String[] values = array(in, "parameterValues");
            Map<String, String> params = new LinkedHashMap<String, String>();
            for (int i = 0; i < names.length; i++)
            {
                params.put(names[i], values[i]);
            }
            Map<String, String> result = documentService(in.getProperty("bean.serviceName"), params);
            out.setProperty("class", "valdator.documentservice.client.beans.DocumentServiceResponseBean");
            array(out, "parameterNames", result.keySet().toArray(new String[0]));
            array(out, "parameterValues", result.values().toArray(new String[0]));
        }
        else if (call.equals("Report.generateReport"))
        {
            out.setProperty("class", "valdator.reporting.client.beans.GenerateReportResponseBean");
            generateReport(in, out);
        }
        else
        {
            throw new Exception("Unknown service: " + call);
        }
    }

    private Map<String, String> documentService(String service, Map<String, String> params) throws IOException
    {
        Map<String, String> result = new LinkedHashMap<String, String>();
        boolean known = SERVICES.contains(service);
        if ("true".equals(params.get("checkServiceAvailable")))
        {
            if (known)
            {
                result.put("ServiceIsAvailable", "true");
            }
            return result;
        }
        if (!known)
        {
            result.put("failed", "true");
            result.put("SystemStatisticError", "Unknown service: " + service);
            return result;
        }
        if (service.equals("getStatus"))
        {
            result.put("ServiceStatus", "running");
            result.put("KnownServices", String.join(",", SERVICES));
            return result;
        }
        Path input = params.get("inputFile") == null ? null : tempFile(params.get("inputFile"));
        String text = null;
        if (input != null)
        {
            try
            {
                text = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(Files.readAllBytes(input))).toString();
            }
            catch (CharacterCodingException e)
            {
                result.put("SystemStatisticOutput", "Input has " + Files.size(input) + " bytes");
            }
        }
        if (text == null)
        {
            result.put("failed", "true");
            result.put("SystemStatisticError", input == null ? "No input file" : "Input is not UTF-8 text");
            return result;
        }
        if (service.equals("printDocument"))
        {
            String printer = params.getOrDefault("printerName", "default").replaceAll("[^A-Za-z0-9._-]", "_");
            Path folder = data.resolve("printers").resolve(printer);
            Files.createDirectories(folder);
            Path printed = folder.resolve(System.currentTimeMillis() + "_" + input.getFileName() + ".txt");
            Files.write(printed, text.getBytes(StandardCharsets.UTF_8));
            result.put("printed", printed.toString());
            return result;
        }
        if (service.equals("convertFormDocument"))
        {
            for (Map.Entry<String, String> param : params.entrySet())
            {
                text = text.replace("${" + param.getKey() + "}", param.getValue());
            }
        }
        else
        {
            text = text.replace("\r\n", "\n");
        }
        Path output = tmp.resolve(UUID.randomUUID() + ".out");
        Files.write(output, text.getBytes(StandardCharsets.UTF_8));
        result.put("outputFile", output.toString());
        return result;
    }

    private void generateReport(Properties in, Properties out) throws Exception
    {
        String ticket = UUID.randomUUID().toString();
        StringBuilder report = new StringBuilder();
        report.append("Report: ").append(in.getProperty("bean.reportName")).append("\nTicket: ").append(ticket).append("\nParameters:\n");
        String[] names = array(in, "parameterNames");
        String[] values = array(in, "parameterValues");
        for (int i = 0; i < names.length; i++)
        {
            report.append("  ").append(names[i]).append(" = ").append(values[i]).append('\n');
        }
        String[] sourceNames = array(in, "cvsDataSourceNames");
        String[] sources = array(in, "cvsDataSources");
        for (int i = 0; i < sourceNames.length; i++)
        {
            report.append("Data source ").append(sourceNames[i]).append(":\n");
            for (Map<String, String> row : new CSVParser().parseCSV(new ByteArrayInputStream(sources[i].getBytes(StandardCharsets.UTF_8)), true,
                    "UTF-8"))
            {
                report.append("  ").append(new TreeMap<String, String>(row)).append('\n');
            }
        }
        String[] formats = array(in, "outputFormats");
        String[] files = new String[formats.length];
        for (int i = 0; i < formats.length; i++)
        {
            Path file = tmp.resolve(in.getProperty("bean.reportName") + "_" + ticket + "." + formats[i]);
            Files.write(file, ("Format: " + formats[i] + "\n" + report).getBytes(StandardCharsets.UTF_8));
            files[i] = file.toString();
        }
        out.setProperty("bean.reportTicket", ticket);
        array(out, "returnedReports", "true".equals(in.getProperty("bean.returnReports")) ? files : new String[0]);
    }

    public static void main(String[] args) throws Exception
    {
        Map<String, String> params = PartnerServer.args(args);
        Properties users = PartnerServer.users(params.getOrDefault("users", "stubs/dynaweb/users.properties"));
        DynaServer server = new DynaServer(Paths.get(params.getOrDefault("data", "dynaweb-data")), users);
        int port = server.start(Integer.parseInt(params.getOrDefault("http", "8480")));
        System.err.println("DynaWebservices stand-in on port " + port + ", files in " + server.data);
    }
}
