package valdator.commons.http;

import javax.net.ssl.SSLContext;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 * Delegates to an SSLContext factory and turns on TCP_NODELAY for every socket it returns, so
 * small TLS records go out immediately.
 */
public class NonValidatingSSLFactoryTcpNoDelay extends SSLSocketFactory
{
    private SSLSocketFactory factory = null;

    public NonValidatingSSLFactoryTcpNoDelay() throws Exception
    {
        try
        {
            // Passing null for the key and trust managers makes the context use the provider
            // defaults.
            SSLContext sslcontext = SSLContext.getInstance("SSL");

            sslcontext.init(null,
                            null,
                            new SecureRandom());

            factory = sslcontext.getSocketFactory();

        }
        catch (NoSuchAlgorithmException e)
        {
            // Both catches rethrow unchanged, so the constructor fails with the original
            // exception.
            throw e;

        }
        catch (KeyManagementException e)
        {
            throw e;

        }
    }

    /**
     * Returns null instead of throwing when the context cannot be built, so callers must check for
     * null.
     */
    public static SocketFactory getDefault()
    {
        try
        {
            return new NonValidatingSSLFactoryTcpNoDelay();

        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * This overload layers TLS over an existing socket, and autoClose decides whether closing the
     * result also closes that socket.
     */
    public Socket createSocket(Socket socket,
                               String host,
                               int port,
                               boolean autoClose) throws IOException
    {
        Socket result = factory.createSocket(socket, host, port, autoClose);
        result.setTcpNoDelay(true);

        return result;
    }

    public Socket createSocket(InetAddress address,
                               int port,
                               InetAddress localAddress,
                               int localPort) throws IOException
    {
        Socket result = factory.createSocket(address, port, localAddress, localPort);
        result.setTcpNoDelay(true);

        return result;
    }

    public Socket createSocket(InetAddress address,
                               int port) throws IOException
    {
        Socket result = factory.createSocket(address, port);
        result.setTcpNoDelay(true);

        return result;
    }

    public Socket createSocket(String host,
                               int port,
                               InetAddress localAddress,
                               int localPort) throws IOException
    {
        Socket result = factory.createSocket(host, port, localAddress, localPort);
        result.setTcpNoDelay(true);

        return result;
    }

    public Socket createSocket(String host,
                               int port) throws IOException
    {
        Socket result = factory.createSocket(host, port);
        result.setTcpNoDelay(true);

        return result;
    }

    public String[] getDefaultCipherSuites()
    {
        return factory.getSupportedCipherSuites();
    }

    public String[] getSupportedCipherSuites()
    {
        return factory.getSupportedCipherSuites();
    }
}
