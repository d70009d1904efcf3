/*
 * Statistic holder that sends both common and create logging to the DocumentServiceStatistic
 * singleton, and also creates the logging config singleton.
 */
package valdator.documentservice.client.common;

public class DefaultDocumentServiceStatisticHolder extends DocumentServiceStatisticHolder {

	public DefaultDocumentServiceStatisticHolder() {
		super(DocumentServiceStatistic.getInstance(), DocumentServiceStatistic.getInstance());
		DocumentServiceLoggingConfig.getInstance();
	}

}
