/*
 * Logs in to the dynamic web service and uses the returned session id to build a MetaDb. It then
 * asks the "Report" service's generateReport operation to render a report from an inline CSV data
 * source and one parameter, in two formats. The same session id ties the login, the service call
 * and the two later downloads through WSReportUtils together, so login must run first. Any failure
 * is printed rather than rethrown.
 */
package valdator.reporting.client.tests;

import valdator.agceptit.dynawebservices.client.beans.LoginRequestBean;
import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbEnvironment;
import valdator.reporting.client.beans.GenerateReportRequestBean;
import valdator.reporting.client.beans.GenerateReportResponseBean;
import valdator.reporting.client.utils.WSReportUtils;

import java.io.File;

public class TestSampleReport {
	public static void main(String[] args) {
		try {
			String address = "http://reports.example";
			DynaWebservicesCall call = new DynaWebservicesCall(address
					+ "/dynawebservices/call");
			LoginRequestBean reqBean = new LoginRequestBean();
			reqBean.setUserName("demo");
			reqBean.setPassWord("CHANGE_ME");
			LoginResponseBean responseBean = call.login(null, reqBean);

			// lese jetzt das Environment
			MetaDbEnvironment mdbEnv = new MetaDbEnvironment();
			// The environment carries only the login's session id, which MetaDb.getInstance reads
			// from here.
			mdbEnv.setParameter("wsSessionId", responseBean.getWsSessionId());

			// erstelle die MetaDB mit dem Environment
			MetaDb metaDb = MetaDb.getInstance(mdbEnv);


			GenerateReportRequestBean requestBean = new GenerateReportRequestBean();
			String cvsDS = "";
			cvsDS += "NormalField;EditAbleField\n";
			// The CSV has a header row and one data row; the first field is quoted and its inner
			// quotes are doubled, the usual CSV escape.
			cvsDS += "\"A Normal \"\"DS Field\"\"\";Please edit me";
			// Source names and source contents are parallel arrays, matched by index.
			requestBean.setCvsDataSourceNames(new String[] { "MainDataSource" });
			requestBean.setCvsDataSources(new String[] { cvsDS });
			
			requestBean.setParameterNames(new String[]{"TransferedParameter"});
			requestBean.setParameterValues(new String[]{"I am transfered"});
			
			requestBean.setReportName("TestReport");
			requestBean.setReturnReports(true);
			requestBean.setOutputFormats(new String[]{"pdf", "rtf"});
			
			
			

			requestBean.setSaveReport(false);
			GenerateReportResponseBean respBean = (GenerateReportResponseBean) call
					.callDynamicService(responseBean
							.getWsSessionId(), metaDb, "Report",
							"generateReport", requestBean);
			
			String reportTicket = respBean.getReportTicket();
			String[] returnedReports = respBean.getReturnedReports();
			System.err.println("ReportTicket: " + reportTicket);
			
			
			System.err.println("ReportTicket: " + reportTicket);
			WSReportUtils repUtils = new WSReportUtils();
			// download the returned reports
	          File outFile = new File("c:\\dummy.pdf");
	          // Indexes 0 and 1 assume the returned names follow the requested format order, pdf
	          // then rtf; with fewer entries this line throws.
	          repUtils.downloadFile(address, responseBean.getWsSessionId(), returnedReports[0],
	              outFile);
	          
	          File outFile2 = new File("c:\\dummy.rtf");
	          repUtils.downloadFile(address, responseBean.getWsSessionId(), returnedReports[1],
	              outFile2);
	          
			
		} catch (Throwable t) {
			// Because Throwable is caught here, "Finished" is printed whether or not the run
			// succeeded.
			t.printStackTrace(System.err);
		}
		System.err.println("Finished");
	}
	
}
