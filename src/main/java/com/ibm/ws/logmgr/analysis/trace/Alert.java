/*
 * Immutable pair of an optional entry and a message. toString appends the entry's text right after
 * " at", with no space between them.
 */
package com.ibm.ws.logmgr.analysis.trace;

import com.ibm.wsspi.logmgr.analysis.trace.LogEntry;

/**
 * A finding worth the user's attention, with the log entry it concerns (may be null).
 */
public class Alert {

	private final LogEntry logEntry;
	private final String message;

	public Alert(LogEntry le, String message) {
		this.logEntry = le;
		this.message = message;
	}

	public String toString() {
		return (logEntry == null) ? message : message + " at" + logEntry;
	}
}
