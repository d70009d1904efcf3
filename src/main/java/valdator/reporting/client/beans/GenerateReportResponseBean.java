/*
 * Plain bean; both fields are null until set, and returnedReports is stored and returned as given,
 * not copied.
 */
package valdator.reporting.client.beans;

/**
 * Answer to a report request: the ticket and the temp paths of the returned reports, one per output format.
 */
public class GenerateReportResponseBean
{
	private String reportTicket;

	private String[] returnedReports;

	public String getReportTicket()
	{
		return reportTicket;
	}

	public void setReportTicket(String reportTicket)
	{
		this.reportTicket = reportTicket;
	}

	public String[] getReturnedReports()
	{
		return returnedReports;
	}

	public void setReturnedReports(String[] returnedReports)
	{
		this.returnedReports = returnedReports;
	}
}
