/*
 * Sends HTTP GET and POST requests through Apache Commons HttpClient, reusing clients from a
 * static pool keyed by protocol, host and port. Each request method follows the same path. It
 * registers HTTPS if needed, takes a client with acquireConnection, builds the method with
 * headers, a fresh state and optional preemptive credentials, and executes it. It then copies
 * status and headers into this instance through buildResponse and lets checkErrors turn a 501 into
 * a failure. Failures are retried up to MAX_RETRY_COUNT times and the last exception is rethrown;
 * methods returning a String release the client themselves, while methods returning a stream hand
 * client, address and this instance to a ResponseStreamWrapper.
 */
package valdator.commons.http;

import valdator.commons.cache.GenericCache;
import valdator.commons.string.StringUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;

/**
 * Utility zum Absenden von HTTP-Requests
 */
public class HTTPUtils
{

    /**
     * String body used only by sendRequest and sendPostRequest; while it is null no request body
     * is set there, and setBody must be called before the request it should affect.
     */
    private String body = null;

    /**
     * Credentials are attached only when both authUser and authPassword are non-null; setting just
     * one of them sends no authentication at all.
     */
    private String authUser = null;

    private String authPassword = null;

    /**
     * Handed to acquireConnection by sendRequest, sendPostRequest and both sendGetRequest
     * variants; sendStream and sendGetStream pass 0 instead and ignore this field.
     */
    private int timeout = 0;

    /**
     * Adds the Connection and Keep-Alive headers in sendRequest, sendPostRequest and
     * sendGetRequest with headers; sendGetRequest(String) and the stream upload methods never add
     * them.
     */
    private boolean keepAlive = false;

    /**
     * Per instance, and set by the first regHttps call whatever that address was, so only the
     * first address this instance sends to decides whether the HTTPS handler gets registered.
     */
    private boolean httpsIsRegistered = false;

    /**
     * This and the following response fields are overwritten by every call that reaches
     * buildResponse and are shared by all calls on this instance, so they always describe the most
     * recent response only.
     */
    private int responseCode = 0;
    // Hash mit Response-Headers
    private Hashtable responseHeaders = null;
    // ConnectionPooling. Eine Hashtable mit allen aufrufen der URLs 
    // wird gehalten. Fuer diese URL ist ein Vector hinterlegt, der alle
    // offenen Connections enthaelt. Dies wird sowohl fuer normale Requests als auch fuer 
    // Streaming-Requests verwendet.
    // Aktive Connections sind NICHT im Pool.
    public static Hashtable connectionPooling = new Hashtable();

    // Maximale Anzahl der Versuche bei Fehlern
    private static final int MAX_RETRY_COUNT = 3;

    private String responseCharset = null;

    /**
     * Keeps every response header including repeated names, unlike responseHeaders, where a name
     * that occurs twice keeps only its last value.
     */
    private Header responseHeaderArray[] = null;

    private long responseContentLength = 0l;

    /**
     * Starts true; a caller can switch it off to fail on the first error, but checkErrors switches
     * it back on after a 501 and it then stays on for all later calls on this instance.
     */
    private boolean useRetries = true;

    /**
     * Incremented by each acquireConnection and decremented by each releaseConnection, both under
     * the pool lock, so it counts clients handed out and not yet released.
     */
    public static int connPoolingActive = 0;
    
    /**
     * Per instance while the pool itself is static; when false, releaseConnection drops the client
     * instead of pooling it, so no client released by this instance is reused.
     */
    private boolean useConnPooling = true;

    public HTTPUtils()
    {
    }
    
    /**
     * Registers the HTTPS handler ahead of the first request; errors are only printed, and because
     * regHttps marks this instance as done even for a non-HTTPS address, later requests on this
     * instance will not check again.
     */
    public void registerHttpsConnection(String address)
    {
        try
        {
            regHttps(address);
        }
        catch (Exception e)
        {
            e.printStackTrace(System.err);
        }
    }
    
    /**
     * ConnectionPooling-Verhalten liefern
     * @return
     */
    public boolean isUseConnPooling()
    {
        return useConnPooling;
    }

    /**
     * ConnectionPooling-Verhalten setzen
     * @param pb
     */
    public void setUseConnPooling(boolean pb)
    {
        useConnPooling = pb;
    }
    
