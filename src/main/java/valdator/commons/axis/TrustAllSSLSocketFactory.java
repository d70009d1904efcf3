/*
 * Replaces the socket factory that the inherited JSSESocketFactory uses for Axis https
 * connections. The new factory comes from a TLS context whose only trust manager accepts any
 * certificate chain. The constructor only hands the attributes on; the factory itself is built in
 * initFactory.
 */
package valdator.commons.axis;

import java.io.IOException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Hashtable;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.axis.components.net.JSSESocketFactory;

/**
 * Axis secure socket factory whose sockets trust every server certificate. SocketFactoryTool
 * names it for axis.socketSecureFactory; Axis creates it for https calls.
 */
public class TrustAllSSLSocketFactory extends JSSESocketFactory
{
    public TrustAllSSLSocketFactory(Hashtable attributes)
    {
        super(attributes);
    }

    /**
     * Fills the inherited sslFactory field. Any failure while building the context reaches Axis as
     * the IOException this method may throw.
     */
    @Override
    protected void initFactory() throws IOException
    {
        try
        {
            // Empty check methods return normally for every chain, and returning normally is how
            // an X509TrustManager accepts a chain.
            TrustManager trustAll = new X509TrustManager()
            {
                public void checkClientTrusted(X509Certificate[] chain, String authType)
                {
                }

                public void checkServerTrusted(X509Certificate[] chain, String authType)
                {
                }

                public X509Certificate[] getAcceptedIssuers()
                {
                    // An empty array rather than null, so callers can iterate it without a null
                    // check.
                    return new X509Certificate[0];
                }
            };
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers leave the key side to the JSSE defaults; only the trust side is
            // replaced.
            context.init(null, new TrustManager[] { trustAll }, new SecureRandom());
            sslFactory = context.getSocketFactory();
        }
        catch (Exception e)
        {
            throw new IOException("Cannot create trust-all SSL context", e);
        }
    }
}
