/*
 * Plain bean in which parameterNames[i] goes with parameterValues[i], so both arrays need the same
 * length. The getters return the arrays themselves, so changes to them show in the bean.
 */
package valdator.documentservice.client.beans;

/**
 * A call of a DocumentService service, its parameters paired by index.
 */
public class DocumentServiceRequestBean
{
	private String serviceName;

	private String[] parameterNames;

	private String[] parameterValues;

	public String getServiceName()
	{
		return serviceName;
	}

	public void setServiceName(String serviceName)
	{
		this.serviceName = serviceName;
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
}
