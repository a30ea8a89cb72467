/*
 * Immutable record of one raw line and where it came from. The three-argument constructor leaves
 * the router type at -1. Equality compares text, line number and file, but any two end-of-file
 * lines are equal regardless of file.
 */
package com.ibm.ws.logmgr.analysis.trace;

import java.io.File;

/**
 * One line read from a trace file, with the file, its line number and the router type of the file
 * (-1 while unknown). A line whose text is null marks the end of a file.
 */
public class TraceLine {

	/**
	 * Equal to every line whose text is null, that is, to every end-of-file line.
	 */
	public static final TraceLine NullTraceLine = new TraceLine(null, null, 0L);

	private final String line;
	private final File file;
	private final long lineno;
	private final int routerLogType;

	public TraceLine(String line, File file, long lineno) {
		this(line, file, lineno, -1);
	}

	public TraceLine(String line, File file, long lineno, int routerLogType) {
		this.line = line;
		this.file = file;
		this.lineno = lineno;
		this.routerLogType = routerLogType;
	}

	public String getLine() {
		return line;
	}

	public File getFile() {
		return file;
	}

	public long getLineno() {
		return lineno;
	}

	public int getRouterLogType() {
		return routerLogType;
	}

	public boolean equals(Object o) {
		if (!(o instanceof TraceLine)) {
			return false;
		}
		TraceLine t = (TraceLine) o;
		if (line == null || t.line == null) {
			// When either text is null, the lines are equal only if both are null, ignoring file
			// and number; this lets NullTraceLine.equals detect the end of any file.
			return line == t.line;
		}
		return line.equals(t.line) && lineno == t.lineno && (file == null ? t.file == null : file.equals(t.file));
	}

	public int hashCode() {
		if (line == null) {
			return 0;
		}
		// The file is left out of the hash, which stays consistent with equals because equal lines
		// always share text and number.
		return line.hashCode() * 31 + Long.hashCode(lineno);
	}
}