    /**
     * Senden eines Request mit Response
     * 
     * @param address
     * @return Die Antwort des Servers
     * @throws Exception
     */
    public String sendRequest (String address) throws Exception
    {
        // With MAX_RETRY_COUNT 3 and retries on, three failures print 1/3, 2/3 and 3/3 and then
        // the third exception is thrown; with retries off the first failure breaks out at once.
        // The loop only ends without a return after a failure, so globalException is set when
        // thrown.
        int retry = 0;
        Exception globalException = null;
        
        while (retry < MAX_RETRY_COUNT)
        {
	        try
	        {
		        // Inside the outer try, so errors from regHttps, from acquiring the client or from
		        // parsing the URL count as a failed attempt and are retried as well.
		        regHttps (address);
		
		        HttpClient client = null;
		        ConnectionInfoBean cib = null;
		        try
		        {
		            client = acquireConnection (address, timeout);
		            // ConnectionInfoBean entries are keyed by the client's hashCode as a string,
		            // the same key acquireConnection registered the client under.
		            cib = ConnectionInfoBean.getConnection ("" + client.hashCode());
		            URL url = new URL (address);
		            String query = "";
		            String q = url.getQuery();
		            if (q != null && q.length() != 0)
		            {
		                query = "?" + url.getQuery();
		            }
		
		            CustomHttpPost httppost = new CustomHttpPost (url.getPath() + query);
		            cib.info = "Post to: " + url.getPath() + query;
		
		            httppost.setRequestHeader ("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.0; en-US; rv:1.6) Gecko/20040206 Firefox/0.8");
		
		            if (keepAlive)
		            {
		                httppost.setRequestHeader ("Connection", "Keep-Alive");
		                httppost.setRequestHeader ("Keep-Alive", "timeout=15, max=100");
		            }
		
		            // A fresh HttpState replaces whatever cookies and credentials a pooled client
		            // kept from its previous request.
		            HttpState initialState = new HttpState();
		            client.setState (initialState);
		
		            if (body != null)
		            {
		                // null darf hier nie uebergeben werden
		                httppost.setRequestBody (body);
		                httppost.setRequestContentLength (body.length());
		            }
		
		            if (authUser != null && authPassword != null)
		            {
		                // Preemptive authentication sends the credentials with the first request
		                // instead of waiting for a 401 challenge; the scope with port -1 and the
		                // ANY constants matches every host, port, realm and scheme.
		                client.getState().setAuthenticationPreemptive (true);
		                AuthScope authScope = new AuthScope (
		                        AuthScope.ANY_HOST,
		                        -1,
		                        AuthScope.ANY_REALM,
		                        AuthScope.ANY_SCHEME);
		                client.getState().setCredentials (
		                        authScope,
		                        new UsernamePasswordCredentials (authUser, authPassword));
		            }
		
		            cib.state = 2;
		            
		            client.executeMethod (httppost);
		
		            cib.state = 5;
		            
		            // The body is read completely while the client is still held, because the
		            // finally block below puts the client back in the pool where another thread
		            // can take it at once.
		            String sRet = httppost.getResponseBodyAsString();
		            
		               // buildResponse must run before checkErrors, which reads the status code
		               // stored here.
		               buildResponse (httppost);
		
		            // Only a 501 throws; other codes such as 404 or 500 return the body as a
		            // normal result, and the caller has to look at getResponseCode.
		            checkErrors (client);
		
		            cib.action = 1;
		            
		            return sRet;
		        }
		        catch (Exception ex)
		        {
		            if (cib != null)
		            {
		                cib.state = 3;
		            }
		            throw ex;
		        }
		        finally
		        {
		            // Die Connection wird nicht geschlossen, sondern zurueck in den Pool gelegt
		            if (client != null)
		            {
		                // Runs on success and on failure alike, so the client is pooled again even
		                // after checkErrors closed its connection on a 501.
		                releaseConnection (address, client);
		            }
		        }
	        }
	        catch (Exception e)
	        {
	            // Das letzte Fehlerobjekt
	            globalException = e;
	            // Naechster Versuch
	            retry++;
	            
	            // Wiederholung konfigurierbar
	            if (!this.isUseRetries())
	                break;
	            
	            System.err.println("Connection-Error, retrying: "+retry+"/"+MAX_RETRY_COUNT);
	        }
        }
        
        // Das letzte Fehlerobjekt werfen
        globalException.printStackTrace (System.err);
        throw globalException;
    }

    /**
     * Alle notwendigen Attribute der Response Eigenschaften
     * ueber die Responseabfragen fuellen und als Member
     * bei this merken.
     * @param httpPost
     * @throws Exception 
     */
    private void buildResponse (CustomHttpPost httpPost) throws Exception
    {
        // Header abfragen
        this.responseCharset = httpPost.getResponseCharSet();
        this.responseContentLength = httpPost.getResponseContentLength();
        this.responseHeaderArray = httpPost.getResponseHeaders();
        this.responseCode = httpPost.getStatusCode();
        this.responseHeaders = new Hashtable();

        Header[] headers = httpPost.getResponseHeaders();
        if (headers != null)
        {
            int len = headers.length;
            for (int i=0; i<len; i++)
            {
                String name = headers[i].getName();
                String value = headers[i].getValue();
                responseHeaders.put (name, value);
            }
        }
    }

