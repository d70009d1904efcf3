/*
 * Runs a set of hand-started HTTP and HTTPS request scenarios and prints each reply to standard
 * error. Each method builds its own HTTPUtils and configures it in the same order: pick the
 * target, optionally set credentials and a timeout, set a body, then call sendRequest, or call
 * sendPostRequest with a header table in some XML methods. Most bodies are two semicolon-separated
 * lines: a header line ending in a reference built from the current clock, then one item line. The
 * rest are XML documents, one XML-RPC call, or no body at all. Methods share no state, and
 * exceptions thrown while sending or printing are caught inside each method, so a failing scenario
 * never stops the next one; main runs only the pair whose host can be overridden by a system
 * property.
 */
package valdator.commons.http.test;

import valdator.commons.http.HTTPUtils;
import valdator.commons.string.StringUtils;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * The class has no fields and only the default constructor, so every method is self-contained and
 * methods can run on one instance in any order, as main does with two of them.
 */
public class HTTPSTest
{
	/**
     * Test für einen HTTP-Session über SSL. Es sollte die Startseite der
     * ROI WebUI-Applikation als Homepage-Quelltext zurückkommen
     */
    public void testDesk4Web () {

        // URL des Servlets
        String path = "https://203.0.113.10:443/roiwebui/roiwebui_module/Login.jsp";

        // HTTPUtils initialisieren
        HTTPUtils httpUtils = new HTTPUtils();

        // Request absetzen
        String response = null;
        try {
            // No setter is called before this request, so no body, credentials or timeout are set
            // here and HTTPUtils runs with its defaults; the returned text is printed whole on the
            // next line.
            response = httpUtils.sendRequest(path);
            System.err.println("Response: " + response);
        }
        catch (Exception e) {
            // Catching at this level means an unreachable host or a failed handshake ends only
            // this method, with its stack trace on standard error, and nothing propagates to the
            // caller.
            e.printStackTrace(System.err);
        }
    }

