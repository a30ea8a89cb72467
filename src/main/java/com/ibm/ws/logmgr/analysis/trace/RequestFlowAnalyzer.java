/*
 * Command-line entry point that turns arguments into settings on an ODRRequestFlowAnalyzer and
 * runs it over trace files. main() first fills the parameter table through init(), parses options
 * up to the first non-option argument, then copies filters and flags onto the analyzer and onto a
 * TraceFileFilter. The remaining arguments must be either one directory or one or more files, and
 * from them an ODRTraceDir is built, configured and initialized. Its router type can change the
 * default triggers before the three time triggers are parsed. Any counted error ends the run with
 * exit code 1; otherwise the settings and trace header are printed and the analyzer executes.
 */
package com.ibm.ws.logmgr.analysis.trace;

import com.ibm.ws.logmgr.analysis.trace.odr.ODRFlowImpl;
import com.ibm.ws.logmgr.analysis.trace.odr.ODRRequestFlowAnalyzer;
import com.ibm.ws.logmgr.analysis.trace.odr.ODRTraceDir;
import com.ibm.ws.logmgr.cli.NotAParameterException;
import com.ibm.ws.logmgr.cli.ParameterDefinition;
import com.ibm.ws.logmgr.cli.ParameterTable;
import com.ibm.ws.logmgr.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Properties;

/**
 * Holds only static state: the parameter table filled by init(), the router type found by main(),
 * and trigger defaults that main() may replace.
 */
public class RequestFlowAnalyzer {
	public static final String TOOL_NAME = "RequestFlowAnalyzer";
	/**
	 * Argument modes for the path loop in main(): MODE_UNKNOWN until the first path is seen, then
	 * MODE_FILES for one or more files or MODE_DIR for a single directory; mixing the two ends the
	 * run with exit code 1.
	 */
	public static final int MODE_UNKNOWN 	= 0;
	public static final int MODE_FILES 		= 1;
	public static final int MODE_DIR 		= 2;

	public static final String SEPARATOR = "===============================================================================";

	/**
	 * Property keys under which parseArguments stores option values; main() reads them back from
	 * the Properties object, and for the flag keys it only tests whether they are present.
	 */
	public static final String OTHER_SERVER_TIME_TRIGGER	= "OTHER_SERVER_TIME_TRIGGER";
	public static final String REQUEST_TIME_TRIGGER 		= "REQUEST_TIME_TRIGGER";
	public static final String RESPONSE_TIME_TRIGGER 		= "RESPONSE_TIME_TRIGGER";
	public static final String STATUS_CODES					= "STATUS_CODES";
	public static final String REQUEST_IDS					= "REQUEST_IDS";
	public static final String RULE_ID_TRIGGER 			    = "RULE_IDS";
	public static final String NOSUMMARY_FLAG 	 			= "NOSUMMARY_FLAG";
	public static final String ALERTLIST_FLAG 	 			= "ALERTLIST_FLAG";
	public static final String NOFOLLOW_FLAG 	 			= "NOFOLLOW_FLAG";
	public static final String FILTER_FLAG 		 			= "FILTER_FLAG";
	public static final String LOGFILE_PREFIX_FLAG 	 		= "LOGFILE_PREFIX_FLAG";
	public static final String LOGFILE_SUFFIX_FLAG 	 		= "LOGFILE_SUFFIX_FLAG";
	public static final String CODEPAGE   		 			= "CODEPAGE";


	/**
	 * Left non-final because main() replaces the request and response defaults when the trace is
	 * IHS_ROUTER_FILE; the usage text built by init() keeps the values these held when init() ran.
	 */
	public static String DEFAULT_OTHER_SERVER_TIME_TRIGGER = "2000";
	public static String DEFAULT_REQUEST_TIME_TRIGGER 	= "500";
	public static String DEFAULT_RESPONSE_TIME_TRIGGER 	= "50";

	private static final Log log = new Log("RequestFlowAnalyzer");
	private static final ParameterTable formalArgs = new ParameterTable();
	
