/*
 * Same pairing as the request bean: name i belongs to value i. The arrays are stored and returned
 * as given, not copied.
 */
package valdator.documentservice.client.beans;

/**
 * Answer of a DocumentService service, its parameters paired by index.
 */
public class DocumentServiceResponseBean
{
	private String[] parameterNames;

	private String[] parameterValues;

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
