/*
 * Accepts files whose name starts with a configured prefix and ends with a configured suffix,
 * defaulting to an empty prefix and '.log'.
 */
package com.ibm.ws.logmgr.analysis.trace;

import com.ibm.ws.logmgr.util.Log;

import java.io.File;
import java.io.FileFilter;

public class TraceFileFilter implements FileFilter  {
	private static final Log log = new Log("TraceFileFilter");
	public static final String DEFAULT_TRACE_SUFFIX = ".log";
	public static final String DEFAULT_TRACE_PREFIX = "";
	private String tracePrefix = DEFAULT_TRACE_PREFIX;
	private String traceSuffix = DEFAULT_TRACE_SUFFIX;
	public TraceFileFilter() {}

	@Override
	public boolean accept(File file) {
		boolean result = false;
		String fileName = null;
		String compareFilePrefix = tracePrefix; //Local copies so null settings can fall back to the defaults.
		String compareFileSuffix = traceSuffix;
		if (file != null) {
			if (compareFilePrefix == null)
				compareFilePrefix = DEFAULT_TRACE_PREFIX;
			if (compareFileSuffix == null)
				compareFileSuffix = DEFAULT_TRACE_SUFFIX;
			fileName = file.getName();
			result = fileName.startsWith(compareFilePrefix) && fileName.endsWith(compareFileSuffix);
		}
		if (log.isDebugEnabled())
			log.debug("accept(" +fileName+ ")=" +result + "  prefix=" + compareFilePrefix + ", suffix=" + compareFileSuffix);
		return result;
	}

	public void setTracePrefix(String tp) {
		tracePrefix = tp;
	}
	public String getTracePrefix() {
		return tracePrefix;
	}
	public String getTraceSuffix() {
		return traceSuffix;
	}

	public void setTraceSuffix(String traceSuffix) {
		this.traceSuffix = traceSuffix;
	}
}
