/*
 * Client for a remote document service reached over HTTP. It resolves a server address from
 * MetaDb, logs in for a session id, uploads input through a temp-file endpoint, runs a named
 * service with string name/value parameters and downloads the result. performLogin fills the
 * address and wsSessionId fields lazily, and every high-level call then reuses them. convertFile,
 * generateFormDocument, printDocument and requestStatus each run login, work and logout in
 * sequence. Problems are reported through the holder's create statistic, and most exceptions are
 * logged and rethrown.
 */
package valdator.documentservice.client.common;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.http.HTTPUtils;
import valdator.commons.utils.TempFile;
import valdator.documentservice.client.beans.DocumentServiceLoginRequestBean;
import valdator.documentservice.client.beans.DocumentServiceLoginResponseBean;
import valdator.documentservice.client.beans.DocumentServiceRequestBean;
import valdator.documentservice.client.beans.DocumentServiceResponseBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * An instance keeps state: after its first performLogin, address and wsSessionId stay set, so
 * later calls skip the address lookup and take the loginInternal path.
 */
public class DocumentServiceWSUtils
{
	/**
	 * Login credentials; when either is null, login reads both from DocumentServiceProperties
	 * instead.
	 */
	private String userName = null;
	private String passWord = null;

    private String address = null;
	/**
	 * Session id sent with every call; when it is non-null, performLogin calls loginInternal
	 * instead of login.
	 */
	private String wsSessionId = null;

	/**
	 * Passed to DynaWebservicesCall only by callDocumentService, and only when it is not -1.
	 */
	private int timeout = -1;
	
	/**
	 * Receives warnings, errors and debug output through its create field.
	 */
	private DocumentServiceStatisticHolder systemStatistic;

	public DocumentServiceWSUtils(DocumentServiceStatisticHolder systemStatistic)
	{
		this.systemStatistic = systemStatistic;
	}

	/**
	 * The deprecated constructors build a DefaultDocumentServiceStatisticHolder, which points both
	 * slots at the shared root singleton.
	 */
	@Deprecated
	public DocumentServiceWSUtils()
	{
		this.systemStatistic = new DefaultDocumentServiceStatisticHolder();
	}
	
	public DocumentServiceWSUtils(DocumentServiceStatisticHolder systemStatistic, String userName, String passWord)
	{
		this.systemStatistic = systemStatistic;
		this.userName = userName;
		this.passWord = passWord;
	}
	
	@Deprecated
	public DocumentServiceWSUtils(String userName, String passWord)
	{
		this.systemStatistic = new DefaultDocumentServiceStatisticHolder();
		this.userName = userName;
		this.passWord = passWord;
	}

	/**
	 * Supplying wsSessionId and address lets performLogin skip the MetaDb lookup and reuse the
	 * given session.
	 */
	public DocumentServiceWSUtils(DocumentServiceStatisticHolder systemStatistic, String userName, String passWord, String wsSessionId, String address)
	{
        this.systemStatistic = systemStatistic;
        this.address = address;
        this.wsSessionId = wsSessionId;
		this.userName = userName;
		this.passWord = passWord;
	}

	@Deprecated
    public DocumentServiceWSUtils(String userName, String passWord, String wsSessionId, String address)
    {
        this.systemStatistic = new DefaultDocumentServiceStatisticHolder();
        this.address = address;
        this.wsSessionId = wsSessionId;
        this.userName = userName;
        this.passWord = passWord;
    }

	public String getServerAddress(MetaDb metaDb, String serverName) throws Exception
	{
		String key = "MAIN_SERVER_MANAGEMENT/" + serverName;

		return metaDb.getSimplePropertyValue(key + "/Protocol")[0] 
				+ "://" + metaDb.getSimplePropertyValue(key + "/ServerAddress")[0]
				+ ":" + metaDb.getSimplePropertyValue(key + "/ServerPort")[0];
    }

