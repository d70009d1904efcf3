/*
 * Plain bean filled before login; both fields start null and the password is held as a plain
 * String.
 */
package valdator.documentservice.client.beans;

/**
 * Login to the DocumentService with user name and password.
 */
public class DocumentServiceLoginRequestBean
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