	/**
	 * Stays -1 until main() copies the router type from the initialized trace directory.
	 */
	private static int routerFileType = -1;

	/**
	 * Compared against ODRTraceDir.getRouterType(); any other value leaves the router type printed
	 * as undefined.
	 */
	public static final int JAVA_ROUTER_FILE = 0;
	public static final int IHS_ROUTER_FILE  = 1;
	public static final int DP_ROUTER_FILE   = 2;

	
	//Init the command line parameter/argument framework
	public static void init() {
		// Each definition maps a command-line name to a property key plus help text; the final
		// boolean is true for the options main() reads as values and false for the switches it
		// only checks for presence.
		formalArgs.put(new ParameterDefinition("downstreamServerTimeTrigger",	OTHER_SERVER_TIME_TRIGGER, false, null, null, "Requests that exceed this time in the downstream (back-end) server(s) will trigger an alert. Default=" + DEFAULT_OTHER_SERVER_TIME_TRIGGER + "ms", true));
		formalArgs.put(new ParameterDefinition("requestTimeTrigger", 			REQUEST_TIME_TRIGGER, 	  false, null, null, "Requests that exceed this time in the ODR during request processing will trigger an alert. Default=" + DEFAULT_REQUEST_TIME_TRIGGER + "ms", true));
		formalArgs.put(new ParameterDefinition("responseTimeTrigger",			RESPONSE_TIME_TRIGGER,    false, null, null, "Requests that exceed this time in the ODR during response processing will trigger an alert. Default=" + DEFAULT_RESPONSE_TIME_TRIGGER + "ms", true));
		formalArgs.put(new ParameterDefinition("statusCode",					STATUS_CODES, 			  false, null, null, "Comma-separated list of status codes that will be displayed. E.g. 404,503,504. Default=all.", true));
		formalArgs.put(new ParameterDefinition("requestId",						REQUEST_IDS,              false, null, null, "Comma-separated list of request IDs to be displayed.  Default=display all flows", true));
		formalArgs.put(new ParameterDefinition("ruleId",						RULE_ID_TRIGGER,          false, null, null, "Only requests which match the provided rule ID's rule will be displayed.  Default=display all flows.", true));
		formalArgs.put(new ParameterDefinition("nosummary",						NOSUMMARY_FLAG,           false, null, null, "Suppress summary information.  Default=display summary information.", false));
		formalArgs.put(new ParameterDefinition("alertlist",					    ALERTLIST_FLAG,           false, null, null, "Activate the alert list information that appears at the bottom of the output.  Default=do not display alert list.", false));
		formalArgs.put(new ParameterDefinition("nofollow",					    NOFOLLOW_FLAG,            false, null, null, "Suppress following the request flow into the back-end server.", false));
		formalArgs.put(new ParameterDefinition("raw",							FILTER_FLAG,              false, null, null, "Display all trace records for the matching flows. Default=do not display raw records.", false));
		formalArgs.put(new ParameterDefinition("logFilePrefix",				LOGFILE_PREFIX_FLAG,      false, null, null, "Trace log file prefix override. Default is *", true));
		formalArgs.put(new ParameterDefinition("logFileSuffix",				LOGFILE_SUFFIX_FLAG,      false, null, null, "Trace log file suffix override. Default=.log", true));
		ParameterDefinition pd = new ParameterDefinition("codepage", CODEPAGE, false, null, null, "Codepage to use. Don't set this unless you really know what you're doing. Default=US-ASCII", true);
		pd.setHidden(true);	//Hide code page parameter from 'usage'.
		formalArgs.put(pd);
	}