    /**
     * Alle notwendigen Attribute der Response Eigenschaften
     * ueber die Responseabfragen fuellen und als Member
     * bei this merken.
     * @param httpGet
     * @throws Exception 
     */
    private void buildResponse (GetMethod httpGet) throws Exception
    {
        // Header abfragen
        this.responseCharset = httpGet.getResponseCharSet();
        this.responseContentLength = httpGet.getResponseContentLength();
        this.responseHeaderArray = httpGet.getResponseHeaders();
        this.responseCode = httpGet.getStatusCode();
        this.responseHeaders = new Hashtable();

        Header[] headers = httpGet.getResponseHeaders();
        if (headers != null)
        {
            int len = headers.length;
            for (int i=0; i<len; i++)
            {
                String name = headers[i].getName();
                String value = headers[i].getValue();
                responseHeaders.put (name, value);
            }
        }
    }
    
    
    /**
     * Senden eines Request mit Response als Stream.
     * 
     * @param address
     * @return Die Antwort des Servers als Stream
     * @throws Exception
     */
    public InputStream sendPostRequest (String address) throws Exception
    {
        // With null headers only the User-Agent and, if enabled, the keep-alive headers are sent.
        return sendPostRequest (address, null);
    }

    /**
     * Senden eines Request mit Response als Stream.
     * 
     * @param address
     * @param requestHeaders Die zu sendenen Header. Eine Hashtable mit Name-Value-Paaren
     * @return Die Antwort des Servers als Stream
     * @throws Exception
     */
    public InputStream sendPostRequest (String address, Hashtable requestHeaders) throws Exception
    {
        // Unlike sendRequest there is no finally release: on success the client travels with the
        // returned stream, and nothing in this method returns it to the pool.
        int retry = 0;
        Exception globalException = null;
        
        while (retry < MAX_RETRY_COUNT)
        {
	        HttpClient client = null;
	        ConnectionInfoBean cib = null;
	        try
	        {
	            regHttps (address);
	
	            client = acquireConnection (address, timeout);
	            cib = ConnectionInfoBean.getConnection ("" + client.hashCode());
	            URL url = new URL (address);
	            String query = "";
	            String q = url.getQuery();
	            if (q != null && q.length() != 0)
	            {
	                query = "?" + url.getQuery();
	            }
	
	            CustomHttpPost httppost = new CustomHttpPost (url.getPath() + query);
	            cib.info = "Post to: " + url.getPath() + query;
	
	            httppost.setRequestHeader ("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.0; en-US; rv:1.6) Gecko/20040206 Firefox/0.8");
	
	            if (keepAlive)
	            {
	                httppost.setRequestHeader ("Connection", "Keep-Alive");
	                httppost.setRequestHeader ("Keep-Alive", "timeout=15, max=100");
	            }
	            
                // Requestheader anfügen
                if (requestHeaders != null)
                {
                 // setRequestHeader replaces an earlier header of the same name, and these run
                 // after the defaults, so a caller entry for User-Agent or Connection overrides
                 // them. Keys and values must be Strings; any other type fails the cast, which
                 // counts as a failed attempt and is retried.
                 Enumeration enumer = requestHeaders.keys();
                 while (enumer.hasMoreElements())
                 {
                     String name = (String)enumer.nextElement();
                     String value = (String) requestHeaders.get (name);
                     httppost.setRequestHeader (name, value);
                 }
                }
	
	            HttpState initialState = new HttpState();
	            client.setState (initialState);
	
	            if (body != null)
	            {
	                // null darf hier nie uebergeben werden
	                httppost.setRequestBody (body);
	                httppost.setRequestContentLength (body.length());
	            }
	
	            if (authUser != null && authPassword != null)
	            {
	                client.getState().setAuthenticationPreemptive (true);
	                AuthScope authScope = new AuthScope (
	                        AuthScope.ANY_HOST,
	                        -1,
	                        AuthScope.ANY_REALM,
	                        AuthScope.ANY_SCHEME);
	                client.getState().setCredentials (
	                        authScope,
	                        new UsernamePasswordCredentials (authUser, authPassword));
	            }
	
	            cib.action = 2;

	            // The start time is taken only to log how long a failed execute took next to the
	            // configured timeout; the exception is rethrown unchanged into the retry handling
	            // below.
	            long startTime = System.currentTimeMillis();
	            try
	            {
	                client.executeMethod (httppost);
	            }
	            catch (Exception e)
	            {
	                long endTime = System.currentTimeMillis();
	                System.err.println("Error connecting to: "+address+", time: "+(endTime - startTime)+" ms, timeOut="+timeout+" ms, client hash: "+client.hashCode());
	                throw e;
	            }
	
                cib.action = 5;
	            
                buildResponse (httppost);
                
	            checkErrors (client);
	               
	            // The wrapper gets the method, the address, the client and this instance, which
	            // together are what releaseConnection needs later for this client.
	            InputStream is = httppost.getResponseBodyAsStream();
	            
	            ResponseStreamWrapper rstw = new ResponseStreamWrapper(httppost);
	            rstw.setAddress(address);
	            rstw.setClient(client);
	            rstw.setHttpUtils(this);
	            rstw.setWrappedStream(is);
	            
	            return rstw;
	        }
	        catch (Exception ex)
	        {
	            if (cib != null)
	            {
	                cib.state = 3;
	            }
				// On any failure the client is released before the next attempt; that attempt then
				// takes the first pooled client for the same key, which is this one only if no
				// other client was waiting.
				if (client != null)
				{
					releaseConnection (address, client);
				}
				
				// Das letzte Fehlerobjekt
				globalException = ex;
				// Naechster Versuch
				retry++;
	            
	            // Wiederholung konfigurierbar
	            if (!this.isUseRetries())
	                break;
	            
	            System.err.println("Connection-Error, retrying: "+retry+"/"+MAX_RETRY_COUNT);
	        }
	    }
        
        // Das letzte Fehlerobjekt werfen
        globalException.printStackTrace (System.err);
        throw globalException;
    }    