	/**
	 * Copies the stream to a local temp file so that its exact length is known for sendStream,
	 * then posts it to the createTemp action. The reply, with newlines and double quotes removed,
	 * is returned as the server-side temp path. The caller's stream is closed after copying, and
	 * the local temp file is deleted in the finally block whenever it was created.
	 */
	public String uploadFile(MetaDb metaDb, String address, InputStream is, long fileSize, String wsSessionId) throws Exception
	{
		String tmpPath = null;
		File tmpFile = null;
		FileInputStream fis = null;

		try
		{
			tmpFile = TempFile.createTempFile(7200 * 1000);
			FileOutputStream fos = new FileOutputStream(tmpFile);

			int read = 0;
			int len = 10 * 1024;
			byte[] buffer = new byte[len];
			// read returns -1 at end of stream; a read of 0 bytes just loops again.
			while ((read = is.read(buffer, 0, len)) >= 0)
			{
				fos.write(buffer, 0, read);
			}
			fos.close();
			is.close();

			fis = new FileInputStream(tmpFile);

			HTTPUtils httpUtils = new HTTPUtils();

			String url = address + "/dynawebservices/wsfiling";

			String upload = url + "?action=createTemp&wsSessionId=" + wsSessionId;
			// Ten minutes, 600000 ms, for the upload request.
			httpUtils.setTimeout(10 * 60 * 1000);

			String ret = httpUtils.sendStream(fis, tmpFile.length(), upload);
			// For example, a reply of "/tmp/x" in quotes followed by a newline becomes /tmp/x.
			ret = ret.replace("\n", "");
			tmpPath = ret.replace("\"", "");
		}
		finally
		{
			if (fis != null)
				fis.close();
			if (tmpFile != null)
			{
				tmpFile.delete();
			}
		}
		return tmpPath;
	}

	/**
	 * Fetches a server temp file through getTemp, asking the server to delete it afterwards, and
	 * writes it to toFile. It returns true only on HTTP 200. An empty or null fullPath skips the
	 * request and returns false. Exceptions are logged to create and rethrown.
	 */
	public boolean downloadFile(MetaDb metaDb, String address, String fullPath, File toFile, String wsSessionId) throws Exception
	{
		boolean success = false;

		if (fullPath != null && fullPath.length() > 0)
		{
			HTTPUtils httpUtils = new HTTPUtils();
			String url = address + "/dynawebservices/wsfiling";
			// fullPath is URL-encoded because it is a path value inside a query string; the
			// session id is inserted as is.
			String download = url + "?action=getTemp&deleteAfterDownload=true&" +
					"wsSessionId=" + wsSessionId + "&tmpFile=" + URLEncoder.encode(fullPath, "UTF-8");

			InputStream is = null;
			FileOutputStream fos = null;
			try
			{
				httpUtils.setTimeout(10 * 60 * 1000);
				is = httpUtils.sendPostRequest(download);
				if (httpUtils.getResponseCode() == 200)
				{
					fos = new FileOutputStream(toFile);
					int read;
					byte[] buffer = new byte[1024];
					while ((read = is.read(buffer)) >= 0)
					{
						fos.write(buffer, 0, read);
					}
					success = true;
				}
				else
				{
					// On a non-200 status, toFile is still written, holding only the
					// documenttext.conversionfailed text plus CRLF in the platform default
					// charset, and the method returns false.
					fos = new FileOutputStream(toFile);
					String errorMsg = "documenttext.conversionfailed" + "\r\n";
					fos.write(errorMsg.getBytes());
				}
			}
			catch (Exception e)
			{
				systemStatistic.create.error("Content could not be downloaded", null, e);
				throw e;
			}
			finally
			{
				if (fos != null)
					fos.close();
				if (is != null)
				{
					is.close();
				}
			}
		}
		return success;
	}

