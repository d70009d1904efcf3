/*
 * Stand-in for the browser's applet host that starts LocalHttpsTunnel as an applet; a browser
 * with an applet plug-in can't be had here. It hands the name=value arguments to the applet as
 * its parameters through an AppletStub and calls init() and start(). JApplet needs a display:
 * run it under Xvfb.
 *
 * java -cp "target/classes:target/lib/*" standin.AppletHost valdator.commons.http.LocalHttpsTunnel name=value ...
 */
package standin;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;

@SuppressWarnings("deprecation")
public class AppletHost
{
    public static void main(String[] args) throws Exception
    {
        final Map<String, String> params = PartnerServer.args(Arrays.copyOfRange(args, 1, args.length));
        Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        applet.setStub(new AppletStub()
        {
            public boolean isActive()
            {
                return true;
            }

            public URL getDocumentBase()
            {
                return getCodeBase();
            }

            public URL getCodeBase()
            {
                try
                {
                    return new File(".").toURI().toURL();
                }
                catch (MalformedURLException e)
                {
                    return null;
                }
            }

            public String getParameter(String name)
            {
                return params.get(name);
            }

            public AppletContext getAppletContext()
            {
                // A browser's applet host gives the applet its AppletContext. This one gives null,
                // so an applet that calls a method on it hits a NullPointerException.
                return null;
            }

            public void appletResize(int width, int height)
            {
            }
        });
        applet.init();
        applet.start();
    }
}