    /**
     * Liefert eine Generic Cache fuer keep Alive Streams
     * @return
     */
    public static GenericCache getStreamCache()
    {
        // Every call uses the same cache name and parameters, so registerStream, keepAliveStream
        // and removeStream all work on one cache; the callback is set only when the current one is
        // not a StreamCacheRemoveCallback, so repeated calls do not install a new callback each
        // time.
        GenericCache gc = GenericCache.getInstance("HttpUtils.StreamCache", Integer.MAX_VALUE, 10000, 600000);
        if (! (gc.getCacheRemoveCallback() instanceof StreamCacheRemoveCallback))
        {
            StreamCacheRemoveCallback callBack = new StreamCacheRemoveCallback();
            gc.setCacheRemoveCallback (callBack);
        }
        return gc;
    }
    
    /**
     * Anmelden eines Streams, um ihn in der Response-Queue am Leben zu halten
     * @param rsw
     * @param ident
     */
    public static void registerStream(ResponseStreamWrapper rsw, String ident)
    {
        // ident is the key that keepAliveStream and removeStream must later be called with for
        // this wrapper.
        GenericCache gc = getStreamCache();
        gc.put (ident, rsw);
    }

    /**
     * Greift auf den Response-Stream in der Queue zu, um ihn am Leben zu halten
     * @param ident
     */
    public static void keepAliveStream(String ident)
    {
        GenericCache gc = getStreamCache();
        // Nur zugreifen
        gc.get (ident);
    }

    /**
     * Entfernt den Response-Stream aus der Queue
     * @param ident
     */
    public static void removeStream(String ident)
    {
        GenericCache gc = getStreamCache();
        gc.remove (ident);
    }
    
    /**
     * Bei einer Response 501 wird die Connection geschlossen und
     * damit unbrauchbr fuer andere.
     * 
     * 501 - Not Implementet. => Das bedeutet, Methode wurde nicht implementiert.
     * 
     * D.h. den Wiederholungs-Automatismus einschalten.
     * 
     * @param client
     * @throws Exception
     */
    private void checkErrors(HttpClient client) throws Exception
    {
        // Relies on buildResponse having stored the status of this response first; every other
        // status passes without error.
        if (getResponseCode() == 501)
        {
            // Retries stay enabled on this instance from now on, even if the caller had turned
            // them off, so the 501 thrown below is retried by the surrounding loop.
            this.setUseRetries(true); // Nur um zu wiederholen
            
            // Client entsorgen
            try
            {
                System.err.println("Closing connection, because of error 501");
                // Asks the client's connection manager for the connection of its host
                // configuration and closes it; a failure while closing is only printed so that the
                // 501 exception below is still thrown.
                client.getHttpConnectionManager().getConnection (client.getHostConfiguration()).close();
            }
            catch (Exception ig)
            {
                ig.printStackTrace(System.err);
            }

            // A plain Exception, so the caller's retry loop treats it like any connection error,
            // releases the client and tries again.
            throw new Exception ("Error 501, throw away connection");
        }
    }
    