	/**
	 * Logs in with the instance credentials, or with the DocumentServiceProperties values when
	 * either is null, and returns the session id from the response without storing it.
	 */
	public String login(MetaDb metaDb, String address) throws Exception
	{
		DynaWebservicesCall dCall = new DynaWebservicesCall(address + "/dynawebservices/call");
		DocumentServiceLoginRequestBean loginReqBean = new DocumentServiceLoginRequestBean();
		if (userName != null && passWord != null) {
			loginReqBean.setUserName(userName);
			loginReqBean.setPassWord(passWord);
		}
		else {
			DocumentServiceProperties dsp = new DocumentServiceProperties();
			loginReqBean.setUserName(dsp.getMetaDbUser());
			loginReqBean.setPassWord(dsp.getMetaDbPassword());
		}
		DocumentServiceLoginResponseBean loginRespBean = (DocumentServiceLoginResponseBean) dCall
				.callStaticService(null, "DocumentService", "documentServiceLogin", DocumentServiceLoginResponseBean.class,
						loginReqBean);
		return loginRespBean.getWsSessionId();
	}
	
	/**
	 * Sends a login request with no credentials under the stored wsSessionId and discards the
	 * response; performLogin uses this when a session id is already set.
	 */
	public void loginInternal(MetaDb metaDb, String address) throws Exception
	{
		DynaWebservicesCall dCall = new DynaWebservicesCall(address + "/dynawebservices/call");
		DocumentServiceLoginRequestBean loginReqBean = new DocumentServiceLoginRequestBean();

		dCall.callStaticService(wsSessionId, "DocumentService", "documentServiceLogin", DocumentServiceLoginResponseBean.class,
				loginReqBean);
	}
	
	/**
	 * Ends the given session with documentServiceLogout; the response is ignored.
	 */
	public void logout(MetaDb metaDb, String address, String wsSessionId) throws Exception
	{
		DynaWebservicesCall dCall = new DynaWebservicesCall(address + "/dynawebservices/call");
		DynaGenericRequestBean logoutReqBean = new DynaGenericRequestBean();
		dCall.callStaticService(wsSessionId, "DocumentService", "documentServiceLogout", DynaGenericResponseBean.class,
				logoutReqBean);
	}

	/**
	 * Sends serviceName with the parameters flattened into parallel name/value arrays, and
	 * rebuilds the reply arrays into a map. Slot 0 always carries StatisticHolder with the
	 * holder's class name, so a two-entry map yields arrays of length three; the other entries
	 * follow the map's iteration order. A reply with no names array gives an empty map.
	 */
	public Map<String, String> callDocumentService(MetaDb metaDb, String address,
			Map<String, String> parameters,
			String serviceName, String wsSessionId) throws Exception
	{
		DynaWebservicesCall dCall = new DynaWebservicesCall(address + "/dynawebservices/call");
		DocumentServiceRequestBean reqBean = new DocumentServiceRequestBean();
		reqBean.setServiceName(serviceName);

		int len = parameters.size();
		String[] paramNames = new String[len + 1];
		String[] paramValues = new String[len + 1];
		int i = 1;
		
		paramNames[0] = "StatisticHolder";
		paramValues[0] = systemStatistic.getClass().getName();
		
		for (Map.Entry<String, String> parameter : parameters.entrySet())
		{
			paramNames[i] = parameter.getKey();
			paramValues[i] = parameter.getValue();
			i++;
		}		
		reqBean.setParameterNames(paramNames);
		reqBean.setParameterValues(paramValues);

		// Only a value set through setTimeout replaces the call's own timeout.
		if(timeout != -1)
		    dCall.setTimeout(timeout);
	    try
        {
            DocumentServiceResponseBean respBean =
                (DocumentServiceResponseBean) dCall.callStaticService(wsSessionId, "DocumentService",
                    "callDocumentService", DocumentServiceResponseBean.class, reqBean);

            Map<String, String> retParameters = new HashMap<String, String>();
            if (respBean.getParameterNames() != null)
            {
                int respLen = respBean.getParameterNames().length;

                for (i = 0; i < respLen; i++)
                {
                    // The reply's values array must be at least as long as its names array;
                    // otherwise the index error is logged and rethrown by the catch block.
                    retParameters.put(respBean.getParameterNames()[i], respBean.getParameterValues()[i]);
                }
            }
            return retParameters;
        }
        catch (Exception e)
        {
            systemStatistic.create.error("Error calling documentService", null, e);
            throw e;
        }
	}

