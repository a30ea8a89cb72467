/*
 * Holds the reading state that subclasses advance: the file list, the index of the next file to
 * open and the look-ahead TraceLine. hasNextLine is false both before any line is read and once
 * the look-ahead is an end-of-file line. nextIsContinuation lets callers join multi-line entries
 * by peeking without consuming.
 */
package com.ibm.ws.logmgr.analysis.trace;

import java.io.File;

/**
 * The trace files of one server log directory, read line by line through a one-line look-ahead.
 * Subclasses list and open the files and fill the header values.
 */
public abstract class WASTraceDir {

	public static final String FS = File.separator;

	/**
	 * Router type of a DP router log, whose lines are one entry each.
	 */
	private static final int DP_ROUTER_FILE = 2;

	protected File dir = null;
	protected File rootDir = null;
	/**
	 * Null until the files are listed or set; hasNextFile treats null as no files.
	 */
	protected File[] files = null;
	protected int nextFileIdx = 0;
	protected TraceLine nextTraceLine = null;
	protected String codepage = "US-ASCII";
	protected TraceFileFilter traceFileFilter = new TraceFileFilter();

	protected String cellName = null;
	protected String ndVersion = null;
	protected String nodeName = null;
	protected String serverName = null;
	protected String xdVersion = null;
	protected String processName = null;

	public void setCodepage(String codepage) {
		this.codepage = codepage;
	}

	public String getCodepage() {
		return codepage;
	}

	public void setTraceFileFilter(TraceFileFilter traceFileFilter) {
		this.traceFileFilter = traceFileFilter;
	}

	/**
	 * Reads these files instead of listing the directory.
	 */
	public void setFiles(File[] files) {
		this.files = files;
	}

	public File getFile() {
		return dir;
	}

	public String getNdVersion() {
		return ndVersion;
	}

	public String getXdVersion() {
		return xdVersion;
	}

	public String getCellName() {
		return cellName;
	}

	public String getNodeName() {
		return nodeName;
	}

	public String getServerName() {
		return serverName;
	}

	public boolean hasNextFile() {
		// Also false for a negative index, so setting nextFileIdx below 0 stops reading.
		return files != null && nextFileIdx >= 0 && nextFileIdx < files.length;
	}

	public boolean hasNextLine() {
		// NullTraceLine.equals matches any line with null text, so an end-of-file line from any
		// file ends the look-ahead.
		return nextTraceLine != null && !TraceLine.NullTraceLine.equals(nextTraceLine);
	}

	/**
	 * True when the look-ahead line continues the current entry: a Java or IHS line that does not
	 * start with '['. A DP router line is always an entry of its own.
	 */
	public boolean nextIsContinuation() {
		if (!hasNextLine() || nextTraceLine.getRouterLogType() == DP_ROUTER_FILE) {
			return false;
		}
		// hasNextLine has already ruled out null text here. For example "   at Foo.bar" continues
		// an entry, while "[10:01] text" starts one.
		return !nextTraceLine.getLine().startsWith("[");
	}
}