	public static void main(String args[]) {
		Properties properties = new Properties();
		//Initialize the framework for accepting command line arguments.
		init();

		Log.setIncludeTimestamp(false);
		Log.setIncludeThread(false);
		IndentedPrintStream out = new IndentedPrintStream(System.out);
		IndentedPrintStream err = new IndentedPrintStream(System.err);

		// With no arguments there is nothing to parse, so only the usage text is printed and the
		// process exits with -1.
		if (args.length == 0) {
			usage();
			System.exit(-1);
		}

		int firstFileArg = -1;
		int errors = 0;
		try{
			// Parsing stops at the first argument that is not a known option, which is reported
			// through NotAParameterException; that argument's index becomes the start of the path
			// list.
			formalArgs.parseArguments(args, 0, args.length-1, properties);
		}
		catch (NotAParameterException e) {
			firstFileArg = e.getArgNum();
		}
		catch (Exception e) {
			// firstFileArg stays -1 here, so the check below ends the run before this error count
			// is ever used.
			err.println("Error while parsing arguments. exception=" + e);
			errors++;
		}

		//If no file names were provided we can't continue.
		if (firstFileArg < 0) {
			// Also reached when every argument parsed as an option, because then no exception set
			// firstFileArg.
			log.err("Missing trace file or directory specification. Check all parameters and their values, correct the problem, and try again.");
				System.exit(-1);			
		}

		//Main object for this tool -- the RequestFlowAnalyzer is how one controls the overall processing of files
		//given the filters provided.
		ODRRequestFlowAnalyzer rfa = new ODRRequestFlowAnalyzer();
		boolean rawModeOn = false;
		//Get 'raw' mode on the software if that's what we're doing...
		if (properties.getProperty(FILTER_FLAG) != null) {
			rawModeOn = true;
			rfa.setRawMode(true);
		}
		
		//Override summary mode?
		if (properties.getProperty(NOSUMMARY_FLAG) != null)
			rfa.setSummaryMode(false);				//Do not print summary info
		
		//Print alert list?
		if (properties.getProperty(ALERTLIST_FLAG) != null)
			rfa.setAlertListMode(true);
		
		//No-follow mode (i.e. only do ODR part)
		if (properties.getProperty(NOFOLLOW_FLAG) != null)
			rfa.setFollowRequest(false);
		
		//setRawMode() is static, so we have to call it separately
		ODRFlowImpl.setRawMode(rawModeOn);
		
		//Look for specific rule to be looked for
		rfa.setRuleIdTriggerStr(properties.getProperty(RULE_ID_TRIGGER, null));

		//Status codes specified?
		String codes = properties.getProperty(STATUS_CODES);
		// Each comma-separated entry is trimmed and blank entries are skipped; an entry that does
		// not parse as an int is reported and counted, but the run goes on so later checks can add
		// their own errors. For '404, ,abc' the set holds only 404 and errors rises by one.
		if (codes != null) {
			String[] testCodes = codes.split(",");
			HashSet<String> statusCodes = new HashSet<String>();
			for (int i = 0; i < testCodes.length; i++) {
				testCodes[i] = testCodes[i].trim();
				if (testCodes[i].length() == 0)
					continue;
				try {
					Integer.parseInt(testCodes[i]);
					statusCodes.add(testCodes[i]);
				}
				catch (Exception e) {
					errors++;
					err.println("Value '" + testCodes[i] + "' for statusCodes parameter is invalid.");		   
				}
			}
			rfa.setStatusCodeFilters(statusCodes);
		}

		//Request IDs to filter for specified?
		codes = properties.getProperty(REQUEST_IDS);
		// Request IDs are kept as trimmed text with no format check; repeated IDs collapse into
		// one entry in the HashSet.
		if (codes != null) {
			HashSet<String> requestIds = new HashSet<String>();
			String[] testCodes = codes.split(",");
			for (int i = 0; i < testCodes.length; i++) {
				testCodes[i] = testCodes[i].trim();
				if (testCodes[i].length() == 0)
					continue;
				requestIds.add(testCodes[i]);
			}
			rfa.setRequestIdFilters(requestIds);
		}
		
		// Only options given on the command line replace the filter's defaults; the same filter
		// object is handed to the analyzer here and to the trace directory later.
		String tracePrefix = properties.getProperty(LOGFILE_PREFIX_FLAG);
		String traceSuffix = properties.getProperty(LOGFILE_SUFFIX_FLAG);
		TraceFileFilter tff = new TraceFileFilter();
		if (tracePrefix != null)
			tff.setTracePrefix(tracePrefix);
		if (traceSuffix != null)
			tff.setTraceSuffix(traceSuffix);
		rfa.setTraceFileFilter(tff);

		//Override default codepage as set above by user?
		String codepage = properties.getProperty(CODEPAGE);
		ArrayList<File> fileList = null;
		int currentMode = MODE_UNKNOWN;
		// Every remaining argument must agree with the mode set by the first one. A path that is
		// neither an existing file nor a directory takes the directory branch.
		for (int i = firstFileArg; i < args.length; i++) {
			String fileName = args[i];
			File f = new File(fileName);
			// The 'a' plus 'n unknown type' split reads as 'an unknown type' for paths that are
			// neither a file nor a directory.
			log.debug("File '" + f + "' is a" + ( (f.isFile()) ? " file" : ((f.isDirectory()) ? " directory" : "n unknown type")));
			
			//Re-check that mode is consistent. If not, bail.
			if (f.isFile()) {
				switch (currentMode) {
					case MODE_FILES: break;
					// System.exit does not return, so this case never falls through into
					// MODE_UNKNOWN.
					case MODE_DIR:
						log.err("Expecting a directory, but '" + f.getPath() + "' is a file. ");
						System.exit(1);
					// The first file fixes the mode and creates the list, then leaves the switch
					// and is added below like every later file.
					case MODE_UNKNOWN:
						log.debug("MODE_FILES");
						currentMode = MODE_FILES;
						fileList = new ArrayList<File>();
				}
				fileList.add(f);
			}
			else {
				switch (currentMode) {
					case MODE_FILES:
						log.err("Expecting a file, but '" + f.getPath() + "' is a directory. ");
						System.exit(1);
					case MODE_UNKNOWN:
						log.debug("MODE_DIR");
							currentMode = MODE_DIR;
						break;
					// Only MODE_DIR reaches here, meaning a directory was already given.
					default:  //A second directory on the command line is treated as an error.
						log.err("Only one ODR log directory (or multiple ODR log files) may be specified as parameter.");
						System.exit(1);
				}
			}
		}
		ODRTraceDir traceDir = null;
		// The first path argument locates the trace directory: in files mode its parent, or the
		// current directory when the name has no parent part, so 'trace.log' gives '.'; in
		// directory mode the path itself.
		File f = new File(args[firstFileArg]);
		try {
			if (currentMode == MODE_FILES) 		//get containing directory.
				traceDir = ODRTraceDir.getTraceDir(f.getParentFile() == null? new File(".") : f.getParentFile());
			else
				traceDir = ODRTraceDir.getTraceDir(f);
		}
	    catch (Exception e) {
			if (log.isDebugEnabled()) e.printStackTrace();
			log.err("Error while creating traceDir object for '" + f.getParentFile() + "' Exception=" + e);
			System.exit(1);
	    }
		// A null result is handled apart from an exception, and either one ends the run with exit
		// code 1.
		if (traceDir == null) {
			log.err("Could not determine trace file directory for file '" + f.getPath() + "'. Please ensure it exists.");
			System.exit(1);			
		}
			
		// Codepage, filter and explicit file list are all set before init() runs; US-ASCII is used
		// when no codepage option was given.
		traceDir.setCodepage(properties.getProperty(CODEPAGE, "US-ASCII"));
		traceDir.setTraceFileFilter(tff);
		// fileList is non-null only in files mode, so in directory mode no file list is passed.
		if (fileList != null) {
			traceDir.setFiles(fileList.toArray(new File[0]));			
		}
		
		try{
			traceDir.init();
		}

		catch(Exception ex){
			if (log.isDebugEnabled()) ex.printStackTrace();
			log.err("Error while processing '" + traceDir.toString() + "'.  Exception=" + ex);
			System.exit(1);
		}

		// The router type is read only after init(), and it must be read before the triggers below
		// because the IHS_ROUTER_FILE branch changes their defaults.
		routerFileType = traceDir.getRouterType();
		
		String routerType = "undefined";
		if (routerFileType == JAVA_ROUTER_FILE)
			routerType = "Java-based";
		// For IHS_ROUTER_FILE with no responseTimeTrigger option the trigger becomes 5 ms instead
		// of 50; the request default is set to the 500 it already held.
		if (routerFileType == IHS_ROUTER_FILE) {
			routerType = "IHS router";
			DEFAULT_REQUEST_TIME_TRIGGER 	= "500";
			DEFAULT_RESPONSE_TIME_TRIGGER 	= "5";
		}					
		if (routerFileType == DP_ROUTER_FILE)
			routerType = "DP router";

		String triggerValue = "??";
		try {
			// Each trigger is parsed in its own try block so one bad value does not hide another;
			// a non-numeric or negative value is reported and counted, so '-1' or 'fast' each add
			// one error and leave that setter uncalled.
			triggerValue = properties.getProperty(OTHER_SERVER_TIME_TRIGGER,DEFAULT_OTHER_SERVER_TIME_TRIGGER);
			int newTrigger = Integer.parseInt(triggerValue);
			if (newTrigger < 0) throw new Exception("Value may not be negative.");
			rfa.setDownstreamServerTimeTrigger(newTrigger);
		}
		catch (Exception e) {
			errors++;
			err.println("Value '" + triggerValue + "' for downstreamServerTimeTrigger is invalid");
		}
		try {
			triggerValue = properties.getProperty(REQUEST_TIME_TRIGGER, DEFAULT_REQUEST_TIME_TRIGGER);
			int newTrigger = Integer.parseInt(triggerValue);
			if (newTrigger < 0) throw new Exception("Value may not be negative.");
			rfa.setRequestTimeTrigger(newTrigger);
		}
		catch (Exception e) {
			errors++;
			err.println("Value '" + triggerValue + "' for requestTimeTrigger is invalid");
		}
		try {
			triggerValue = properties.getProperty(RESPONSE_TIME_TRIGGER, DEFAULT_RESPONSE_TIME_TRIGGER);
			int newTrigger = Integer.parseInt(triggerValue);
			if (newTrigger < 0) throw new Exception("Value may not be negative.");
			rfa.setResponseTimeTrigger(newTrigger);
		}
		catch (Exception e) {
			errors++;
			err.println("Value '" + triggerValue + "' for responseTimeTrigger is invalid");
		}

		//Uh-oh... errors! It's bye-bye & check the log messages above for 'em.
		if (errors > 0) 
			System.exit(1);

		//OK, now we can start the actual analysis.
		out.println(
			"\nSettings:   " + 
			"\n   requestTimeTrigger: "		+ rfa.getRequestTimeTrigger()     	+ " ms" + 
			"\n   responseTimeTrigger: "		+ rfa.getResponseTimeTrigger()    	+ " ms" +
			"\n   DownstreamServerTimeTrigger: "	+ rfa.getDownstreamServerTimeTrigger() 	+ " ms" + 
			"\n   statusCodes: " 			+ rfa.getStatusCodeFilters() +
					                          "\n   requestIds: " + rfa.getRequestIdFilters() +
					                          "\n   trace file pattern: " + tff.getTracePrefix() + "*" + tff.getTraceSuffix() +
					                          ((codepage == null) ? "" : "\n   " + codepage) + 
			"\n   ruleIds: " + (rfa.getRuleIdTriggerStr() == null ? "none" : rfa.getRuleIdTriggerStr())
			); 
		
		//Print out trace directory with ND/XD information
		out.println("\n" +
			        "#" +
			"\n# Trace directory: " + traceDir.getFile().getPath() +
			"\n# Router Type: " + routerType
		);
		// A missing ND version is taken to mean the log has no header, and none of the other
		// header fields are printed.
		if (traceDir.getNdVersion() != null)
			out.println(
					"\n# ND: " + traceDir.getNdVersion() +
					"\n# XD: " + traceDir.getXdVersion() + 
					"\n# cell: " + traceDir.getCellName() + 
					"\n# node: " + traceDir.getNodeName() + 
					"\n# server: " + traceDir.getServerName() + "\n" +
					"#\n"
			);
		else
			out.println("\n#" + "\n# Log file does not have header information." + "\n#\n");
		
		// The trace directory is attached only after init() and the header output; execute() then
		// runs the analysis with every setting made above.
		rfa.setTraceDir(traceDir);
		rfa.execute();
	}