    /**
     * Aufruf einer URL per Get. Die Daten werden als Stream geholt.
     * @param address
     * @param requestHeaders
     * @return
     * @throws Exception
     */
    public InputStream sendGetRequest (String address, Hashtable requestHeaders) throws Exception
    {
        // GET with a stream result; like sendPostRequest it adds keep-alive and caller headers and
        // runs checkErrors, so a 501 leads to a retry.
        int retry = 0;
        Exception globalException = null;
        
        while (retry < MAX_RETRY_COUNT)
        {
	        HttpClient client = null;
	        ConnectionInfoBean cib = null;
	        try
	        {
	            regHttps (address);
	
	            client = acquireConnection (address, timeout);
	            cib = ConnectionInfoBean.getConnection ("" + client.hashCode());
	            URL url = new URL (address);
	            String query = "";
	            String q = url.getQuery();
	            if (q != null && q.length() != 0)
	            {
	                query = "?" + url.getQuery();
	            }
	            GetMethod httpGet = new GetMethod(url.getPath() + query);
	
	            cib.info = "Post to: " + url.getPath() + query;
	
	            // Caller headers are set after this one, so an entry for User-Agent in
	            // requestHeaders replaces it.
	            httpGet.setRequestHeader ("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.0; en-US; rv:1.6) Gecko/20040206 Firefox/0.8");
	
	            if (keepAlive)
	            {
	                httpGet.setRequestHeader ("Connection", "Keep-Alive");
	                httpGet.setRequestHeader ("Keep-Alive", "timeout=15, max=100");
	            }
	            
                // Requestheader anfügen
                if (requestHeaders != null)
                {
                 Enumeration enumer = requestHeaders.keys();
                 while (enumer.hasMoreElements())
                 {
                     String name = (String)enumer.nextElement();
                     String value = (String) requestHeaders.get (name);
                     httpGet.setRequestHeader (name, value);
                 }
                }
	
	            HttpState initialState = new HttpState();
	            client.setState (initialState);
	
	            if (authUser != null && authPassword != null)
	            {
	                client.getState().setAuthenticationPreemptive (true);
	                AuthScope authScope = new AuthScope (
	                        AuthScope.ANY_HOST,
	                        -1,
	                        AuthScope.ANY_REALM,
	                        AuthScope.ANY_SCHEME);
	                client.getState().setCredentials (
	                        authScope,
	                        new UsernamePasswordCredentials (authUser, authPassword));
	            }
	
	            cib.action = 2;
	            client.executeMethod (httpGet);

	            cib.action = 4;
                buildResponse (httpGet);
	            checkErrors (client);
	
	            cib.action = 5;
	            // The stream is taken only after checkErrors has passed, so a 501 never reaches
	            // the caller as a body.
	            InputStream is = httpGet.getResponseBodyAsStream();
	            
	            ResponseStreamWrapper rstw = new ResponseStreamWrapper(httpGet);
	            rstw.setAddress(address);
	            rstw.setClient(client);
	            rstw.setHttpUtils(this);
	            rstw.setWrappedStream(is);
	            
	            return rstw;
	        }
	        catch (Exception e)
	        {
	            if (cib != null)
	            {
	                cib.state = 3;
	            }
				if (client != null)
				{
					releaseConnection (address, client);
				}
				
				// Das letzte Fehlerobjekt
				globalException = e;
				// Naechster Versuch
				retry++;
	            
	            // Wiederholung konfigurierbar
	            if (!this.isUseRetries())
	                break;
	            
	            System.err.println("Connection-Error, retrying: "+retry+"/"+MAX_RETRY_COUNT);
	        }
	    }
	    // Das letzte Fehlerobjekt werfen
	    globalException.printStackTrace (System.err);
	    throw globalException;
    }

    public int getResponseCode()
    {
        return responseCode;
    }

    public Hashtable getResponseHeaders()
    {
        return responseHeaders;
    }

    /**
     * Ermittelt die Laenge der Antwort laut Response-Header
     * @return
     */
    public long getResponseContentLength()
    {
        return responseContentLength;
    }

    /**
     * Registriert https, wenn notwendig
     * @param address
     * @throws Exception
     */
    private void regHttps(String address) throws Exception
    {
        // The flag is set before the protocol check, so a plain HTTP first address also marks this
        // instance as done and a later HTTPS address is never registered through it.
        if (! httpsIsRegistered)
        {
            httpsIsRegistered = true;
            
            if (address.toUpperCase().startsWith ("HTTPS://"))
            {
                // registerProtocol replaces the "https" handler for every HttpClient in the JVM.
                // Its default port 443 applies only to addresses that name no port.
                Protocol.registerProtocol ("https", new Protocol ("https", new SSLProtocolSocketFactory(), 443));
            }
        }
    }
    