	/**
	 * Builds the same request and map as callDocumentService, but never applies timeout and logs
	 * nothing; exceptions go straight to the caller.
	 */
	public Map<String, String> callDocumentServiceCheck(MetaDb metaDb, String address,
			Map<String, String> parameters,
			String serviceName, String wsSessionId) throws Exception
	{
		DynaWebservicesCall dCall = new DynaWebservicesCall(address + "/dynawebservices/call");
		DocumentServiceRequestBean reqBean = new DocumentServiceRequestBean();
		reqBean.setServiceName(serviceName);

		int len = parameters.size();
		String[] paramNames = new String[len + 1];
		String[] paramValues = new String[len + 1];		
		
		paramNames[0] = "StatisticHolder";
		paramValues[0] = systemStatistic.getClass().getName();
		int i = 1;
		for (Map.Entry<String, String> parameter : parameters.entrySet())
		{
			paramNames[i] = parameter.getKey();
			paramValues[i] = parameter.getValue();
			i++;
		}		
		reqBean.setParameterNames(paramNames);
		reqBean.setParameterValues(paramValues);

		DocumentServiceResponseBean respBean = 
			(DocumentServiceResponseBean) dCall.callStaticService(wsSessionId, "DocumentService",
					"callDocumentService", DocumentServiceResponseBean.class, reqBean);

		Map<String, String> retParameters = new HashMap<String, String>();
		if (respBean.getParameterNames() != null)
		{
			int respLen = respBean.getParameterNames().length;

			for (i = 0; i < respLen; i++)
			{
				retParameters.put(respBean.getParameterNames()[i], 
						respBean.getParameterValues()[i]);
			}
		}
		return retParameters;
	}

	/**
	 * Overload with no extra parameters.
	 */
	public void convertFile(MetaDb metaDb, String server, String serviceName,
			File inputFile, File outputFile) throws Exception
	{
		convertFile(metaDb, server, serviceName, inputFile, outputFile, null); 
	}

	/**
	 * Opens inputFile, delegates to the stream overload with the file's length, and closes the
	 * stream even if the conversion throws.
	 */
	public void convertFile(MetaDb metaDb, String server, String serviceName,
			File inputFile, File outputFile, Map<String, String> addParameters) throws Exception
	{
		FileInputStream fis = new FileInputStream(inputFile);
		
		try {
			convertFile(metaDb, server, serviceName, fis, 
					inputFile.length(), outputFile, addParameters);
		}
		finally
		{
			if (fis != null)
				fis.close();
		}
	}
	
	/**
	 * Logs in, resolving the address and session if needed, and asks serviceName whether it is
	 * available. It returns true only when the reply contains the ServiceIsAvailable key, whatever
	 * its value, and it does not log out.
	 */
	public boolean checkServiceAvailable(MetaDb metaDb, String server,
										 String serviceName) throws Exception
	{
		boolean bRet = false;

		performLogin(metaDb, server);

		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("checkServiceAvailable", "true");
		Map<String, String> retParams = 
			callDocumentService(metaDb, address, parameters, serviceName, wsSessionId);

		if (retParams.containsKey("ServiceIsAvailable"))
		{
			bRet = true;
		}
		return bRet;
	}
	
	/**
	 * The address is resolved only once per instance, after which the server argument is ignored.
	 * With no session it logs in and stores the new id; with one it calls loginInternal.
	 */
	private void performLogin(MetaDb metaDb, String server) throws Exception
	{	
		if (address == null)
		{
			address = getServerAddress(metaDb, server);
		}
		
		if (wsSessionId == null)
	    {
		    wsSessionId = login(metaDb, address);
	    }
		else
		{
		    loginInternal(metaDb, address);
		}
	}

