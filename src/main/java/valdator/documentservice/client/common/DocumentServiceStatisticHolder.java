/*
 * Holds two statistic targets, common and create. DocumentServiceWSUtils logs only through create,
 * and it sends this holder's class name with every request.
 */
package valdator.documentservice.client.common;

import valdator.commons.statistic.SystemStatistic;

public abstract class DocumentServiceStatisticHolder 
{
	public final SystemStatistic common;
	public final SystemStatistic create;
	
	public DocumentServiceStatisticHolder(SystemStatistic common, SystemStatistic create)
	{
		this.common = common;
		this.create = create;
	}
}
