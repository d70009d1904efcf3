/*
 * Fetches a page on a separate thread and prints its HTML title. getTitle scans the response for
 * the first line holding both title tags. It then pauses 30 seconds with the reader still open
 * before closing it.
 */
package valdator.commons.http.test;

import valdator.commons.http.HTTPUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TestGetTitle extends Thread
{

    @Override
    public void run()
    {
        String t = getTitle("http://www.vendor-site.example" );
        System.err.println( t );
    }

    public String getTitle( String adr )
    {
        String title = null;
        try
        {
            HTTPUtils hu = new HTTPUtils();
            InputStream is = hu.sendGetRequest( adr, null );
            BufferedReader br = new BufferedReader( new InputStreamReader( is ) );
            String line = null;
            while( (line=br.readLine()) != null )
            {
                // Indices come from the lowercased line and are applied to the original, so
                // <TITLE>Home</TITLE> gives 0 and 11, and substring(7, 11) yields Home. A title
                // split across lines is never matched, and null is returned.
                int pos1 = line.toLowerCase().indexOf("<title>");
                int pos2 = line.toLowerCase().indexOf("</title>");
                if( pos1 != -1 && pos2 != -1 )
                {
                    title = line.substring( pos1+7, pos2 );
                    break;
                }
            }
            
            try
            {
                System.out.println("Sleep");
                Thread.sleep( 30000 );
            }
            catch( Exception e )
            {
                e.printStackTrace(System.err);
            }
            
            br.close();
            return title;
        }
        catch( Exception e )
        {
            e.printStackTrace(System.err);
        }
        return title;
    }
    
    /**
     * start executes run on a new non-daemon thread, so the JVM stays alive after main returns
     * until the fetch and the pause finish.
     */
    public static void main(String[] args)
    {
        TestGetTitle tgt = new TestGetTitle();
        tgt.start();
        
    }

}