    /**
     * Aufruf einer URL per Get. Die Daten werden als Stream geholt.
     * @param address
     * @return
     * @throws Exception
     */
    public InputStream sendGetRequest (String address) throws Exception
    {
        
        int retry = 0;
        Exception globalException = null;
        
        while (retry < MAX_RETRY_COUNT)
        {
	        HttpClient client = null;
	        ConnectionInfoBean cib = null;
	        try
	        {
	            regHttps (address);
	
	            // Uses the timeout field like sendGetRequest with headers; apart from the
	            // differences noted below, the flow is the same.
	            client = acquireConnection (address, timeout);
	            cib = ConnectionInfoBean.getConnection ("" + client.hashCode());
	            URL url = new URL (address);
	            String query = "";
	            String q = url.getQuery();
	            if (q != null && q.length() != 0)
	            {
	                query = "?" + url.getQuery();
	            }
	            GetMethod httpGet = new GetMethod(url.getPath() + query);
	
	            cib.info = "Get to: " + url.getPath() + query;
	
	            httpGet.setRequestHeader ("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.0; en-US; rv:1.6) Gecko/20040206 Firefox/0.8");
	
	            HttpState initialState = new HttpState();
	            client.setState (initialState);
	
	            if (authUser != null && authPassword != null)
	            {
	                client.getState().setAuthenticationPreemptive (true);
	                AuthScope authScope = new AuthScope (
	                        AuthScope.ANY_HOST,
	                        -1,
	                        AuthScope.ANY_REALM,
	                        AuthScope.ANY_SCHEME);
	                client.getState().setCredentials (
	                        authScope,
	                        new UsernamePasswordCredentials (authUser, authPassword));
	            }
	
	            cib.action = 2;
	            // This variant does not call checkErrors, so a 501 does not lead to a retry. It also
	            // sends no keep-alive or caller headers.
	            client.executeMethod (httpGet);
	            buildResponse (httpGet);

	            cib.action = 5;
	
	            ResponseStreamWrapper rstw = new ResponseStreamWrapper(httpGet);
	            rstw.setAddress(address);
	            rstw.setClient(client);
	            rstw.setHttpUtils(this);
	            // The response stream is handed over unread; the client stays held by the wrapper
	            // as in the other stream methods.
	            rstw.setWrappedStream(httpGet.getResponseBodyAsStream());
	            
	            return rstw;
	        }
	        catch (Exception e)
	        {
	            if (cib != null)
	            {
	                cib.state = 3;
	            }
				if (client != null)
				{
					releaseConnection (address, client);
				}
				
				// Das letzte Fehlerobjekt
				globalException = e;
				// Naechster Versuch
				retry++;
	            
	            // Wiederholung konfigurierbar
	            if (!this.isUseRetries())
	                break;
	            
	            System.err.println("Connection-Error, retrying: "+retry+"/"+MAX_RETRY_COUNT);
	        }
	    }
	    // Das letzte Fehlerobjekt werfen
	    globalException.printStackTrace (System.err);
	    throw globalException;
    }    
    
    /**
     * Senden einer URL per Post. Die Daten werden aus inpS als Stream geholt und gleich
     * weg gestreamt. Die Response kommt wieder als String zurueck.
     * @param inpS
     * @param length
     * @param address
     */
    public String sendStream (InputStream inpS, long length, String address) throws Exception
    {
        // inpS is read by HttpClient while the request executes, and the response is read
        // completely into a String before the client is released.
        int retry = 0;
        Exception globalException = null;
        
        while (retry < MAX_RETRY_COUNT)
        {
	        try
	        {
	            regHttps (address);
	
	            String sRet = null;
	            StringUtils stringUtils = new StringUtils();
	            HttpClient client = null;
	            ConnectionInfoBean cib = null;
	            try
	            {
	                // Passes 0 instead of the timeout field, so setTimeout has no effect here;
	                // HttpClient treats a timeout of 0 as waiting without limit.
	                client = acquireConnection (address, 0);
	                cib = ConnectionInfoBean.getConnection ("" + client.hashCode());
	                URL url = new URL (address);
	                String query = "";
	                String q = url.getQuery();
	                if (q != null && q.length() != 0)
	                {
	                    query = "?" + url.getQuery();
	                }
	                CustomHttpPost httppost = new CustomHttpPost (url.getPath() + query);
	                cib.info = "Post to: " + url.getPath() + query;
	                HttpState initialState = new HttpState();
	                client.setState (initialState);
	                httppost.setRequestBody (inpS);
	                // setRequestContentLength takes an int, so length is cast; a value above
	                // Integer.MAX_VALUE wraps, e.g. 3,000,000,000 becomes -1,294,967,296.
	                httppost.setRequestContentLength ((int) length);
	
	                cib.action = 2;
	                client.executeMethod (httppost);
	
	                InputStream is = null;
	                try
	                {
    		            cib.action = 4;
                        buildResponse (httppost);
	                    
	                    try
	                    {
    		                checkErrors (client);
	                    }
	                    catch (Exception e)
	                    {
	                        // Setting client to null makes the outer finally skip
	                        // releaseConnection, so the client whose connection checkErrors closed
	                        // is not put back into the pool, and its ConnectionInfoBean release
	                        // and the counter decrement are skipped too.
	                        client = null; // Nicht in den Pool zurueckgeben
	                        throw e;
	                    }
	                    
    		            cib.action = 5;
	                    is = httppost.getResponseBodyAsStream();
	                    sRet = stringUtils.streamToString (is);
	                }
	                catch (Exception e)
	                {
	                    // Marks the entry as failed before the outer catch marks it again; the
	                    // outer catch also covers errors from before this block.
	                    cib.state = 3;
	                    throw e;
	                }
	                finally
	                {
	                    // The response stream is closed and the method's connection released
	                    // whether reading succeeded or not; errors from the method release are
	                    // swallowed so they cannot replace the original exception.
	                    if (is != null)
	                        is.close();
	                    try 
	                    {
	                        httppost.releaseConnection();
	                    } 
	                    catch (Exception e) {}
	                }
	            }
	            catch (Exception ex)
	            {
	                 if (cib != null)
	                 {
	                     cib.state = 3;
	                 }
					 throw ex;
	            }
	            finally
	            {
	                // Runs after the method's own release, so on success the client is back in the
	                // pool before sRet is returned.
	                if (client != null)
					{
						releaseConnection (address, client);
					}
	            }
	            return sRet;
	        }
	        catch (Exception e)
	        {        
				// Das letzte Fehlerobjekt
				globalException = e;
				// Naechster Versuch
				retry++;
	            
	            // Wiederholung konfigurierbar
	            if (!this.isUseRetries())
	                break;
	            
	            System.err.println("Connection-Error, retrying: "+retry+"/"+MAX_RETRY_COUNT);
	        }
	    }
	    // Das letzte Fehlerobjekt werfen
	    globalException.printStackTrace (System.err);
	    throw globalException;
    }

