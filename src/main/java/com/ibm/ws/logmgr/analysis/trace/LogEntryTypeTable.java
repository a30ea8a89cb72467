/*
 * Matching is by substring in insertion order, so a type whose token contains another type's token
 * must be added before it; otherwise its lines match the shorter token first.
 */
package com.ibm.ws.logmgr.analysis.trace;

import java.util.ArrayList;

/**
 * The known log entry types in the order added; a line is of the first type whose token it
 * contains.
 */
public class LogEntryTypeTable {

	private final ArrayList<LogEntryType> types = new ArrayList<LogEntryType>();

	public void add(LogEntryType type) {
		types.add(type);
	}

	/**
	 * Returns null for a null line or a line that contains no token.
	 */
	public LogEntryType find(String line) {
		if (line == null) {
			return null;
		}
		for (LogEntryType type : types) {
			if (line.contains(type.getToken())) {
				return type;
			}
		}
		return null;
	}
}
