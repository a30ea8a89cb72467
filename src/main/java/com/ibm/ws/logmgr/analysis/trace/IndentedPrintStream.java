/*
 * Keeps the indent as a string that grows by three spaces on each indent call and shrinks by three
 * on each unindent, never going below empty.
 */
package com.ibm.ws.logmgr.analysis.trace;

import java.io.PrintStream;

/**
 * Prints lines through a PrintStream with the current indent in front of each of them.
 */
public class IndentedPrintStream {

	private static final String INDENT = "   ";

	private final PrintStream out;
	private String indent = "";

	public IndentedPrintStream(PrintStream out) {
		this.out = out;
	}

	public PrintStream getPrintStream() {
		return out;
	}

	public void indent() {
		indent = indent + INDENT;
	}

	public void unindent() {
		if (indent.length() >= INDENT.length()) {
			indent = indent.substring(INDENT.length());
		}
	}

	/**
	 * Each line of a text holding line breaks gets the indent.
	 */
	public void println(String s) {
		// String.valueOf prints "null" for a null argument. Only "\n" is matched, so a text with
		// "\r\n" keeps its carriage returns before each indent.
		out.println(indent + String.valueOf(s).replace("\n", "\n" + indent));
	}
}