    /**
     * Aufruf einer URL per Post. Die Daten werden aus inpS als Stream geholt und gleich
     * weg gestreamt. Die Response kommt als InputStream zurueck.
     * @param inpS
     * @param length
     * @param address
     */
    public InputStream sendGetStream (InputStream inpS, long length, String address) throws Exception
    {
        // null headers means only the content length header from the body is sent, without a
        // User-Agent.
        return sendGetStream (inpS, length, address, null);
    }

    /**
     * Aufruf einer URL per Post. Die Daten werden aus inpS als Stream geholt und gleich
     * weg gestreamt. Die Response kommt als InputStream zurueck.
     * @param inpS
     * @param length
     * @param address
     * @param headers Hashtable mit Headern, null wenn keine
     * @return
     * @throws Exception
     */
    public InputStream sendGetStream (InputStream inpS, long length, String address, Hashtable headers) throws Exception
    {
        // Builds a POST with inpS as body like sendStream but returns the response as a stream;
        // after a 501 the catch block below releases the client to the pool, unlike sendStream.
        int retry = 0;
        Exception globalException = null;
        
        while (retry < MAX_RETRY_COUNT)
        {
	        HttpClient client = null;
	        ConnectionInfoBean cib = null;
	        try
	        {
	            regHttps (address);
	
	            // Uses 0 instead of the timeout field, the same as sendStream.
	            client = acquireConnection (address, 0);
	            cib = ConnectionInfoBean.getConnection ("" + client.hashCode());
	            URL url = new URL (address);
	            String query = "";
	            String q = url.getQuery();
	            if (q != null && q.length() != 0)
	            {
	                query = "?" + url.getQuery();
	            }
	            
	            CustomHttpPost httppost = new CustomHttpPost (url.getPath() + query);
	            
	            cib.info = "Post to: " + url.getPath() + query;
	            
	            // These are the only headers set besides what HttpClient adds itself; no
	            // User-Agent or keep-alive header is added here.
	            if (headers != null)
	            {
	                Enumeration enumer = headers.keys();
	                while (enumer.hasMoreElements())
	                {
	                    String key = (String)enumer.nextElement();
	                    String value = (String) headers.get (key);
	                    httppost.setRequestHeader (key, value);
	                }
	            }

	            HttpState initialState = new HttpState();
	            client.setState (initialState);
	            httppost.setRequestBody (inpS);
	            httppost.setRequestContentLength ((int) length);
	
	            cib.action = 2;
	            client.executeMethod (httppost);

	            buildResponse (httppost);
	            // checkErrors comes before the response stream is taken, so a 501 is retried
	            // instead of being returned to the caller.
	            checkErrors (client);
	            
                cib.action = 4;
	            InputStream response = httppost.getResponseBodyAsStream();

	            cib.action = 5;
	            ResponseStreamWrapper rstw = new ResponseStreamWrapper(httppost);
	            rstw.setAddress(address);
	            rstw.setClient(client);
	            rstw.setHttpUtils(this);
	            rstw.setWrappedStream(response);
	            
	            return rstw;
	        }
	        catch (Exception ex)
	        {
	            if (cib != null)
	            {
	                cib.state = 3;
	            }
				if (client != null)
				{
					releaseConnection (address, client);
				}
				
				// Das letzte Fehlerobjekt
				globalException = ex;
				// Naechster Versuch
				retry++;
	            
	            // Wiederholung konfigurierbar
	            if (!this.isUseRetries())
	                break;
	            
	            System.err.println("Connection-Error, retrying: "+retry+"/"+MAX_RETRY_COUNT);
	        }
	    }
	    // Das letzte Fehlerobjekt werfen
	    globalException.printStackTrace (System.err);
	    throw globalException;
    }    
    
    public void setBody(String string)
    {
        body = string;
    }

    public void setAuthUser(String string)
    {
        authUser = string;
    }

    public void setAuthPassword(String string)
    {
        authPassword = string;
    }

    /**
     * Milliseconds, as the log in sendPostRequest labels it; it is applied on the next
     * acquireConnection, and 0 means no limit in HttpClient.
     */
    public void setTimeout(int i)
    {
        timeout = i;
    }

    /**
     * Only read while a request is built, so it affects requests started after this call.
     */
    public void keepConnectionAlive(boolean b)
    {
        keepAlive = b;
    }

