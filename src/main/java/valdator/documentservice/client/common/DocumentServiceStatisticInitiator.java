/*
 * Forces the root statistic, host check and logging config singletons to be created, in that
 * order.
 */
package valdator.documentservice.client.common;

public class DocumentServiceStatisticInitiator 
{
	public static void init()
	{
		DocumentServiceStatistic.getInstance();
		DocumentServiceHostCheck.getInstance();
		DocumentServiceLoggingConfig.getInstance();
	}

}