	public void convertFile(MetaDb metaDb, String server, String serviceName,
			InputStream inputStream, long fileSize, File outputFile) throws Exception
	{
		convertFile(metaDb, server, serviceName, inputStream, fileSize, outputFile, null); 
	}

	/**
	 * Full conversion: log in, check availability, upload, run the service with inputFile set to
	 * the uploaded path, then download to outputFile or log the failure details. An unavailable
	 * service only produces a warning, with no upload and no exception. Logout is reached only if
	 * no earlier step throws.
	 */
	public void convertFile(MetaDb metaDb, String server, String serviceName,
			InputStream inputStream, long fileSize, File outputFile, 
			Map<String, String> addParameters) throws Exception
	{
	      
		// The first callDocumentService sends only checkServiceAvailable=true, plus the
		// StatisticHolder entry.
		Map<String, String> parameters = new HashMap<String, String>();
		performLogin(metaDb, server);

		parameters.put("checkServiceAvailable", "true");
		Map<String, String> retParams = 
			callDocumentService(metaDb, address, parameters, serviceName, wsSessionId);

		if (!retParams.containsKey("ServiceIsAvailable"))
		{
			systemStatistic.create.warn("service not available: " + serviceName, null, null);
		}
		else
		{
			if(systemStatistic.create.logDebug())
			    systemStatistic.create.debug("service available: " + serviceName, null, null);

			String uplPath = uploadFile(metaDb, address, inputStream, 
					fileSize, wsSessionId);
			if (addParameters != null)
			{
				// The caller's map is used directly, so it gains an inputFile entry.
				parameters = addParameters;
			}
			else
			{
				parameters = new HashMap<String, String>();
			}

			if(systemStatistic.create.logDebug())
			    systemStatistic.create.debug("Temp file uploaded to service: " + uplPath, null, null);

			parameters.put("inputFile", uplPath);

			if(systemStatistic.create.logDebug())
			    systemStatistic.create.debug("Calling documentService: address=" + address + ", serviceName=" + serviceName, null, null);

			retParams = callDocumentService(metaDb, address, parameters, serviceName, wsSessionId);
			String error = retParams.get("SystemStatisticError");
			String output = retParams.get("SystemStatisticOutput");


			// Only the presence of the failed key picks the branch; its value is never read.
			if (retParams.containsKey("failed"))
			{
				if(error == null && output == null)
				{
					systemStatistic.create.error("Conversion failed: serviceName=" + serviceName, null, null);
				} 
				else 
				{
					// Joins the error and output texts with a blank line when both exist, so E and
					// O become E, two newlines, O; either one alone is used as is.
					String detail = "";

					if (error != null)
					{
						detail = error;
						if (output != null)
						{
							detail = detail + "\n\n";
						}
					}

					if (output != null)
					{
						detail = detail + output;
					}
					systemStatistic.create.error("Conversion failed: serviceName=" + serviceName, detail, null, null);
				}
			}
			else
			{
					// A missing outputFile key gives null, which downloadFile treats as nothing to
					// fetch.
					String fullPath = retParams.get("outputFile");

					if(systemStatistic.create.logDebug())
					    systemStatistic.create.debug("Conversion finished: fullPath=" + fullPath + ", toFile=" + outputFile, null, null);

					// The boolean result is not checked; after a non-200 download, outputFile
					// holds only the failure marker text.
					downloadFile(metaDb, address, fullPath, outputFile, wsSessionId);
			}
		}

		logout(metaDb, address, wsSessionId);
	}

	/**
	 * Opens inputFile, delegates with its length, and closes the stream afterwards.
	 */
	public void generateFormDocument(MetaDb metaDb, String server, 
		Map<String, String> parameters, File inputFile, File outputFile) throws Exception
	{
		FileInputStream fis = new FileInputStream(inputFile);

		try {
			generateFormDocument(metaDb, server, parameters, fis, inputFile.length(), outputFile);
		}
		finally
		{
			if (fis != null)
			{
				fis.close();
			}
		}
	}