    /**
     * Holt einen Client aus dem Pool, oder macht einen neuen
     * @param address
     * @param timeout
     * @return
     * @throws Exception
     */
    public static HttpClient acquireConnection(String address, int timeout) throws Exception
    {
       
       // Lookup and configuration run under the pool lock, which releaseConnection and
       // getConnectionPoolInf also take, so two threads cannot remove the same pooled client.
       synchronized (connectionPooling)
	   {
            
           // Key generieren
            URL url = new URL (address);
            String key = url.getProtocol() + "//" + url.getHost() + ":" + url.getPort();
        
            // Pruefen ob verfuegbar
            HttpClient client = null;
            if (connectionPooling.containsKey (key))
            {
                Vector connections = (Vector)connectionPooling.get (key);
                // An empty Vector stays in the table after its last client is taken; index 0 is
                // taken while releaseConnection appends at the end, so the longest-waiting client
                // is reused first.
                if (connections.size() > 0)
                {
                    // einen holen
                    client = (HttpClient)connections.elementAt(0);
                    connections.remove (0); // Verbrauchen
                }
            }
        
            // Neuen Client machen, falls notwendig
            if (client == null)
            {
                // Only a new client gets a HostConfiguration; a pooled one keeps the configuration
                // it was created with, which matches its key.
                client = new HttpClient();
                HostConfiguration hc = new HostConfiguration();
                hc.setHost (url.getHost(), url.getPort(), url.getProtocol());
                client.setHostConfiguration (hc);
            }
            
            // Generell konfiguriern
            client.setTimeout (timeout);
            client.setConnectionTimeout (timeout);
            
            // Die Timeouts werden zusaetzlich explizit am
            // Connection-Manager und an den Client-Parametern gesetzt:
            client.getHttpConnectionManager().getParams().setConnectionTimeout(timeout);
            client.getHttpConnectionManager().getParams().setSoTimeout(timeout);
            client.getParams().setConnectionManagerTimeout (timeout);
            
            // Together with the fresh HttpState set per request, this keeps cookies from one
            // request out of the next request on the same client.
            client.getParams().setCookiePolicy (CookiePolicy.IGNORE_COOKIES);
            
            // Creates the bean entry under the client's hashCode string, the key the request
            // methods and releaseConnection use for it.
            ConnectionInfoBean.createConnection (client, key, timeout, timeout, "" + client.hashCode());
            
            connPoolingActive++;
            
            return client;
        }
    }
    
    
    
    /**
     * Gibt einen Client an den Pool zurueck
     * @param address
     * @param client
     * @throws Exception
     */
    public void releaseConnection(String address, HttpClient client) throws Exception
    {
        synchronized (connectionPooling)
        {
        
            // Runs in both branches, before the client is either pooled or dropped.
            ConnectionInfoBean.releaseConnection ("" + client.hashCode());

            if (useConnPooling)
            {
                // Key generieren
                URL url = new URL (address);
                // Must build the same key as acquireConnection, otherwise the client lands in a
                // list that acquireConnection never reads.
                String key = url.getProtocol() + "//" + url.getHost() + ":" + url.getPort();
            
                // Pruefen ob indie Collection
                Vector connections = null;
                if (connectionPooling.containsKey (key))
                {
                    connections = (Vector)connectionPooling.get(key);
                }
                else
                {
                    connections = new Vector();
                    connectionPooling.put (key, connections);
                }
                
                // The Vector has no size limit; each released client is appended, so the pool
                // grows to the largest number of clients that were out at the same time.
                connections.addElement (client);
            }
            else
            {
                // Without pooling, the client's bean entry is removed too and the client is no
                // longer referenced here.
                ConnectionInfoBean.connections.remove ("" + client.hashCode());
            }
            // Decremented in both branches, balancing the increment in acquireConnection.
            connPoolingActive--;
        }
    }
    
    public static Hashtable getConnectionPool()
    {
        // Returns the live table, not a copy; a caller iterating it should synchronize on it the
        // way the methods here do.
        return connectionPooling;
    }

    /**
     * Liefert eine Liste mit den Keys zum connectionPooling
     * @return
     */
    public static ArrayList getConnectionPoolInf()
    {
        // Copies the keys under the pool lock, so the returned list does not change when clients
        // are later acquired or released.
        ArrayList list = null;
        
        synchronized (connectionPooling)
	    {
		        list = new ArrayList();
		        Enumeration enumer = connectionPooling.keys();
		        while (enumer.hasMoreElements())
		        {
		            String key = (String)enumer.nextElement();
		            list.add (key);
		        }
	    }
        return list;
    }

    public Header[] getResponseHeaderArray()
    {
        return responseHeaderArray;
    }

    public void setResponseHeaderArray(Header[] array)
    {
        responseHeaderArray = array;
    }

    public String getResponseCharset()
    {
        return responseCharset;
    }

    public void setResponseCharset(String string)
    {
        responseCharset = string;
    }

    public boolean isUseRetries()
    {
        return useRetries;
    }

    public void setUseRetries(boolean b)
    {
        useRetries = b;
    }

}
