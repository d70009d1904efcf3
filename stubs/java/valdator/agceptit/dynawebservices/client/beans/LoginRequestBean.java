/*
 * Stand-in for the DynaWebservices client library, which no registry serves; written from the
 * calls of DocumentServiceWSUtils and TestSampleReport. The login to the web services.
 */
package valdator.agceptit.dynawebservices.client.beans;

public class LoginRequestBean
{
    private String userName;

    private String passWord;

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getPassWord()
    {
        return passWord;
    }

    public void setPassWord(String passWord)
    {
        this.passWord = passWord;
    }
}