	/**
	 * Uploads the input and runs the fixed convertFormDocument service with the caller's
	 * parameters plus inputFile, with no availability check first; the caller's map is modified. A
	 * failed key logs a warning; otherwise outputFile is downloaded. Logout is reached only if
	 * nothing throws.
	 */
	public void generateFormDocument(MetaDb metaDb, String server,
		Map<String, String> parameters,
		InputStream inputStream, long fileSize, File outputFile) throws Exception
	{
		performLogin(metaDb, server);

		String uplPath = uploadFile(metaDb, address, inputStream, fileSize, 
				wsSessionId);

		parameters.put("inputFile", uplPath);

		Map<String, String> retParams = callDocumentService(metaDb, address, parameters, 
				"convertFormDocument", wsSessionId);

		if (retParams.containsKey("failed"))
		{
			systemStatistic.create.warn("Conversion failed: convertFormDocument", null, null);
		}
		else
		{
			String fullPath = retParams.get("outputFile");
			downloadFile(metaDb, address, fullPath, outputFile, wsSessionId);
		}

		logout(metaDb, address, wsSessionId);
	}

	/**
	 * Opens inputFile, delegates with its length, and closes the stream afterwards.
	 */
	public void printDocument(MetaDb metaDb, String server,
			String serviceName, String printerName, File inputFile) throws Exception
	{
		FileInputStream fis = new FileInputStream(inputFile);

		try {
			printDocument(metaDb, server, serviceName, printerName, fis, 
					inputFile.length());
		}
		finally
		{
			if (fis != null)
			{
				fis.close();
			}
		}
	}

	/**
	 * Uploads the input and runs serviceName with inputFile and printerName; nothing is
	 * downloaded. Logout happens before the failed check, so the warning is logged after the
	 * session has ended.
	 */
	public void printDocument(MetaDb metaDb, String server,
			String serviceName, String printerName, 
			InputStream inputStream, long fileSize) throws Exception
	{
		performLogin(metaDb, server);

		String uplPath = uploadFile(metaDb, address, inputStream, 
				fileSize, wsSessionId);

		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("inputFile", uplPath);
		parameters.put("printerName", printerName);

		Map<String, String> retParams = 
			callDocumentService(metaDb, address, parameters, serviceName, wsSessionId);

		logout(metaDb, address, wsSessionId);
		
		if (retParams.containsKey("failed"))
		{
			systemStatistic.create.warn("Conversion failed: serviceName=" + serviceName, null, null);
		}
	}

	/**
	 * Calls serviceName with only the StatisticHolder entry and returns the reply map, or null
	 * when the reply contains failed; the session is logged out in both cases.
	 */
	public Map<String, String> requestStatus(MetaDb metaDb, String server,
			String serviceName) throws Exception
	{
		performLogin(metaDb, server);

		Map<String, String> parameters = new HashMap<String, String>();
		Map<String, String> retParams = 
			callDocumentService(metaDb, address, parameters, serviceName, wsSessionId);

		logout(metaDb, address, wsSessionId);
		
		if (retParams.containsKey("failed"))
		{
			systemStatistic.create.warn("Conversion failed: serviceName=" + serviceName, null, null);
			return null;
		}
		return retParams;
	}

	/**
	 * Passed as the server argument, this constant becomes the MetaDb key prefix
	 * MAIN_SERVER_MANAGEMENT/DEFAULTSERVER.
	 */
	public String getDefaultServer()
	{
		return "DEFAULTSERVER";
	}
	
	public static void main(String[] args)
	{
	}

	public int getTimeout()
	{
		return timeout;
	}

	/**
	 * Affects only callDocumentService; uploadFile and downloadFile set their own ten-minute
	 * timeouts, and callDocumentServiceCheck ignores this value.
	 */
	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}
}
