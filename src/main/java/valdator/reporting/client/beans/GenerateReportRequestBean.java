/*
 * Plain bean with a report name, two pairs of index-paired arrays, the output formats and two
 * flags. cvsDataSourceNames[i] names the data in cvsDataSources[i], and parameterNames[i] goes
 * with parameterValues[i]. All arrays are stored and returned as given, so both arrays of a pair
 * need the same length. The flags are false until set.
 */
package valdator.reporting.client.beans;

/**
 * Request to generate a report from CSV data sources and parameters, both paired by index, in the given output formats.
 */
public class GenerateReportRequestBean
{
	private String reportName;

	private String[] cvsDataSourceNames;

	private String[] cvsDataSources;

	private String[] parameterNames;

	private String[] parameterValues;

	private String[] outputFormats;

	private boolean returnReports;

	private boolean saveReport;

	public String getReportName()
	{
		return reportName;
	}

	public void setReportName(String reportName)
	{
		this.reportName = reportName;
	}

	public String[] getCvsDataSourceNames()
	{
		return cvsDataSourceNames;
	}

	public void setCvsDataSourceNames(String[] cvsDataSourceNames)
	{
		this.cvsDataSourceNames = cvsDataSourceNames;
	}

	public String[] getCvsDataSources()
	{
		return cvsDataSources;
	}

	public void setCvsDataSources(String[] cvsDataSources)
	{
		this.cvsDataSources = cvsDataSources;
	}

	public String[] getParameterNames()
	{
		return parameterNames;
	}

	public void setParameterNames(String[] parameterNames)
	{
		this.parameterNames = parameterNames;
	}

	public String[] getParameterValues()
	{
		return parameterValues;
	}

	public void setParameterValues(String[] parameterValues)
	{
		this.parameterValues = parameterValues;
	}

	public String[] getOutputFormats()
	{
		return outputFormats;
	}

	public void setOutputFormats(String[] outputFormats)
	{
		this.outputFormats = outputFormats;
	}

	public boolean isReturnReports()
	{
		return returnReports;
	}

	public void setReturnReports(boolean returnReports)
	{
		this.returnReports = returnReports;
	}

	public boolean isSaveReport()
	{
		return saveReport;
	}

	public void setSaveReport(boolean saveReport)
	{
		this.saveReport = saveReport;
	}
}
