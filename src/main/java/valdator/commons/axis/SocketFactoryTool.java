/*
 * Registers a named class as the secure socket factory that Axis uses for its connections.
 */
package valdator.commons.axis;

import org.apache.axis.AxisProperties;

public class SocketFactoryTool
{

    public static void trustAllCertificates()
    {
        AxisProperties.setProperty("axis.socketSecureFactory", "valdator.commons.axis.TrustAllSSLSocketFactory");
    }
}