    /**
     * Repeats the steps of the method above with nothing changed but the HTTPS host, so comparing
     * the two outputs shows the effect of the host alone.
     */
    public void testXY () {

        // URL des Servlets
        String path = "https://apphost.example:443/roiwebui/roiwebui_module/Login.jsp";

        // HTTPUtils initialisieren
        HTTPUtils httpUtils = new HTTPUtils();

        // Request absetzen
        String response = null;
        try {
            response = httpUtils.sendRequest(path);
            System.err.println("Response: " + response);
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Aufruf des ERPServlet inkl. Authentifizierung 
     */
    public void testMichelin0509 () {

        // URL des Servlets
        String path = "http://partner-a-test.example/partnerservice/ERPServlet";

        // HTTPUtils initialisieren
        HTTPUtils httpUtils = new HTTPUtils();

        // Authentifizierung einstellen
        httpUtils.setAuthUser("AB00001");
        // The credentials go onto the same instance that later sends the request and are set
        // before sendRequest, as in every authenticated method here. Each method creates a fresh
        // HTTPUtils, so credentials never carry over from one scenario to another.
        httpUtils.setAuthPassword("PASSWORD_PLACEHOLDER");
        // The 10000 set here is a hundredth of the 1000000 that most servlet methods further down
        // pass to setTimeout.
        httpUtils.setTimeout(10000);

        // POST-Parameter für das Test-Servlet einstellen
        String requestBody =
                    "1;BRV_1.0;D628963;A" + System.currentTimeMillis() + "\n"
                + "1;3528701365930;1;20040506\n";
        
        // The label has no separator, so the first body line is printed directly after it. Echoing
        // before sending records the clock-based reference, which changes on every run and is
        // otherwise hard to match against the reply.
        System.err.println("requestBody" + requestBody);
        // The header line ends in A followed by System.currentTimeMillis(). A clock reading of
        // 12345, for example, gives A12345, so two runs share a reference only if they fall in the
        // same millisecond.
        httpUtils.setBody(requestBody);

        // Request absetzen
        String response = null;
        try {
            response = httpUtils.sendRequest(path);
            System.err.println("Response: " + response);
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Uses no credentials. This method and the next two post to the same Supp query value on three
     * different hosts, so the three outputs can be compared for one scenario.
     */
    public void testMichT0509 () {

        String path = "http://203.0.113.10/roiwebui/ServletBRV_1_0?Supp=micht";

        // HTTPUtils initialisieren
        HTTPUtils httpUtils = new HTTPUtils();
        // A hundred times the 10000 used by the authenticated methods around it. The same 1000000
        // recurs in most methods that target the Supp-based servlet.
        httpUtils.setTimeout(1000000);
        // POST-Parameter für das Test-Servlet einstellen
        String ean = "3528701365930";
        // The header line starts with 1, and the item line holds a leading 1, the value kept in
        // ean, a count of 4 and an eight-digit trailing field. Both lines end in a bare \n, and
        // this exact string is what setBody receives.
        String requestBody =
            "1;BRV_1.0;1114;A" + System.currentTimeMillis() + "\n"
        + "1;" + ean + ";4;20060131\n";

        // The blank lines after the echoed request separate it from the response printed next in
        // the same error stream.
        System.err.println("Request : \n" + requestBody + "\n\n");
        
        httpUtils.setBody(requestBody);

        // Request absetzen
        String response = null;
        try {
            response = httpUtils.sendRequest(path);
            System.err.println("Response: \n" + response);
            // StringUtils is used through an instance here, so one is created just before its
            // method is needed.
            StringUtils su = new StringUtils();
            // getBytes() encodes the response with the platform default charset. What follows the
            // Hex label is therefore derived from those bytes rather than from the string itself,
            // and it can differ between machines for non-ASCII text.
            System.err.println("Hex: " + su.toHexString(response.getBytes()));
            
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }
    
    /**
     * Same Supp value and ean as the previous method, sent to another host. The only body
     * difference is the header's third field.
     */
    public void testMichTRoiHost () {

        // URL des Servlets
        String path = "http://apphost.example/roiwebui/ServletBRV_1_0?Supp=micht";

        // HTTPUtils initialisieren
        HTTPUtils httpUtils = new HTTPUtils();
        httpUtils.setTimeout(1000000);
        // POST-Parameter für das Test-Servlet einstellen
        String ean = "3528701365930";
        // Except for the header's third field, this body matches the one above field for field,
        // including count 4 and the trailing field.
        String requestBody =
            "1;BRV_1.0;1111;A" + System.currentTimeMillis() + "\n"
        + "1;" + ean + ";4;20060131\n";

        System.err.println("Request : \n" + requestBody + "\n\n");
        
        httpUtils.setBody(requestBody);

        // Request absetzen
        String response = null;
        try {
            response = httpUtils.sendRequest(path);
            System.err.println("Response: \n" + response);
            StringUtils su = new StringUtils();
            System.err.println("Hex: " + su.toHexString(response.getBytes()));
            
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }
    
    public void testMichT1209 () {

        // Third host for the same Supp value. Unlike the two methods before it, this one neither
        // echoes the request nor prints a byte-level view of the response.
        String path = "http://10.0.0.80/roiwebui/ServletBRV_1_0?Supp=micht";

        // HTTPUtils initialisieren
        HTTPUtils httpUtils = new HTTPUtils();
        httpUtils.setTimeout(1000000);
        // POST-Parameter für das Test-Servlet einstellen
        String ean = "3528701365930";
        // The item's trailing eight-digit field differs from the two previous methods. The header
        // number, ean and count of 4 are the same as in the method just before.
        String requestBody =
            "1;BRV_1.0;1111;A" + System.currentTimeMillis() + "\n"
        + "1;" + ean + ";4;20050618\n";
        
        httpUtils.setBody(requestBody);

        // Request absetzen
        String response = null;
        try {
            response = httpUtils.sendRequest(path);
            System.err.println("Response: \n" + response);
            StringUtils su = new StringUtils();
            
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /*
     * Aufruf des ERPServlet inkl. Authentifizierung 
     */
    public void testMichelin () {

        // URL des Servlets
        String path = "http://partner-a-test.example/partnerservice/ERPServlet";

        // HTTPUtils initialisieren
        HTTPUtils httpUtils = new HTTPUtils();

        // Authentifizierung einstellen
        httpUtils.setAuthUser("AB00002");
        // Differs from the earlier method on this servlet path only in the auth user, the item's
        // 13-digit value and its count, 4 here against 1 there. Endpoint, timeout and header line
        // are shared.
        httpUtils.setAuthPassword("PASSWORD_PLACEHOLDER");
        httpUtils.setTimeout(10000);

        // POST-Parameter für das Test-Servlet einstellen
        String requestBody =
                    "1;BRV_1.0;D628963;A" + System.currentTimeMillis() + "\n"
                + "1;3528701372426;4;20040506\n";
        
        // As in the earlier method on this path, the label has no separator, so the printed body
        // begins on the same line as the label.
        System.err.println("requestBody" + requestBody);
        httpUtils.setBody(requestBody);

        // Request absetzen
        String response = null;
        try {
            response = httpUtils.sendRequest(path);
            System.err.println("Response: " + response);
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * A plain HTTP endpoint on a non-default port, with credentials. Here the header's third field
     * carries the same value as the auth user, and the two are set separately, so changing the
     * account means editing both.
     */
    public void testVredesteinInquiry () {

        // URL des Servlets
        String path = "http://partner-b.example:81/order";

        // HTTPUtils initialisieren
        HTTPUtils httpUtils = new HTTPUtils();
        // Authentifizierung einstellen
        httpUtils.setAuthUser("100001");
        httpUtils.setAuthPassword("PASSWORD_PLACEHOLDER");
        httpUtils.setTimeout(10000);
        String requestBody =
            "1;BRV_1.0;100001;A" + System.currentTimeMillis() + "\n"
        + "1;3528701372426;4;20050518\n";
        // The item's 13-digit value matches the one in the earlier authenticated method with count
        // 4, sent here under another header and endpoint.
        httpUtils.setBody(requestBody);

        // Request absetzen
        String response = null;
        try {
            response = httpUtils.sendRequest(path);
            System.err.println("Response: \n" + response);
            StringUtils su = new StringUtils();
            // As in the other methods with a Hex label, the printed form comes from the response
            // bytes in the platform default charset.
            System.err.println("Hex: " + su.toHexString(response.getBytes()));
            
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    public void testVredesteinInquiryDirctIWAG () {

        // URL des Servlets
        String path = "http://partner-b.example:81/order";

        // HTTPUtils initialisieren
        HTTPUtils httpUtils = new HTTPUtils();
        // Authentifizierung einstellen
        httpUtils.setAuthUser("100002");
        // Same endpoint and layout as the previous method with another user. That user again
        // reappears as the header's third field, and a different item is sent.
        httpUtils.setAuthPassword("PASSWORD_PLACEHOLDER");
        httpUtils.setTimeout(10000);
        String requestBody =
            "1;BRV_1.0;100002;A" + System.currentTimeMillis() + "\n"
        + "1;8714692071942;4;20050618\n";
        httpUtils.setBody(requestBody);

        // Request absetzen
        String response = null;
        try {
            // StringUtils is created before the send because this method needs it twice: once to
            // replace line endings in the response and once for the byte-level print.
            StringUtils su = new StringUtils();
            response = httpUtils.sendRequest(path);
            // Zeilenenden vereinheitlichen
            response = su.strReplace(response, "\r\n", "\n");
            // Both prints run after the replacement, so neither the text nor the Hex output shows
            // any carriage-return-newline pairs the server sent; those pairs have already become
            // single \n characters.
            System.err.println("Response: \n" + response);
            System.err.println("Hex: " + su.toHexString(response.getBytes()));
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    public void testIWAGVredesteinInquiry() {

        // URL des Servlets
        String path = "http://203.0.113.11/roiwebui/ServletBRV_1_0?Supp=vrede";

        // HTTPUtils initialisieren
        HTTPUtils httpUtils = new HTTPUtils();
        // The ean is held in a variable and spliced into the item line below. The same value and
        // header number appear in the method that targets the other host with this Supp value.
        httpUtils.setTimeout(1000000);
        // POST-Parameter für das Test-Servlet einstellen
        String ean = "8714692071942";
        // Apart from the clock-based reference, this body is identical to the one sent by the
        // Supp=vrede method further down, so only the host separates the two requests.
        String requestBody =
            "1;BRV_1.0;20436;A" + System.currentTimeMillis() + "\n"
        + "1;" + ean + ";4;20050618\n";
        
        httpUtils.setBody(requestBody);

        // Request absetzen
        String response = null;
        try {
            response = httpUtils.sendRequest(path);
            System.err.println("Response: \n" + response);
            StringUtils su = new StringUtils();
            System.err.println("Hex: " + su.toHexString(response.getBytes()));
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    public void testPirelliInquiry() {

        // URL des Servlets
        String path = "http://203.0.113.11/roiwebui/ServletBRV_1_0?Supp=pirel";

        // HTTPUtils initialisieren
        HTTPUtils httpUtils = new HTTPUtils();
        // Unlike the servlet methods around it, this one sets the shorter 10000 timeout.
        httpUtils.setTimeout(10000);
        // POST-Parameter für das Test-Servlet einstellen
        String ean = "8714692071942";
        // Reuses the ean of the previous method under a different header number and Supp value, so
        // only those two values distinguish the requests.
        String requestBody =
            "1;BRV_1.0;20281;A" + System.currentTimeMillis() + "\n"
        + "1;" + ean + ";4;20050618\n";

        httpUtils.setBody(requestBody);

        // Request absetzen
        String response = null;
        try {
            response = httpUtils.sendRequest(path);
            System.err.println("Response: \n" + response);
            StringUtils su = new StringUtils();
            System.err.println("Hex: " + su.toHexString(response.getBytes()));
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    public void testBridgeInquiry () {

        // URL des Servlets
        String path = "http://203.0.113.11/roiwebui/ServletBRV_1_0?Supp=bridge";

        // HTTPUtils initialisieren
        HTTPUtils httpUtils = new HTTPUtils();
        httpUtils.setTimeout(1000000);
        // POST-Parameter für das Test-Servlet einstellen
        String ean = "3286347843013";
        // The item's count field here is 2, where most semicolon bodies in this class use 4.
        String requestBody =
            "1;BRV_1.0;20020;A" + System.currentTimeMillis() + "\n"
            + "1;" + ean + ";2;20051018\n";
        
        httpUtils.setBody(requestBody);

        // Request absetzen
        String response = null;
        try {
            response = httpUtils.sendRequest(path);
            System.err.println("Response: \n" + response);
            StringUtils su = new StringUtils();
            System.err.println("Hex: " + su.toHexString(response.getBytes()));
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Counterpart of the earlier Supp=vrede method, pointed at the other host. The ean, header
     * number and trailing field are kept in step so that one body can be compared across both
     * hosts.
     */
    public void testIWAGVredesteinInquiryValdatorTestSystem () {

        // URL des Servlets
        String path = "http://203.0.113.10/roiwebui/ServletBRV_1_0?Supp=vrede";

        // HTTPUtils initialisieren
        HTTPUtils httpUtils = new HTTPUtils();
        httpUtils.setTimeout(1000000);
        // POST-Parameter für das Test-Servlet einstellen
        String ean = "8714692071942";
        String requestBody =
            "1;BRV_1.0;20436;A" + System.currentTimeMillis() + "\n"
        + "1;" + ean + ";4;20050618\n";
        
        httpUtils.setBody(requestBody);

        // Request absetzen
        String response = null;
        try {
            response = httpUtils.sendRequest(path);
            System.err.println("Response: \n" + response);
            StringUtils su = new StringUtils();
            System.err.println("Hex: " + su.toHexString(response.getBytes()));
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    public void testPRMInquiryValdatorTestSystem() {

        // The host part of the path comes from the partner.host system property and falls back to
        // the built-in address when the property is unset. Running with -Dpartner.host=h, for
        // example, puts h into the path as the host while the servlet path and Supp value stay
        // fixed.
        System.err.println("Inquiry:");
        // URL des Servlets
        String path = "http://" + System.getProperty("partner.host", "203.0.113.11") + "/roiwebui/ServletBRV_1_0?Supp=prmsimsch";

        // HTTPUtils initialisieren
        HTTPUtils httpUtils = new HTTPUtils();
        httpUtils.setTimeout(1000000);
        // POST-Parameter für das Test-Servlet einstellen
        String ean = "6419440416441";
        // Leading 1 with count 4, against leading 2 with count 1 in the companion order method.
        // The header number and ean are shared, so both requests carry the same item value.
        String requestBody =
            "1;BRV_1.0;203291;A" + System.currentTimeMillis() + "\n"
        + "1;" + ean + ";4;20071026\n";
        
        httpUtils.setBody(requestBody);

        // Request absetzen
        String response = null;
        try {
            response = httpUtils.sendRequest(path);
            System.err.println("Response: \n" + response);
            StringUtils su = new StringUtils();
            // This is the only method started by main that prints a byte-level view of the reply.
            System.err.println("Hex: " + su.toHexString(response.getBytes()));
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
        // The trailing empty line separates this output from the next heading when main runs the
        // inquiry and the order in sequence.
        System.err.println("");
    }

    public void testPRMOrderValdatorTestSystem() {

        // The heading and the trailing empty line bracket this method's output, just as the
        // inquiry companion does, so the two calls from main can be told apart on standard error.
        System.err.println("Order:");
        // URL des Servlets
        String path = "http://" + System.getProperty("partner.host", "203.0.113.11") + "/roiwebui/ServletBRV_1_0?Supp=prmsimsch";

        // HTTPUtils initialisieren
        HTTPUtils httpUtils = new HTTPUtils();
        httpUtils.setTimeout(1000000);
        // POST-Parameter für das Test-Servlet einstellen
        String ean = "6419440416441";
        // The header starts with 2 instead of 1. Among the semicolon bodies in this class, a
        // leading 2 appears only in methods whose names contain Order.
        String requestBody =
            "2;BRV_1.0;203291;A" + System.currentTimeMillis() + "\n"
        + "1;" + ean + ";1;20071026\n";
        
        httpUtils.setBody(requestBody);

        // Request absetzen
        String response = null;
        try {
            response = httpUtils.sendRequest(path);
            // No Hex print here, and the response follows its label on the same line, unlike the
            // inquiry companion.
            System.err.println("Response: " + response);
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
        System.err.println("");
    }

    /*
     * Aufruf des ERPServlet inkl. Authentifizierung 
     */
    public void testMichelinIwag () {

        // URL des Servlets
        String path = "http://partner-a.example/partnerservice/ERPServlet";

        // HTTPUtils initialisieren
        HTTPUtils httpUtils = new HTTPUtils();

        // Authentifizierung einstellen
        httpUtils.setAuthUser("AB00003");
        // Same servlet path as the two earlier authenticated methods but a different host, with
        // its own user, header number and item line. This item's count is 1.
        httpUtils.setAuthPassword("PASSWORD_PLACEHOLDER");
        httpUtils.setTimeout(10000);

        // POST-Parameter für das Test-Servlet einstellen
        String requestBody =
                    "1;BRV_1.0;6050270;A" + System.currentTimeMillis() + "\n"
                + "1;3528701372426;1;20050402\n";
        
        // Unlike the earlier methods on this path, the label here ends with a line break, so the
        // body starts on its own line.
        System.err.println("requestBody :\n" + requestBody);
        httpUtils.setBody(requestBody);

        // Request absetzen
        String response = null;
        try {
            response = httpUtils.sendRequest(path);
            System.err.println("Response: " + response);
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    public void testPRMInquiry () {

        // URL des Servlets
        String path = "http://apphost.example/roiwebui/ServletBRV_1_0?Supp=prm";

        // HTTPUtils initialisieren
        HTTPUtils httpUtils = new HTTPUtils();
        httpUtils.setTimeout(1000000);
        // POST-Parameter für das Test-Servlet einstellen
        String ean = "3188642347220";
        // The header number, ean, count and trailing field are identical to those in the
        // simulation methods and the PRM order below. Only the leading digit and the target change
        // between them.
        String requestBody =
            "1;BRV_1.0;1111;A" + System.currentTimeMillis() + "\n"
        + "1;" + ean + ";4;20040506\n";
        httpUtils.setBody(requestBody);

        // Request absetzen
        String response = null;
        try {
            response = httpUtils.sendRequest(path);
            System.err.println("Response: " + response);
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Sends the same body as the PRM inquiry over HTTPS to a servlet chosen by a different Supp
     * value, so the two answers can be compared for one input.
     */
    public void testSimulationInquiry () {

        // URL des Servlets
        String path = "https://203.0.113.10/roiwebui/ServletBRV_1_0?Supp=simulant";

        // HTTPUtils initialisieren
        HTTPUtils httpUtils = new HTTPUtils();
        httpUtils.setTimeout(1000000);
        // POST-Parameter für das Test-Servlet einstellen
        String ean = "3188642347220";
        String requestBody =
            "1;BRV_1.0;1111;A" + System.currentTimeMillis() + "\n"
        + "1;" + ean + ";4;20040506\n";
        
        // As in most servlet methods, nothing is printed before sending, so only the reply appears
        // on standard error.
        httpUtils.setBody(requestBody);

        // Request absetzen
        String response = null;
        try {
            response = httpUtils.sendRequest(path);
            System.err.println("Response: " + response);
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    // XML-RPC-Test
    public void testCokis () {

        // URL des Servlets
        String path = "http://partner-c-test.example/xmlrpc/XML";

        // HTTPUtils initialisieren
        HTTPUtils httpUtils = new HTTPUtils();
        // No credentials are set on the instance. Any sign-on data travels inside the XML body
        // built below.
        httpUtils.setTimeout(1000000);
        // POST-Parameter für das Test-Servlet einstellen
        String requestBody = "";
        // The body is an XML-RPC methodCall built one line at a time. Its single param is a struct
        // with two members: signon, holding two string fields, and request, holding a double and
        // an int.
        requestBody += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
        requestBody += "<methodCall>\n";
        requestBody += "  <methodName>XML.getAnfrageDaten</methodName>\n";
        requestBody += "  <params>\n";
        requestBody += "    <param>\n";
        requestBody += "      <value>\n";
        requestBody += "        <struct>\n";
        requestBody += "          <member>\n";
        requestBody += "            <name>signon</name>\n";
        requestBody += "            <value>\n";
        requestBody += "              <struct>\n";
        requestBody += "                <member>\n";
        requestBody += "                  <name>username</name>\n";
        requestBody += "                  <value><string>xmlrpc-user</string></value>\n";
        requestBody += "                </member>\n";
        requestBody += "                <member>\n";
        requestBody += "                  <name>passwort</name>\n";
        requestBody += "                  <value><string>PASSWORD_PLACEHOLDER</string></value>\n";
        requestBody += "                </member>\n";
        requestBody += "              </struct>\n";
        requestBody += "            </value>\n";
        requestBody += "          </member>\n";
        requestBody += "          <member>\n";
        requestBody += "            <name>request</name>\n";
        requestBody += "            <value>\n";
        requestBody += "              <struct>\n";
        requestBody += "                <member>\n";
        requestBody += "                  <name>version</name>\n";
        // The double and int elements are XML-RPC type tags that tell the receiver how to parse
        // each number. Replacing them with string would change the type the receiver sees.
        requestBody += "                  <value><double>0.9</double></value>\n";
        requestBody += "                </member>\n";
        requestBody += "                <member>\n";
        requestBody += "                  <name>id</name>\n";
        requestBody += "                  <value><int>4711</int></value>\n";
        requestBody += "                </member>\n";
        requestBody += "              </struct>\n";
        requestBody += "            </value>\n";
        requestBody += "          </member>\n";
        requestBody += "        </struct>\n";
        requestBody += "      </value>\n";
        requestBody += "    </param>\n";
        requestBody += "  </params>\n";
        requestBody += "</methodCall>\n";
        
        // Sent through sendRequest like the semicolon bodies, without the header table that the
        // later XML methods pass to sendPostRequest.
        httpUtils.setBody(requestBody);

        // Request absetzen
        String response = null;
        try {
            response = httpUtils.sendRequest(path);
            System.err.println("Response: " + response);
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    public void testSimulationOrder () {

        // URL des Servlets
        String path = "https://203.0.113.10/roiwebui/ServletBRV_1_0?Supp=simulant";

        // HTTPUtils initialisieren
        HTTPUtils httpUtils = new HTTPUtils();
        httpUtils.setTimeout(1000000);
        // POST-Parameter für das Test-Servlet einstellen
        String ean = "3188642347220";
        // Identical to the simulation inquiry body except that the header starts with 2.
        String requestBody =
            "2;BRV_1.0;1111;A" + System.currentTimeMillis() + "\n"
        + "1;" + ean + ";4;20040506\n";
        
        httpUtils.setBody(requestBody);

        // Request absetzen
        String response = null;
        try {
            response = httpUtils.sendRequest(path);
            System.err.println("Response: " + response);
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    public void testIWAGInquiry () {

        // URL des Servlets
        String path = "http://203.0.113.11/roiwebui/ServletBRV_1_0?Supp=iwag";

        // HTTPUtils initialisieren
        HTTPUtils httpUtils = new HTTPUtils();
        httpUtils.setTimeout(1000000);
        // POST-Parameter für das Test-Servlet einstellen
        String ean = "3188642347220";
        // Combines the header number of the Supp=vrede methods with the ean, count and trailing
        // field of the PRM and simulation methods, sent under Supp=iwag.
        String requestBody =
            "1;BRV_1.0;20436;A" + System.currentTimeMillis() + "\n"
        + "1;" + ean + ";4;20040506\n";
        
        httpUtils.setBody(requestBody);

        // Request absetzen
        String response = null;
        try {
            response = httpUtils.sendRequest(path);
            System.err.println("Response: " + response);
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    public void testPRMOrder () {

        // URL des Servlets
        String path = "http://apphost.example/roiwebui/ServletBRV_1_0?Supp=prm";

        // HTTPUtils initialisieren
        HTTPUtils httpUtils = new HTTPUtils();
        httpUtils.setTimeout(1000000);
        // POST-Parameter für das Test-Servlet einstellen
        String ean = "3188642347220";
        // Order counterpart of the PRM inquiry: same host, Supp value and item line, with a
        // leading 2.
        String requestBody =
            "2;BRV_1.0;1111;A" + System.currentTimeMillis() + "\n"
        + "1;" + ean + ";4;20040506\n";
        
        httpUtils.setBody(requestBody);

        // Request absetzen
        String response = null;
        try {
            response = httpUtils.sendRequest(path);
            System.err.println("Response: " + response);
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    public void testBridgestoneServlet() {

        // URL des Servlets
        String path = "http://apphost.example/roiwebui/ServletBRV_1_0?Supp=bstest";

        // HTTPUtils initialisieren
        HTTPUtils httpUtils = new HTTPUtils();
        // This Supp value is used by no other method on this host, and its item line uses count 2,
        // like the other method with that count.
        httpUtils.setTimeout(1000000);
        // POST-Parameter für das Test-Servlet einstellen
        String requestBody =
            "1;BRV_1.0;1111;A" + System.currentTimeMillis() + "\n"
        + "1;3286347733819;2;20050215\n";
        
        httpUtils.setBody(requestBody);

        // Request absetzen
        String response = null;
        try {
            response = httpUtils.sendRequest(path);
            System.err.println("Response: " + response);
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Targets a different servlet on the host the PRM methods use, with an explicit port 80 and no
     * query parameter. Here the endpoint is selected by the servlet path alone.
     */
    public void testLisaAdhoc() {

        // URL des Servlets
        String path = "http://apphost.example:80/roiwebui/AdhocEDIServletBRV_1_0";

        // HTTPUtils initialisieren
        HTTPUtils httpUtils = new HTTPUtils();
        // A short 10000 timeout, although the PRM methods call this same host with 1000000.
        httpUtils.setTimeout(10000);
        // POST-Parameter für das Test-Servlet einstellen
        String requestBody =
                    "1;BRV_1.0;1111;A" + System.currentTimeMillis() + "\n"
                + "1;3528701372426;4;20040506\n";
        
        httpUtils.setBody(requestBody);

        // Request absetzen
        String response = null;
        try {
            response = httpUtils.sendRequest(path);
            System.err.println("Response: " + response);
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    public void testCallistra() {

        // URL des Servlets
        String path = "http://demo.example/admin/index.php";

        // HTTPUtils initialisieren
        HTTPUtils httpUtils = new HTTPUtils();
        // Credentials but no setBody call, so the request carries the credentials and whatever
        // else HTTPUtils sends by default.
        httpUtils.setAuthUser("admin");
        httpUtils.setAuthPassword("PASSWORD_PLACEHOLDER");
        httpUtils.setTimeout(10000);

        // Request absetzen
        String response = null;
        try {
            response = httpUtils.sendRequest(path);
            System.err.println("Response: " + response);
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    public void testGoodyearTosXml() {

        // URL des Servlets
        String path = "https://partner-d-xml.example:443/tosxml/GERMANY_GY";

        // HTTPUtils initialisieren
        HTTPUtils httpUtils = new HTTPUtils();
        httpUtils.setAuthUser("edi-user");
        httpUtils.setAuthPassword("PASSWORD_PLACEHOLDER");
        // 60000 here, the same value set by the HTTPS and partner XML methods that follow.
        httpUtils.setTimeout(60000);
        // POST-Parameter für das Test-Servlet einstellen

        // alternativer Request, wird nicht gesendet
        String requestBody1 = 
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + 
            "<inquiry_A2>\n" + 
            "  <BuyerParty>\n" + 
            "    <PartyID>106861</PartyID>\n" + 
            "    <AgencyCode>91</AgencyCode>\n" + 
            "  </BuyerParty>\n" + 
            "  <OrderLine>\n" + 
            "    <LineID>10</LineID>\n" + 
            "    <OrderedArticle>\n" + 
            "      <ArticleIdentification>\n" + 
            "        <EANUCCArticleID>3398912585973</EANUCCArticleID>\n" + 
            "      </ArticleIdentification>\n" + 
            "      <RequestedDeliveryDate>2007-02-02</RequestedDeliveryDate>\n" + 
            "      <RequestedQuantity>\n" + 
            "        <QuantityValue>1</QuantityValue>\n" + 
            "      </RequestedQuantity>\n" + 
            "    </OrderedArticle>\n" + 
            "  </OrderLine>\n" + 
            "</inquiry_A2>\n";

        // Names its DTD in the DOCTYPE and carries two OrderLine elements, told apart by LineID 10
        // and 20. Each line holds one article identifier and one quantity.
        String requestBody = 
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + 
            "<!DOCTYPE inquiry_A2 SYSTEM \"inquiry_A2.dtd\">\n" + 
            "<inquiry_A2>\n" + 
            "<DocumentID>a2-test</DocumentID>\n" + 
            "<TransportPriority/>\n" + 
            "<BuyerParty>\n" + 
            "<PartyID>106861</PartyID>\n" + 
            "<AgencyCode>91</AgencyCode>\n" + 
            "</BuyerParty>\n" + 
            "<OrderLine>\n" + 
            "<LineID>10</LineID>\n" + 
            "<OrderedArticle>\n" + 
            "<ArticleIdentification>\n" + 
            "<EANUCCArticleID>5452000908339</EANUCCArticleID>\n" + 
            "</ArticleIdentification>\n" + 
            "<RequestedQuantity>\n" + 
            "<QuantityValue>50</QuantityValue>\n" + 
            "</RequestedQuantity>\n" + 
            "</OrderedArticle>\n" + 
            "</OrderLine>\n" + 
            "<OrderLine>\n" + 
            "<LineID>20</LineID>\n" + 
            "<OrderedArticle>\n" + 
            "<ArticleIdentification>\n" + 
            "<EANUCCArticleID>3398915803463</EANUCCArticleID>\n" + 
            "</ArticleIdentification>\n" + 
            "<RequestedQuantity>\n" + 
            "<QuantityValue>1</QuantityValue>\n" + 
            "</RequestedQuantity>\n" + 
            "</OrderedArticle>\n" + 
            "</OrderLine>\n" + 
            "</inquiry_A2>\n";

        // Only this second document is passed to setBody.
        httpUtils.setBody(requestBody);

        // Printed after setBody but before sending, so the log shows the body even when the send
        // throws.
        System.err.println("Body:\n" + requestBody);
        
        // Request absetzen
        String response = null;
        try {
            response = httpUtils.sendRequest(path);
            System.err.println("\n\nResponse:\n" + response);
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }
    
    public void testInquiryGoodyear11Lisa () {

        // URL des Servlets
        String path = "http://203.0.113.10/roiwebui/ServletBRV_1_0?Supp=11tgoody";

        // HTTPUtils initialisieren
        HTTPUtils httpUtils = new HTTPUtils();
        httpUtils.setTimeout(1000000);
        // POST-Parameter für das Test-Servlet einstellen
        String ean = "3398912585973";
        String requestBody =
            "1;BRV_1.0;1111;A" + System.currentTimeMillis() + "\n"
        + "1;" + ean + ";4;20061115\n";
        System.err.println("Request : \n" + requestBody + "\n\n");
        
        httpUtils.setBody(requestBody);

        // Request absetzen
        String response = null;
        try {
            response = httpUtils.sendRequest(path);
            System.err.println("Response: \n" + response);
            StringUtils su = new StringUtils();
            System.err.println("Hex: " + su.toHexString(response.getBytes()));
            
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }

    }
    public void testFuldaRequestXML() {

        // URL des Servlets
        String path = "https://partner-d.example/servlet/GERMANY_FU";

        // HTTPUtils initialisieren
        HTTPUtils httpUtils = new HTTPUtils();
        
        // The same user is set by the other XML method on this HTTPS host, which sends a document
        // of the same inquiry_1_1 type.
        httpUtils.setAuthUser("edi-user");
        httpUtils.setAuthPassword("PASSWORD_PLACEHOLDER");

        
        httpUtils.setTimeout(60000);
        // POST-Parameter für das Test-Servlet einstellen

        String requestBody = 
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + 
            "<!DOCTYPE inquiry_1_1 SYSTEM \"inquiry_1_1.dtd\">\n" + 
            "<inquiry_1_1>\n" + 
            "  <header>\n" + 
            "    <customer-number>105371</customer-number>\n" + 
            "    <reference-number>S6812</reference-number>\n" + 
            "  </header>\n" + 
            "  <items>\n" + 
            "    <item>\n" + 
            "      <item-number>1</item-number>\n" + 
            "      <ean>5452000333032</ean>\n" + 
            "      <order-quantity>3</order-quantity>\n" + 
            "      <requested-date>20041002</requested-date>\n" + 
            "    </item>\n" + 
            "  </items>\n" + 
            "</inquiry_1_1>\n";
        
        // In the inquiry_1_1 layout, a header with customer and reference numbers comes before
        // items. The reference here is fixed text, so repeated runs send identical bodies.
        httpUtils.setBody(requestBody);

        System.err.println("Body:\n" + requestBody);
        

        // Request absetzen
        String response = null;
        try {
            response = httpUtils.sendRequest(path);
            System.err.println("\n\nResponse:\n" + response);
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Same structure as the previous body on the same host, differing in servlet, customer-number,
     * reference, ean, quantity and requested-date.
     */
    public void testGoodyearRequestXML() {

        // URL des Servlets
        String path = "https://partner-d.example/servlet/GERMANY_GY";

        // HTTPUtils initialisieren
        HTTPUtils httpUtils = new HTTPUtils();
        
        httpUtils.setAuthUser("edi-user");
        httpUtils.setAuthPassword("PASSWORD_PLACEHOLDER");

        
        httpUtils.setTimeout(60000);
        // POST-Parameter für das Test-Servlet einstellen
        String requestBody = 
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + 
            "<!DOCTYPE inquiry_1_1 SYSTEM \"inquiry_1_1.dtd\">\n" + 
            "<inquiry_1_1>\n" + 
            "  <header>\n" + 
            "    <customer-number>104827</customer-number>\n" + 
            "    <reference-number>A6812</reference-number>\n" + 
            "  </header>\n" + 
            "  <items>\n" + 
            "    <item>\n" + 
            "      <item-number>1</item-number>\n" + 
            "      <ean>3398915303925</ean>\n" + 
            "      <order-quantity>2</order-quantity>\n" + 
            "      <requested-date>20061130</requested-date>\n" + 
            "    </item>\n" + 
            "  </items>\n" + 
            "</inquiry_1_1>\n";

        httpUtils.setBody(requestBody);
        
        System.err.println("Body:\n" + requestBody);
        

        // Request absetzen
        String response = null;
        try {
            response = httpUtils.sendRequest(path);
            System.err.println("\n\nResponse:\n" + response);
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    public void testBridgestoneOrderXML() {

        // URL des Servlets
        String path = "http://partner-e-test.example/invoke/ADHOCTEST/ADHOCHTTPTEST";

        // HTTPUtils initialisieren
        HTTPUtils httpUtils = new HTTPUtils();
        
        httpUtils.setAuthUser("edi-test");
        httpUtils.setAuthPassword("PASSWORD_PLACEHOLDER");

        httpUtils.setTimeout(60000);
        // POST-Parameter für das Test-Servlet einstellen

        String requestBody =
        	"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
        	"<!DOCTYPE order_1_1 SYSTEM \"order_1_1.dtd\">\n" +
        	"<order_1_1>\n" +
        	"  <header>\n" +
        	"    <customer-number>0000125978</customer-number>\n" +
            "    <reference-number>A" + System.currentTimeMillis() + "</reference-number>\n" +
        	"  </header>\n" +
        	"  <items>\n" +
        	"    <item>\n" +
        	"      <item-number>1</item-number>\n" +
        	"      <ean>3286347645310</ean>\n" +
        	"      <order-quantity>1</order-quantity>\n" +
        	"      <requested-date>20041115</requested-date>\n" +
        	"    </item>\n" +
        	"  </items>\n" +
        	"</order_1_1>\n";

        // The root is order_1_1 instead of inquiry_1_1, and the reference-number is A plus the
        // clock reading, so this body changes on every run, unlike the fixed references nearby.
        httpUtils.setBody(requestBody);
        
        System.err.println("Body:\n" + requestBody);

        // Request absetzen
        try {

            // The Hashtable maps header names to values. It is passed to sendPostRequest together
            // with the path, while the body is not passed here and was set earlier through
            // setBody.
            Hashtable params = new Hashtable();
            params.put("Content-Type", "Text/xml");
            // sendPostRequest returns an InputStream instead of a String, so the response must be
            // turned into text before it can be printed.
            InputStream is = httpUtils.sendPostRequest(path, params);

            StringUtils su = new StringUtils();
            // The stream is read through inside the println argument, so nothing is printed until
            // streamToString has produced the whole text.
            System.err.println("\n\nResponse:\n" + su.streamToString(is));
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }
    
    public void testBridgestoneRequestXML() {

        // URL des Servlets
        String path = "http://partner-e-test.example/invoke/ADHOCTEST/ADHOCHTTPTEST";

        // HTTPUtils initialisieren
        HTTPUtils httpUtils = new HTTPUtils();
        
        httpUtils.setAuthUser("edi-test");
        httpUtils.setAuthPassword("PASSWORD_PLACEHOLDER");

        httpUtils.setTimeout(60000);
        // POST-Parameter für das Test-Servlet einstellen

        String bn = "\n";

        // Each element is appended with the separator held in bn, so changing bn alters every line
        // ending of this body in one place.
        String requestBody = "";
        requestBody += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + bn;
        requestBody += "<!DOCTYPE inquiry_1_1 SYSTEM \"inquiry_1_1.dtd\">" + bn;
        requestBody += "<inquiry_1_1>" + bn;
        requestBody += "<header>" + bn;
        requestBody += "<customer-number>0000125978</customer-number>" + bn;
        requestBody += "<reference-number>Testprm01</reference-number>" + bn;
        requestBody += "</header>" + bn;
        requestBody += "<items>" + bn;
        requestBody += "<item>" + bn;
        requestBody += "<item-number>1</item-number>" + bn;
        requestBody += "<ean>5452000333032</ean>" + bn;
        requestBody += "<order-quantity>3</order-quantity>" + bn;
        requestBody += "<requested-date>20041002</requested-date>" + bn;
        requestBody += "</item>" + bn;
        requestBody += "</items>" + bn;
        requestBody += "</inquiry_1_1>" + bn;

        httpUtils.setBody(requestBody);
        
        System.err.println("Body:\n" + requestBody);

        // Request absetzen
        try {

            Hashtable params = new Hashtable();
            params.put("Content-Type", "Text/xml");
            // Same header table and POST call as the order method above; only the document type
            // and its content differ.
            InputStream is = httpUtils.sendPostRequest(path, params);

            StringUtils su = new StringUtils();
            System.err.println("\n\nResponse:\n" + su.streamToString(is));
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }
    
    public void testBridgestoneRequestXMLLive_seyfert () {

        // URL des Servlets
        String path = "http://partner-e.example/invoke/ADHOC/ADHOC_VB";

        // HTTPUtils initialisieren
        HTTPUtils httpUtils = new HTTPUtils();

        // Differs from the next method only in the auth user and the customer-number. Endpoint,
        // reference, item, quantity and requested-date are the same.
        httpUtils.setAuthUser("edi-user-b");
        httpUtils.setAuthPassword("PASSWORD_PLACEHOLDER");

        httpUtils.setTimeout(60000);
        // POST-Parameter für das Test-Servlet einstellen

        String bn = "\n";

        String requestBody = "";
        requestBody += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + bn;
        requestBody += "<!DOCTYPE inquiry_1_1 SYSTEM \"inquiry_1_1.dtd\">" + bn;
        requestBody += "<inquiry_1_1>" + bn;
        requestBody += "<header>" + bn;
        // The customer-number in the body is written independently of the auth user above, so
        // switching accounts means editing both values.
        requestBody += "<customer-number>113321</customer-number>" + bn;
        requestBody += "<reference-number>XTest01</reference-number>" + bn;
        requestBody += "</header>" + bn;
        requestBody += "<items>" + bn;
        requestBody += "<item>" + bn;
        requestBody += "<item-number>1</item-number>" + bn;
        requestBody += "<ean>3286347645310</ean>" + bn;
        requestBody += "<order-quantity>3</order-quantity>" + bn;
        requestBody += "<requested-date>20050223</requested-date>" + bn;
        requestBody += "</item>" + bn;
        requestBody += "</items>" + bn;
        requestBody += "</inquiry_1_1>" + bn;

        httpUtils.setBody(requestBody);
        
        System.err.println("Body:\n" + requestBody);

        // Request absetzen
        try {

            Hashtable params = new Hashtable();
            params.put("Content-Type", "Text/xml");
            InputStream is = httpUtils.sendPostRequest(path, params);

            StringUtils su = new StringUtils();
            System.err.println("\n\nResponse:\n" + su.streamToString(is));
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }
    
    public void testBridgestoneRequestXMLLive_gablenz () {

        // URL des Servlets
        String path = "http://partner-e.example/invoke/ADHOC/ADHOC_VB";

        // HTTPUtils initialisieren
        HTTPUtils httpUtils = new HTTPUtils();
        
        // Paired with the previous method and sending the same body apart from the
        // customer-number, so differences between the two answers come from the account used.
        httpUtils.setAuthUser("edi-user-c");
        httpUtils.setAuthPassword("PASSWORD_PLACEHOLDER");

        httpUtils.setTimeout(60000);
        // POST-Parameter für das Test-Servlet einstellen

        String bn = "\n";

        String requestBody = "";
        requestBody += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + bn;
        requestBody += "<!DOCTYPE inquiry_1_1 SYSTEM \"inquiry_1_1.dtd\">" + bn;
        requestBody += "<inquiry_1_1>" + bn;
        requestBody += "<header>" + bn;
        requestBody += "<customer-number>205234</customer-number>" + bn;
        requestBody += "<reference-number>XTest01</reference-number>" + bn;
        requestBody += "</header>" + bn;
        requestBody += "<items>" + bn;
        requestBody += "<item>" + bn;
        requestBody += "<item-number>1</item-number>" + bn;
        requestBody += "<ean>3286347645310</ean>" + bn;
        requestBody += "<order-quantity>3</order-quantity>" + bn;
        requestBody += "<requested-date>20050223</requested-date>" + bn;
        requestBody += "</item>" + bn;
        requestBody += "</items>" + bn;
        requestBody += "</inquiry_1_1>" + bn;

        httpUtils.setBody(requestBody);
        
        System.err.println("Body:\n" + requestBody);

        // Request absetzen
        try {

            Hashtable params = new Hashtable();
            params.put("Content-Type", "Text/xml");
            InputStream is = httpUtils.sendPostRequest(path, params);

            StringUtils su = new StringUtils();
            System.err.println("\n\nResponse:\n" + su.streamToString(is));
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }
    
    public void testBridgestoneRequestXML20050124 () {

        // URL des Servlets
        String path = "http://partner-e-test.example/invoke/ADHOC/ADHOC_VB";

        // HTTPUtils initialisieren
        HTTPUtils httpUtils = new HTTPUtils();
        
        httpUtils.setAuthUser("edi-test-b");
        httpUtils.setAuthPassword("PASSWORD_PLACEHOLDER");
        // Uses the same servlet path as the two preceding methods, on the host the first XML POST
        // methods use.
        httpUtils.setTimeout(60000);

        // POST-Parameter für das Test-Servlet einstellen

        String bn = "\n";

        String requestBody = "";
        requestBody += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + bn;
        requestBody += "<!DOCTYPE inquiry_1_1 SYSTEM \"inquiry_1_1.dtd\">" + bn;
        requestBody += "<inquiry_1_1>" + bn;
        // Unlike its unindented siblings, this body indents elements in two-space steps. The
        // whitespace is part of the string handed to setBody.
        requestBody += "  <header>" + bn;
        requestBody += "    <customer-number>113321</customer-number>" + bn;
        requestBody += "    <reference-number>S131</reference-number>" + bn;
        requestBody += "  </header>" + bn;
        requestBody += "  <items>" + bn;
        requestBody += "    <item>" + bn;
        requestBody += "      <item-number>1</item-number>" + bn;
        requestBody += "      <ean>3286347641718</ean>" + bn;
        requestBody += "      <order-quantity>2</order-quantity>" + bn;
        requestBody += "      <requested-date>20050125</requested-date>" + bn;
        requestBody += "    </item>" + bn;
        requestBody += "  </items>" + bn;
        requestBody += "</inquiry_1_1>" + bn;

        httpUtils.setBody(requestBody);
        
        System.err.println("Body:\n" + requestBody);

        // Request absetzen
        try {

            Hashtable params = new Hashtable();
            params.put("Content-Type", "Text/xml");
            InputStream is = httpUtils.sendPostRequest(path, params);

            StringUtils su = new StringUtils();
            System.err.println("\n\nResponse:\n" + su.streamToString(is));
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }
    
    public void testGoodyearRequestXML_CH_LIVE() {

        // URL des Servlets
        String path = "https://partner-d.example/servlet/SWITZERLAND";

        // The auth user set below has the same value as the customer-number in the body. The
        // request then goes through sendRequest without a header table.
        HTTPUtils httpUtils = new HTTPUtils();
        
        httpUtils.setAuthUser("100003");
        httpUtils.setAuthPassword("PASSWORD_PLACEHOLDER");
        
        httpUtils.setTimeout(60000);
        // POST-Parameter für das Test-Servlet einstellen
        String requestBody = 
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
            "<!DOCTYPE inquiry_1_1 SYSTEM \"inquiry_1_1.dtd\">\n" +
            "<inquiry_1_1>\n" +
            "  <header>\n" +
            "    <customer-number>100003</customer-number>\n" +
            "    <reference-number>A" + System.currentTimeMillis() + "</reference-number>\n" +
            "  </header>\n" +
            "  <items>\n" +
            "    <item>\n" +
            "      <item-number>1</item-number>\n" +
            "      <ean>5452000757326</ean>\n" +
            "      <order-quantity>1</order-quantity>\n" +
            "      <requested-date>20040915</requested-date>\n" +
            "    </item>\n" +
            "  </items>\n" +
            "</inquiry_1_1>\n";
        
        httpUtils.setBody(requestBody);
        System.err.println("Body:\n" + requestBody);
        
        // Request absetzen
        String response = null;
        try {
            response = httpUtils.sendRequest(path);
            System.err.println("\n\nResponse:\n" + response);
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }
    
    public void testGoodyearRequestXMLTest() {

        // URL des Servlets
        String path = "https://partner-f-test.example/servlet/GERMANY_GY";

        // Targets a separate host. The customer-number, ean and requested-date here are reused by
        // the order and semicolon methods that follow, each with its own clock reference.
        HTTPUtils httpUtils = new HTTPUtils();
        
        httpUtils.setAuthUser("edi-user");
        httpUtils.setAuthPassword("PASSWORD_PLACEHOLDER");
        
        httpUtils.setTimeout(60000);
        // POST-Parameter für das Test-Servlet einstellen
        String requestBody = 
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
            "<!DOCTYPE inquiry_1_1 SYSTEM \"inquiry_1_1.dtd\">\n" +
            "<inquiry_1_1>\n" +
            "  <header>\n" +
            "    <customer-number>157202</customer-number>\n" +
            "    <reference-number>A" + System.currentTimeMillis() + "</reference-number>\n" +
            "  </header>\n" +
            "  <items>\n" +
            "    <item>\n" +
            "      <item-number>1</item-number>\n" +
            "      <ean>3398915738895</ean>\n" +
            "      <order-quantity>1</order-quantity>\n" +
            "      <requested-date>20040915</requested-date>\n" +
            "    </item>\n" +
            "  </items>\n" +
            "</inquiry_1_1>\n";
        
        httpUtils.setBody(requestBody);
        System.err.println("Body:\n" + requestBody);
        
        // Request absetzen
        String response = null;
        try {
            response = httpUtils.sendRequest(path);
            System.err.println("\n\nResponse:\n" + response);
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }
    
    public void testGoodyearOrderXML() {

        // URL des Servlets
        String path = "https://partner-f-test.example/servlet/GERMANY_GY";

        HTTPUtils httpUtils = new HTTPUtils();
        
        httpUtils.setAuthUser("edi-user");
        httpUtils.setAuthPassword("PASSWORD_PLACEHOLDER");
        
        httpUtils.setTimeout(60000);
        // POST-Parameter für das Test-Servlet einstellen
        String requestBody = 
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
            "<!DOCTYPE order_1_1 SYSTEM \"order_1_1.dtd\">\n" +
            "<order_1_1>\n" +
            "  <header>\n" +
            "    <customer-number>157202</customer-number>\n" +
            "    <reference-number>A" + System.currentTimeMillis() + "</reference-number>\n" +
            "  </header>\n" +
            "  <items>\n" +
            "    <item>\n" +
            "      <item-number>1</item-number>\n" +
            "      <ean>3398915738895</ean>\n" +
            "      <order-quantity>1</order-quantity>\n" +
            "      <requested-date>20040915</requested-date>\n" +
            "    </item>\n" +
            "  </items>\n" +
            "</order_1_1>\n";
        
        // Only the root element and DOCTYPE differ from the previous inquiry body, which turns the
        // same item into an order_1_1 document.
        httpUtils.setBody(requestBody);
        System.err.println("Body:\n" + requestBody);
        
        // Request absetzen
        String response = null;
        try {
            response = httpUtils.sendRequest(path);
            System.err.println("\n\nResponse:\n" + response);
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }
    
    public void testGoodyearRequest() {

        // URL des Servlets
        String path = "https://partner-f-test.example/servlet/GERMANY_GY";

        HTTPUtils httpUtils = new HTTPUtils();
        
        httpUtils.setAuthUser("edi-user");
        httpUtils.setAuthPassword("PASSWORD_PLACEHOLDER");
        
        httpUtils.setTimeout(60000);
        // POST-Parameter für das Test-Servlet einstellen
        String requestBody = 
            "1;BRV_1.0_DE;157202;A" + System.currentTimeMillis() + "\r\n" +
                        "1;3398915738895;4;20040915\r\n";
        // This semicolon body ends each line with \r\n and uses BRV_1.0_DE in its header, while
        // the other semicolon bodies end lines with \n and carry no such suffix.
        httpUtils.setBody(requestBody);
        System.err.println("Body:\n" + requestBody);
        
        // Request absetzen
        String response = null;
        try {
            response = httpUtils.sendRequest(path);
            System.err.println("Response:\n" + response);
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }
    
    public void testContiRequest() {

        // URL des Servlets
        String path = "https://partner-g-qa.example:6803/servlet/EDM.EDIServlet";

        HTTPUtils httpUtils = new HTTPUtils();
        // The user value reappears as the header's third field, and the version token in the
        // header is BRV_2.0 rather than BRV_1.0.
        httpUtils.setAuthUser("00000001.01");
        httpUtils.setAuthPassword("PASSWORD_PLACEHOLDER");
        
        httpUtils.setTimeout(60000);
        // POST-Parameter für das Test-Servlet einstellen
        String requestBody =
            "1;BRV_2.0;00000001.01;A" + System.currentTimeMillis() + "\n" +
            "1;4019238138016;4;20040506\n";

        httpUtils.setBody(requestBody);
        
        // Request absetzen
        String response = null;
        try {
            response = httpUtils.sendRequest(path);
            System.err.println("Response: " + response);
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    public void testPirelliRequest() {

        // URL des Servlets
        String path = "http://partner-h.example:8003/?id=148";

        // The endpoint is chosen by an id query parameter on a non-default port. Like the method
        // above, the header uses the BRV_2.0 token.
        HTTPUtils httpUtils = new HTTPUtils();

        httpUtils.setAuthUser("edi-user-d");
        httpUtils.setAuthPassword("PASSWORD_PLACEHOLDER");
        
        httpUtils.setTimeout(60000);
        // POST-Parameter für das Test-Servlet einstellen
        String requestBody =
            "1;BRV_2.0;0002017447;A" + System.currentTimeMillis() + "\n" +
            "1;8714692071942;4;20040506\n";

        httpUtils.setBody(requestBody);
        
        // Request absetzen
        String response = null;
        try {
            response = httpUtils.sendRequest(path);
            System.err.println("Response: " + response);
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    public void testContiOrder() {

        // URL des Servlets
        String path = "https://partner-g-qa.example:6803/servlet/EDM.EDIServlet";

        HTTPUtils httpUtils = new HTTPUtils();
        httpUtils.setAuthUser("00000001.01");
        httpUtils.setAuthPassword("PASSWORD_PLACEHOLDER");
        
        // 180000 is three times the 60000 used for the inquiry to the same servlet, and it is the
        // longest timeout set on any authenticated request in this class.
        httpUtils.setTimeout(180000);
        // POST-Parameter für das Test-Servlet einstellen
        String requestBody =
            "2;BRV_2.0;00000001.01;A" + System.currentTimeMillis() + "\n" +
            "1;4019238138016;4;20040506\n";

        // Identical to the inquiry body for this servlet except for the leading 2.
        httpUtils.setBody(requestBody);
        
        // Request absetzen
        String response = null;
        try {
            response = httpUtils.sendRequest(path);
            System.err.println("Response: " + response);
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    public void testContiLiveSystemRequest() {

        // URL des Servlets
        String path = "https://partner-g.example/servlet/EDM.EDIServlet";

        HTTPUtils httpUtils = new HTTPUtils();
        
        httpUtils.setAuthUser("00000002");
        httpUtils.setAuthPassword("PASSWORD_PLACEHOLDER");
        
        // 20000 lies between the 10000 and 60000 used elsewhere. The header here uses BRV_1.0 with
        // a user value that lacks the suffix of the two methods above.
        httpUtils.setTimeout(20000);
        
        // POST-Parameter für das Test-Servlet einstellen
        String requestBody =
            "1;BRV_1.0;00000002;A" + System.currentTimeMillis() + "\n" +
            "1;4019238138016;4;20040506\n";

        httpUtils.setBody(requestBody);
        
        // Request absetzen
        String response = null;
        try {
            response = httpUtils.sendRequest(path);
            System.err.println("Response: " + response);
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Runs the inquiry and then the order against the host from partner.host. Each method catches
     * its own exceptions, so the order call still runs when the inquiry fails.
     */
    public static void main(String[] args) {
        HTTPSTest httpsTest = new HTTPSTest();
        httpsTest.testPRMInquiryValdatorTestSystem();
        httpsTest.testPRMOrderValdatorTestSystem();
    }
}
