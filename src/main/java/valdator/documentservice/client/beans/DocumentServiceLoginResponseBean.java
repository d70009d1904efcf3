/*
 * Plain bean holding the id returned by a login; null until set.
 */
package valdator.documentservice.client.beans;

/**
 * Answer to a DocumentService login: the web-service session id.
 */
public class DocumentServiceLoginResponseBean
{
	private String wsSessionId;

	public String getWsSessionId()
	{
		return wsSessionId;
	}

	public void setWsSessionId(String wsSessionId)
	{
		this.wsSessionId = wsSessionId;
	}
}
