/*
 * Stand-in for the DynaWebservices client library, which no registry serves; written from the
 * calls of DocumentServiceWSUtils and TestSampleReport. The session id a login gives.
 */
package valdator.agceptit.dynawebservices.client.beans;

public class LoginResponseBean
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