	/**
	 * Prints fixed help text around the parameter list from formalArgs, so parameters appear only
	 * once init() has filled the table; the hidden codepage option is left out of that list.
	 */
	public static final void usage() {
		IndentedPrintStream out = new IndentedPrintStream(System.out);
		out.println("Usage: RequestFlowAnalyzer [parameters] <odrTraceLogFileName> [<odrTraceFileName> ...]" );
		out.println("   or: RequestFlowAnalyzer [parameters] <odrTraceLogsDir>");
		out.println(" ");
		out.println("This tool analyzes WebSphere trace request/response flows.");
		out.println("It has two modes of operation, which can be combined: raw, and summary.");
		out.println("In summary mode, request/response flows are summarized into tidy, information-packed");
		out.println("blocks.  In raw mode, all log entries pertaining to a flow are simply output -- note");
		out.println("that this is most useful when one is filtering for status codes, request IDs, or");
		out.println("some other criteria.");
		formalArgs.usage(out.getPrintStream());
		out.println("All Output goes to stdout (so typical usage is to redirect the output to a file).");
		out.println(" ");
		out.println("This tool analyzes trace already taken at some earlier time.  For it to work properly,\n" +
				            "the trace being analyzed must have had some minimum trace enabled. ");
		out.println("");
		out.println(" _________________________________TRADITIONAL WAS SETTINGS___________________________________________");
		out.println("The absolute minimum trace settings required for this tool to work on traditional WAS logs are:");
		out.println("   com.ibm.ws.proxy.channel.http.HttpProxyServiceContextImpl=all");
		out.println("   com.ibm.ws.proxy.channel.http.HttpProxyConnectionLink=all");
		out.println("   com.ibm.ws.proxy.filter.http.HttpFilterChain=all");
		out.println("The following trace settings are also strongly recommended to gain full advantage.");
		out.println("   com.ibm.ws.xd.dwlm.client.HttpAffinityUtil                           ## Required only for affinity tracing.");
		out.println("   com.ibm.ws.xd.dwlm.client.filter.HttpSessionAffinitiesResponseFilter ## Required only for session tracing.");
		out.println("   com.ibm.ws.xd.dwlm.client.XDTargetServerImpl=all                     ## Required for full target server information.");
		out.println("   com.ibm.ws.proxy.cache.http.HttpCacheContextInit2Filter=all          ## Useful for status codes when caching is enabled");
		out.println("");
		out.println(" _____________________________________IHS ODR SETTINGS________________________________________________");
		out.println("The absolute minimum trace settings required for this tool to work on IHS ODR logs are:");
		out.println("   Plugin logging level: trace");
		out.println("   Intelligent management trace specifications: ':DEBUG'");
		out.println(" ");
		out.println(" _____________________________________DP ODR SETTINGS________________________________________________");
		out.println("The absolute minimum trace settings required for this tool to work on DP ODR logs are:");
		out.println("   ODRLib debugLevel: ':debug' (default setting)");
		out.println(" __________________________________________________________________________________________________________");
		out.println("");
		out.println("While it is advisable to use all of the above as a minimum list,");
		out.println("please consult the \"must-gather\" recommendations for the problem you're seeing.");
	}	
}
