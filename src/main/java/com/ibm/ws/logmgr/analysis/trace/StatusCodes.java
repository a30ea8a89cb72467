/*
 * Maps HTTP status codes to text: a static block fills one table keyed by full three-character
 * codes and another keyed by the leading digit. Both lookup methods first normalize the input
 * through fixStatusCode, then consult their table, and a code missing from the table yields null.
 */
package com.ibm.ws.logmgr.analysis.trace;

import java.util.Hashtable;

public class StatusCodes {
	/**
	 * general is keyed by the first digit only and specific by the full three-character code; both
	 * are filled once in the static block and only read afterwards.
	 */
	private static final Hashtable<String,String> general 	= new Hashtable<String,String>();
	private static final Hashtable<String,String> specific 	= new Hashtable<String,String>();
	
	private static final String noStatusCode = "N/A";
	static {
		general.put("1", 	"Informational");
		specific.put("100",	"Continue");	
		specific.put("101",	"Switching Protocols");	
		general.put("2",	"Success");		
		specific.put("200",	"OK");		
		specific.put("201",	"Created");		
		specific.put("202",	"Accepted");		
		specific.put("203",	"Non-Authoritative Information");		
		specific.put("204",	"No Content");		
		specific.put("205",	"Reset Content");		
		specific.put("206",	"Partial Content");		
		general.put("3",	"Redirection");		
		specific.put("300", "Multiple Choices");		
		specific.put("301", "Moved Permanently");		
		specific.put("302", "Found");		
		specific.put("303", "See Other");		
		specific.put("304", "Not Modified");		
		specific.put("305", "Use Proxy");		
		specific.put("306", "(Unused)");		
		specific.put("307", "Temporary Redirect");		
		general.put("4", "Client Error");		
		specific.put("400", "Bad Request");		
		specific.put("401", "Unauthorized");		
		specific.put("402", "Payment Required");		
		specific.put("403", "Forbidden");		
		specific.put("404", "Not Found");		
		specific.put("405", "Method Not Allowed");		
		specific.put("406", "Not Acceptable");		
		specific.put("407", "Proxy Authentication Required");		
		specific.put("408", "Request Timeout");		
		specific.put("409", "Conflict");		
		specific.put("410", "Gone");		
		specific.put("411", "Length Required");		
		specific.put("412", "Precondition Failed");		
		specific.put("413", "Request Entity Too Large");		
		specific.put("414", "Request-URI Too Long");		
		specific.put("415", "Unsupported Media Type");		
		specific.put("416", "Requested Range Not Satisfiable");		
		specific.put("417", "Expectation Failed");		
		general.put("5", "Server Error");		
		specific.put("500", "Internal Server Error");		
		specific.put("501", "Not Implemented");		
		specific.put("502", "Bad Gateway");		
		specific.put("503", "Service Unavailable");		
		specific.put("504", "Gateway Timeout");		
		specific.put("505", "HTTP Version Not Supported");	
	}
	
	/**
	 * Normalizes a raw status field: null becomes 'N/A', empty stays empty, surrounding spaces are
	 * trimmed and anything past three characters is cut, so ' 404 Not Found' becomes '404'. A
	 * value of only spaces trims to an empty string.
	 */
	public static final String fixStatusCode(String status) {
		if (status == null)
			return noStatusCode;
		
		if (status.length() < 1 )
			return "";
		
		// The trim runs only when a plain space leads or trails, so a value such as a tab followed
		// by 404 keeps its tab and is cut to the tab plus '40'.
		if (status.startsWith(" ") || status.endsWith(" "))
			status = status.trim();

		//Keep only the three-digit code.
		if (status.length() > 3)
			status = status.substring(0,3);
		
		return status;
	}
	
	public static String getSpecificDescription(String code) {
		String result = "";
		code = fixStatusCode(code);
		// A null input comes back as 'N/A' rather than a lookup result; a code absent from the
		// table, such as '999', returns null.
		if (code.equals(noStatusCode))
			return noStatusCode;
		
		if (code.length() < 1 )
			return "";
		
		result = specific.get(code);

		return result;
	}

	public static String getGeneralDescription(String code) {
		String result = "";
		code = fixStatusCode(code);
		if (code.equals(noStatusCode))
			return noStatusCode;
		
		if (code.length() < 1 )
			return "";

		// Only the first character is looked up, so '503' gives 'Server Error'; a leading
		// character other than 1 to 5 returns null.
		result = general.get(code.substring(0,1));

		return result;
	}
}
