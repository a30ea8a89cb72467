/*
 * Immutable value type keyed on its token alone, so a hash set or map holds one type per token
 * whatever its label. toString trims the label and shows the token in parentheses.
 */
package com.ibm.ws.logmgr.analysis.trace;

/**
 * A kind of log entry: the text that marks it in a line and the label shown for it. Types are
 * equal when their tokens are; several types share a label.
 */
public class LogEntryType {

	private final String token;
	private final String userFriendlyLabel;

	public LogEntryType(String token, String userFriendlyLabel) {
		this.token = token;
		this.userFriendlyLabel = userFriendlyLabel;
	}

	public String getToken() {
		return token;
	}

	public String getUserFriendlyLabel() {
		return userFriendlyLabel;
	}

	public boolean equals(Object o) {
		return (o instanceof LogEntryType) && token.equals(((LogEntryType) o).token);
	}

	public int hashCode() {
		return token.hashCode();
	}

	public String toString() {
		return userFriendlyLabel.trim() + " (" + token + ")";
	}
}
