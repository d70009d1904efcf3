/*
 * Measures download throughput by streaming one file by GET from the host in the partner.host
 * system property. It times each blocking read and prints the total kilobytes and the elapsed
 * milliseconds.
 */
package valdator.commons.http.test;

import valdator.commons.http.HTTPUtils;

import java.io.InputStream;

public class HttpSpeedTest 
{
	public void test()
	{
		String path = "http://" + System.getProperty("partner.host", "10.63.47.4") + "/roiwebui/test.zip";
		HTTPUtils httpUtils = new HTTPUtils();
	
		long size = 0;
		long startTime = System.currentTimeMillis();
		try
		{
			InputStream is = httpUtils.sendGetRequest( path );
			byte buffer[] = new byte[512*1024];
			while( true )
			{
				long time = System.currentTimeMillis();				
				int read = is.read( buffer,0,buffer.length );				
				// read returns -1 at end of stream, and it cannot return 0 because the buffer is
				// non-empty.
				if( read<=0 )
					break;
				long timeEnd = System.currentTimeMillis();
				System.err.println( "Time block: " + (timeEnd - time ) + ", " + read );
				size += read;				
			}						
		}
		catch( Exception e )
		{
			e.printStackTrace(System.err);
		}
		long endTime = System.currentTimeMillis();
		// This runs outside the try, so a partial total is still reported after an error. Integer
		// division truncates, so 1,500,000 bytes prints 1464.
		System.err.println( (size/1024) + " kb read in " + (endTime-startTime));
		System.err.println( "Finished" );		
	}	
	
    public static void main(String[] args)
    {
      HttpSpeedTest speedTest = new HttpSpeedTest();
      speedTest.test();
    }

}
