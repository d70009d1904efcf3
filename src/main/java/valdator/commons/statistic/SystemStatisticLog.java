/*
 * A plain bean with one field per part of a log entry; it checks nothing, so every field may be
 * null until set and exception is false by default.
 */
package valdator.commons.statistic;

import java.util.Date;

/**
 * One entry of the log ring of a statistic, check or action.
 */
public class SystemStatisticLog {

	/**
	 * setDate stores the given Date object itself, so later changes to that object show here.
	 */
	private Date date;
	/**
	 * Kept as free text; no set of values is enforced here.
	 */
	private String severity;
	private String detail;
	private String message;
	private String objectId;
	private boolean exception;

	public Date getDate() {
		return this.date;
	}

	public void setDate(final Date date) {
		this.date = date;
	}

	public String getSeverity() {
		return this.severity;
	}

	public void setSeverity(final String severity) {
		this.severity = severity;
	}

	public String getDetail() {
		return this.detail;
	}

	public void setDetail(final String detail) {
		this.detail = detail;
	}

	public String getMessage() {
		return this.message;
	}

	public void setMessage(final String message) {
		this.message = message;
	}

	public String getObjectId() {
		return this.objectId;
	}

	public void setObjectId(final String objectId) {
		this.objectId = objectId;
	}

	public boolean isException() {
		return this.exception;
	}

	public void setException(final boolean exception) {
		this.exception = exception;
	}
}
