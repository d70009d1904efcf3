package valdator.commons.http;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;

/**
 * Registered with HTTPUtils under its own id. Every read-like call refreshes the keep-alive so the
 * timer does not close an active stream, and close releases the connection.
 */
public class ResponseStreamWrapper extends InputStream
{
    private InputStream wrappedStream = null;
    private HTTPUtils httpUtils = null;
    private String address = null;
    private HttpClient client = null;
    private String ident = null;
    private HttpMethod method = null;

    public ResponseStreamWrapper(HttpMethod method)
    {
        // The id is the hash code as a decimal string. Registration happens before wrappedStream
        // is set, so setWrappedStream must be called before any read.
        this.ident = ""+this.hashCode();
        HTTPUtils.registerStream(this, this.ident);

        this.method = method;
    }

    public int read() throws IOException
    {
        HTTPUtils.keepAliveStream(this.ident);

        return wrappedStream.read();
    }

    public int read(byte[] buffer) throws IOException
    {
        HTTPUtils.keepAliveStream(this.ident);

        return wrappedStream.read(buffer);
    }

    public int read(byte[] buffer, int pos, int len) throws IOException
    {
        HTTPUtils.keepAliveStream(this.ident);

        return wrappedStream.read(buffer, pos, len);
    }

    public void reset() throws IOException
    {
        HTTPUtils.keepAliveStream(this.ident);

        wrappedStream.reset();
    }

    /**
     * The order is: unregister and release through HTTPUtils, then close the stream, then release
     * the method's connection. client must be set, because an exception from the log line skips
     * removeStream and releaseConnection.
     */
    public void close() throws IOException
    {
        try
        {
            System.out.println("Closing StreamWrapper: client-hash: "+this.client.hashCode());
            HTTPUtils.removeStream(this.ident);
            this.httpUtils.releaseConnection(this.address, this.client);
        }
        catch (Exception e)
        {
            // ignore
        }
        wrappedStream.close();
        // When method is null, only the wrapped stream is closed.
        if(this.method != null)
        {
            try
            {
                System.out.println("Connection "+this.ident+", released");
                this.method.releaseConnection();
            }
            catch (Exception e)
            {
                // ignore
            }
        }
    }

    public int available() throws IOException
    {
        HTTPUtils.keepAliveStream(this.ident);

        return wrappedStream.available();
    }

    public void skip(int len) throws IOException
    {
        HTTPUtils.keepAliveStream(this.ident);

        wrappedStream.skip(len);
    }

    public InputStream getWrappedStream()
    {
        return wrappedStream;
    }

    public void setWrappedStream(InputStream wrappedStream)
    {
        this.wrappedStream = wrappedStream;
    }

    public HTTPUtils getHttpUtils()
    {
        return httpUtils;
    }

    public void setHttpUtils(HTTPUtils httpUtils)
    {
        this.httpUtils = httpUtils;
    }

    public String getAddress()
    {
        return address;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public HttpClient getClient()
    {
        return client;
    }

    public void setClient(HttpClient client)
    {
        this.client = client;
    }
}
