/*
 * Stand-in for the DynaWebservices client library, which no registry serves; written from the
 * calls of DocumentServiceWSUtils and TestSampleReport.
 * It posts the service, the method, the session id and the request bean's properties to the call
 * URL as a properties text (arrays as name.length and name.0, name.1, ...), and fills the answer's
 * properties into the response class. An answer with an error property, or an HTTP status other
 * than 200, reaches the caller as an exception.
 */
package valdator.agceptit.dynawebservices.client.common;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.Properties;

import valdator.agceptit.dynawebservices.client.beans.LoginRequestBean;
import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.http.HTTPUtils;

public class DynaWebservicesCall
{
    private final String url;

    private int timeout = 0;

    public DynaWebservicesCall(String url)
    {
        this.url = url;
    }

    public void setTimeout(int timeout)
    {
        this.timeout = timeout;
    }

    public LoginResponseBean login(String sessionId, LoginRequestBean request) throws Exception
    {
        return (LoginResponseBean) callStaticService(sessionId, "DynaWebservices", "login", LoginResponseBean.class, request);
    }

    public Object callStaticService(String sessionId, String service, String method, Class<?> responseClass, Object request)
            throws Exception
    {
        return call(sessionId, service, method, responseClass, request);
    }

    /**
     * The service names its answer's class itself.
     */
    public Object callDynamicService(String sessionId, MetaDb metaDb, String service, String method, Object request) throws Exception
    {
        return call(sessionId, service, method, null, request);
    }

    private Object call(String sessionId, String service, String method, Class<?> responseClass, Object request) throws Exception
    {
        Properties out = new Properties();
        out.setProperty("service", service);
        out.setProperty("method", method);
        if (sessionId != null)
        {
            out.setProperty("sessionId", sessionId);
        }
        for (PropertyDescriptor pd : Introspector.getBeanInfo(request.getClass(), Object.class).getPropertyDescriptors())
        {
            Object value = pd.getReadMethod() == null ? null : pd.getReadMethod().invoke(request);
            if (value instanceof String[])
            {
                String[] values = (String[]) value;
                out.setProperty("bean." + pd.getName() + ".length", "" + values.length);
                for (int i = 0; i < values.length; i++)
                {
                    out.setProperty("bean." + pd.getName() + "." + i, values[i]);
                }
            }
            else if (value != null)
            {
                out.setProperty("bean." + pd.getName(), value.toString());
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        out.store(body, null);

        HTTPUtils httpUtils = new HTTPUtils();
        httpUtils.setUseRetries(false);
        httpUtils.setTimeout(timeout);
        httpUtils.setBody(body.toString("ISO-8859-1"));
        String reply = httpUtils.sendRequest(url);
        if (httpUtils.getResponseCode() != 200)
        {
            throw new Exception("Web service call " + service + "." + method + " failed: HTTP " + httpUtils.getResponseCode());
        }
        Properties in = new Properties();
        in.load(new StringReader(reply));
        if (in.getProperty("error") != null)
        {
            throw new Exception(in.getProperty("error"));
        }
        if (responseClass == null)
        {
            responseClass = Class.forName(in.getProperty("class"));
        }
        Object response = responseClass.getDeclaredConstructor().newInstance();
        for (PropertyDescriptor pd : Introspector.getBeanInfo(responseClass, Object.class).getPropertyDescriptors())
        {
            if (pd.getWriteMethod() == null)
            {
                continue;
            }
            Class<?> type = pd.getPropertyType();
            if (type == String[].class && in.getProperty("bean." + pd.getName() + ".length") != null)
            {
                String[] values = new String[Integer.parseInt(in.getProperty("bean." + pd.getName() + ".length"))];
                for (int i = 0; i < values.length; i++)
                {
                    values[i] = in.getProperty("bean." + pd.getName() + "." + i);
                }
                pd.getWriteMethod().invoke(response, (Object) values);
            }
            else if (type == String.class && in.getProperty("bean." + pd.getName()) != null)
            {
                pd.getWriteMethod().invoke(response, in.getProperty("bean." + pd.getName()));
            }
        }
        return response;
    }
}
