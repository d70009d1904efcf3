/*
 * Builds a PostMethod for the given uri and adds no behaviour of its own.
 */
package valdator.commons.http;

import org.apache.commons.httpclient.methods.PostMethod;

/**
 * The POST method every HTTPUtils POST is built on.
 */
public class CustomHttpPost extends PostMethod
{
    public CustomHttpPost(String uri)
    {
        super(uri);
    }
}
