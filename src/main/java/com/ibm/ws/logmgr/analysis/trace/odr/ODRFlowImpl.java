/*
 * Assembles one request/response routing flow from router log entries that share a correlator,
 * then derives its timings and alerts. addLogEntry checks the correlator and timestamp order, then
 * passes each entry to the Java, IHS or DP parser chosen by the entry's router file type. Each
 * parser matches the entry type, cuts fields out of the line by searching for text markers, and
 * records the milestone entries for request arrived, request dispatched, response arrived and
 * response dispatched. When a response-end entry arrives, calculateStats turns those milestones
 * into millisecond timings and raises alerts for non-benign status codes and affinity mismatches.
 * In raw mode the raw lines are also kept, split at dispatch into two lists. clear resets the
 * per-flow state so the object can be reused, but the static raw-mode flag and latest timestamp
 * are shared by all instances and are left as they are.
 */
package com.ibm.ws.logmgr.analysis.trace.odr;

import com.ibm.ws.logmgr.analysis.trace.Alert;
import com.ibm.ws.logmgr.analysis.trace.AlertList;
import com.ibm.ws.logmgr.analysis.trace.LogEntryType;
import com.ibm.ws.logmgr.util.Log;
import com.ibm.wsspi.logmgr.analysis.trace.LogEntry;
import com.ibm.wsspi.logmgr.analysis.trace.ODRFlow;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 *  Represents a routing flow in a ODR log file
 */
public class ODRFlowImpl implements ODRFlow {
    private static final Log log = new Log("ODRFlow");

    /**
     * Searched as a plain substring, not as a regex: a code of 302 is found at index 4, while 404
     * gives -1.
     */
    private static final String BENIGN_STATUS_CODES = "200|302|304";

	/**
	 * Compared against le.getRouterFileType() to pick the parser; routerFileType holds -1 until an
	 * entry with a correlator has been seen.
	 */
	public static final int JAVA_ROUTER_FILE = 0;
	public static final int IHS_ROUTER_FILE = 1;
	public static final int DP_ROUTER_FILE = 2;

	private LogEntry requestArrived = null;
	private LogEntry requestDispatched = null;
	private LogEntry responseArrived = null;
	private LogEntry responseDispatched = null;
	private LogEntry statusCodeLogEntry = null;
	private LogEntry ioError = null;
	private String cloneId = null;
	private String sessionCookie = null;
	private String partitionId = null;
	private String sessionId = null;
	/**
	 * Candidate session cookie name; it is copied into sessionId only when a later clone-id entry
	 * is parsed.
	 */
	private String maybe_sessionId = null;
	private String correlator = null;
    private String threadId = null;
	private String affinityCluster = null;
	private String affinityServer = null;
	private String statusCode = null;
	private String targetCell = null;
	private String targetNode = null;
	private String targetServer = null;
	private String targetTransport = null;
	private float downstreamServerTime = 0;
	private float requestTime = 0;
	private float responseTime = 0;
	private float totalProcessingTime = 0;
    /**
     * Static, so it holds the timestamp of the last correlated entry seen by any flow, not only by
     * this one.
     */
    private static long latestTime = 0;
    private String uri = null;
	private String target = null;
	private boolean dispatchedFromCache = false;
	private boolean timeAnomaly = false;
	private String virtualHost = null;
	private String virtualPort = null;
	private AlertList alertList = new AlertList();
	private int ioErrorCount = 0;
	private String ioErrMsg = null;
	boolean followRequest = true;
	private HashSet<String> ruleIds = new HashSet<String>();
	private String requestId = null;
	/**
	 * Created on first use; each list stays null until raw mode records an entry in that phase.
	 */
	private ArrayList<String> preDispatchLogRecords = null;
	private ArrayList<String> postDispatchLogRecords = null;

    /**
     * Class-wide switch that turns on raw line recording for every flow at once.
     */
    private static boolean rawMode = false;
    /**
     * True from the first recognized entry of a server action until a dispatch or response-end
     * entry resets it; it decides which entries get raw-recorded.
     */
    private boolean inServer = false;
	/**
	 * Chooses the raw list: entries go to the pre-dispatch list until a dispatch or endpoint entry
	 * sets this to false.
	 */
	private boolean preDispatch = true;

	/**
	 * These four flags track two kinds of request-start entries and two kinds of response-end
	 * entries, so whichever kind arrives first sets the milestone and triggers calculateStats.
	 */
	private boolean responseEndLogEntryTypeReceived = false;
	private boolean responseEnd2LogEntryTypeReceived = false;
	private boolean requestStartLogEntryTypeReceived = false;
	private boolean requestStart2LogEntryTypeReceived = false;
	private int routerFileType = -1;
	public boolean keptAffinity = false;

    /**
     * Entry point for each log entry of this flow. Raw recording happens first, then the
     * correlator check, then time-order tracking, and finally dispatch to the parser for the
     * entry's router file type.
     */
    public void addLogEntry(LogEntry le) {
        if (log.isDebugEnabled())
            log.debug("Flow.addLogEntry(" + le + ") inServer=" + inServer);
        
		// While inside a server action, every entry is raw-recorded here. The first entry of an
		// action is recorded by setInServer instead, so each entry is stored once.
		if (inServer && rawMode) {
			addGenericLogEntry(le);
		}

        // A flow holds exactly one correlator. An entry carrying a different one dumps the stack
        // and ends the whole process with status -1.
        if ((correlator != null) && (!correlator.equals(le.getCorrelator()))) {
			log.err("Serious trouble!  Correlators '" + correlator + "' and '"
					+ le.getCorrelator() + "' don't match!");
			Thread.dumpStack();
            System.exit(-1);
        }

		// Entries without a correlator change nothing beyond the raw recording above.
		if (le.hasCorrelator()) {
			long ltime = le.getTimestamp().getTime();
            // Example: if the last entry seen had time 1000 and this one has 990, the flow is
            // flagged. The comparison is against the shared static value.
            if (ltime < latestTime) {
				if (log.isDebugEnabled())
					log.debug("Flow.backwards time flow. le=" + le);
                timeAnomaly = true;
            }
            // Updated even when time went backwards, so later entries are compared with this
            // earlier time.
            latestTime = ltime;

            this.correlator = le.getCorrelator();
            // Overwritten by every correlated entry, so calculateStats uses the type of the most
            // recent one.
            routerFileType = le.getRouterFileType();

            // An entry with any other router file type is dropped here.
            if (routerFileType == JAVA_ROUTER_FILE)
                addJavaLogEntry(le);
            else if (routerFileType == IHS_ROUTER_FILE)
                addIHSLogEntry(le);
            else if (routerFileType == DP_ROUTER_FILE)
                addDPLogEntry(le);
        }
    }

    /**
     * Parses one Java-router entry by its type, filling flow fields and milestones. Every
     * recognized type first goes through setInServer so raw recording sees the start of a server
     * action.
     */
    public void addJavaLogEntry(LogEntry le) {
		LogEntryType lt = le.getLogEntryType();
		if (ODRLogEntryType.virtualHostLogEntryType.equals(lt)) {
			setInServer(true, le);
			String line = le.getLine();
			// Skips the 8-character marker plus one following space. In "value of host1, x" the
			// value is "host1"; when there is no comma it runs to the end of the line.
			int ix = line.indexOf("value of");
			if (ix > -1) {
				ix += 9;
				int comma = line.indexOf(",", ix);
				if (comma < 0)
					comma = line.length();
				virtualHost = line.substring(ix, comma);
			}
		} else if (ODRLogEntryType.virtualPortLogEntryType.equals(lt)) {
            setInServer(true, le);
            String line = le.getLine();
			int ix = line.indexOf("value of");
			if (ix > -1) {
				ix += 9;
				int comma = line.indexOf(",", ix);
				if (comma < 0)
					comma = line.length();
				virtualPort = line.substring(ix, comma);
            }
		} else if (ODRLogEntryType.affinityClusterLogEntryType.equals(lt)) {
			setInServer(true, le);
            String line = le.getLine();

			// The cluster is the trimmed text between " - " and "<<". Finding one also marks
			// affinity as kept, which matters for the checks in calculateStats.
			String token1 = " - ";
			String token2 = "<<";
			int ix = line.indexOf(token1);

			if (ix >= 0) {
                ix += 3; // number of chars in token1
				int k = line.indexOf(token2, ix);
                if (k >= 0) {
					affinityCluster = line.substring(ix, k).trim();
					keptAffinity = true;
                }
            }

			// Fallback form. ix is not advanced past the newline and spaces, so trim removes them
			// from the result.
			if (affinityCluster == null) {
				token1 = "\n        ";
				token2 = "<<";
				ix = line.indexOf(token1);
                if (ix >= 0) {
					int k = line.indexOf(token2, ix);
                    if (k >= 0) {
						affinityCluster = line.substring(ix, k).trim();
						keptAffinity = true;
                    }
                }
            }

		} else if (ODRLogEntryType.affinityServerLogEntryType.equals(lt)) {
			setInServer(true, le);
            String line = le.getLine();
			String token1 = "server is: ";
			String token2 = "<<";
			int ix = line.indexOf(token1);
            if (ix >= 0) {
				// "server is: " is 11 characters. The server name is not trimmed.
				ix += 11; // number of chars in token1
				int k = line.indexOf(token2, ix);
                if (k >= 0)
					affinityServer = line.substring(ix, k);
            }
		} else if (ODRLogEntryType.sessionidLogEntryType.equals(lt)) {
			setInServer(true, le);
			String line = le.getLine();
			int ix = line.indexOf("cookieName=");
			if (ix > -1) {
				ix += 11;
				// The line needs a comma after the marker; a -1 end index would make substring
				// throw.
				maybe_sessionId = line.substring(ix, line.indexOf(",", ix));
			}
		} else if (ODRLogEntryType.cidLogEntryType.equals(lt)) {
			setInServer(true, le);
            String line = le.getLine();
			int ix = line.indexOf("cid:");
            if (ix > -1) {
				// "cid:" is 4 characters; the fifth skips the separator after it, and the clone id
				// runs to the end of the line.
				ix += 5;
				cloneId = line.substring(ix, line.length());
				// A clone id means a session cookie was present, so the candidate name found
				// earlier becomes the session id. It stays null if no candidate was seen.
				sessionId = maybe_sessionId;
            }
		} else if (ODRLogEntryType.cid2LogEntryType.equals(lt)) {
			setInServer(true, le);
			String line = le.getLine();
			int ix = line.indexOf("URL:");
			if (ix > -1) {
				cloneId = line.substring(ix + "URL:".length(),
						line.length()).trim();
				sessionId = maybe_sessionId;
            }
		} else if (ODRLogEntryType.cid3LogEntryType.equals(lt)) {
			setInServer(true, le);
            String line = le.getLine();
			int ix = line.indexOf("clone id is: ");
            if (ix > -1) {
				// The clone id and the partition id below are trimmed and run to the end of the
				// line.
				cloneId = line.substring(ix + "clone id is: ".length() /* 13 */)
						.trim();
				sessionId= maybe_sessionId;
            }
        } else if (lt == ODRLogEntryType.partitionIdLogEntryType) {
			setInServer(true, le);
			String line = le.getLine();
			int ix = line.indexOf("partition id is: ");
			if (ix > -1) {
				partitionId = line.substring(ix + "partition id is: ".length(),
						line.length()).trim();
            }
		} else if (ODRLogEntryType.requestStartLogEntryType.equals(lt)) {
			setInServer(true, le);
            requestStartLogEntryTypeReceived = true;

			String line = le.getLine();
			String token = "uri=";
			int uriIx = line.indexOf(token);

			// The uri runs to the next space. A ';' path parameter is split off, and its name
			// becomes the candidate session cookie name. Example: "/app/p;jsessionid=abc" gives
			// uri "/app/p" and candidate "jsessionid". A ';' with no '=' after it would make
			// substring throw.
			if (uriIx > -1) {
		 		uriIx += token.length();
				int endIx = line.indexOf(" ", uriIx);
                if (endIx < 0)
                    endIx = line.length();
                uri = line.substring(uriIx, endIx);

				int sessIx = uri.indexOf(";");
                if (sessIx >= 0) {
					int labelIx = uri.indexOf("=", sessIx + 1);
					maybe_sessionId = uri.substring(sessIx + 1, labelIx);
					uri = uri.substring(0, sessIx);
                }
            } else
                uri = "Unknown.";
            
            // Only the first of the two request-start kinds becomes requestArrived.
            if (requestStart2LogEntryTypeReceived==false)
            	requestArrived = le;

		} else if (ODRLogEntryType.requestEndLogEntryType.equals(lt)) {
			setInServer(true, le);
			requestDispatched = le;
			String line = le.getLine();
			// "target=" is 7 characters; the target runs to the next space or to the end of the
			// line.
			int ix = line.indexOf("target=");
            if (ix > -1) {
                ix += 7; // length of "target="
				int endIx = line.indexOf(" ", ix);
                if (endIx < 0)
					endIx = line.length();
				target = line.substring(ix, endIx);
            }

			// The early returns below leave preDispatch and inServer unchanged, so a dispatch line
			// without a valid target path does not end the pre-dispatch phase.
			ix = line.indexOf("(/cell/");
            if (ix < 0)
                return;

			int endIx = line.indexOf(")", ix);
            if (endIx < 0)
                return;

			String targetPath = line.substring(ix, endIx);
			// For "(/cell/c1/node/n1/server/s1/transport/t1" the split gives "(", "", "cell",
			// "c1", … wait, the leading "(" precedes the first "/", so the parts are "(", "cell",
			// "c1", "node", "n1", "server", "s1", "transport", "t1". The values sit at indexes 2,
			// 4, 6 and 8, which is why at least 9 parts are required.
			String[] targetParts = targetPath.split("/");

            if (targetParts.length < 9) {
				log.err("Improperly formatted target server line: '" + line
						+ "'. Ignoring line.");
                return;
            }

            targetCell = targetParts[2];
            targetNode = targetParts[4];
            targetServer = targetParts[6];
            targetTransport = targetParts[8];

			// Dispatch ends the pre-dispatch phase, so later raw lines go to the post-dispatch
			// list. Clearing inServer makes the next entry start a new server action.
			preDispatch = false;
			inServer = false;
		} else if (ODRLogEntryType.responseStartLogEntryType.equals(lt)) {
			setInServer(true, le);
            // A second response-arrived entry replaces the first after the warning.
            if (responseArrived != null)
				log.warn("Received two responseArrived events within a single flow. "
                      + "1=" + responseArrived + ", 2=" + le);

            responseArrived = le;
		} else if (ODRLogEntryType.responseEndLogEntryType.equals(lt)) {
			setInServer(true, le);
			if (responseEndLogEntryTypeReceived) {
				log.warn("Received two responseDispatched events within a single flow. "
					  + "1=" + responseDispatched + ", 2=" + le);
			}
            responseEndLogEntryTypeReceived = true;
            inServer = false;

            // Only the first response-end kind sets responseDispatched and runs calculateStats; a
            // later resCentricEnd entry only sets its flag.
            if (!responseEnd2LogEntryTypeReceived) {
            	responseDispatched = le;
            	calculateStats();
            }
		} else if (ODRLogEntryType.ioErrorLogEntryType.equals(lt)) {
			setInServer(true, le);
			// Every IO error is counted and alerted, but only the first message and entry are
			// kept. If "exception=" is absent, msg stays null and the alert text ends in "null".
			ioErrorCount++;
			String line = le.getLine();
			String msg = null;
			int ix = line.indexOf("exception=");

			if (ix > -1) {
				ix += 10;
				int comma = line.indexOf(", ", ix);
				if (comma < 0)
					comma = line.length();
				msg = line.substring(ix, comma);
			}
			alertList.addAlert(new Alert(le, "IO Error " + msg));

			if (ioErrMsg == null)
				ioErrMsg = msg;

            if (ioError == null)
                ioError = le;

        } else if (ODRLogEntryType.errorStatusCodeLogEntryType.equals(lt)
				|| ODRLogEntryType.statusCodeLogEntryType.equals(lt)) {
			setInServer(true, le);

            // status code follows the first ": " after the token
            String line = le.getLine();
            // The code is read after the first ": " that follows the entry type's token, up to the
            // next space. Example: "<token> status: 503 Service Unavailable" gives "503".
            int ix = line.indexOf(": ", line.indexOf(lt.getToken())
                                        + lt.getToken().length());
            if (ix >= 0) {
                ix += ": ".length();
                int endIx = line.indexOf(" ", ix);
                if (endIx < 0)
                    endIx = line.length();
                statusCode = line.substring(ix, endIx);
            }
            // This branch overwrites any earlier status code. The session-affinity and cached
            // branches below only fill it when none is set yet.
            statusCodeLogEntry = le;
        } else if (ODRLogEntryType.sessAffStatusCodeLogEntryType.equals(lt)) {
			setInServer(true, le);

			// status code already set?
			String line = le.getLine();
            if (statusCode == null) {
				// Takes the rest of the line after the token, untrimmed.
				statusCode = line.substring(line.indexOf(lt.getToken())
						+ lt.getToken().length());
				statusCodeLogEntry = le;
            }
		} else if (ODRLogEntryType.cachedStatusCodeLogEntryType.equals(lt)) {
			setInServer(true, le);
			String line = le.getLine();
            if (statusCode == null) {
				int ix = line.indexOf(lt.getToken()) + lt.getToken().length();
				// Reads from the end of the token up to the next comma; the line must contain one.
				statusCode = line.substring(ix, line.indexOf(",", ix));
                statusCodeLogEntry = le;
            }
		} else if (ODRLogEntryType.dynacacheLogEntryType.equals(lt)) {
			setInServer(true, le);
            // A cache hit uses the same entry as both dispatch and response arrival, so
            // downstreamServerTime computes to 0.
            requestDispatched = le;
            responseArrived = le;
            dispatchedFromCache=true;
		} else if (ODRLogEntryType.reqCentricStartLogEntryType.equals(lt)) {
			setInServer(true, le);
			String line = le.getLine();
			int ix = 0;

			// Walks each {…} group. "{RULEIDS=r1:r2:req7}" adds r1 and r2 as rule ids and sets
			// requestId to req7. "{a:b}" adds a and sets b. Any other group containing '=' is
			// skipped.
			while (ix < line.length()) {
				try {
                    // find starting curly brace
					int start = line.indexOf("{", ix);
                    if (start < 0)
                        break;

                    // find ending curly brace
					int end = line.indexOf("}", start);
					// With no closing brace, end is -1, so start >= end holds and the whole line
					// is abandoned.
					ix = end + 1;

					if (start >= end) {
						log.err("Improperly formatted request centric mapping line: '"
								+ line
								+ "'.  Corrupted log?  Ignoring line.");
                        return;
                    }

					String sub = line.substring(start + 1, end);
					String[] ids = null;

					if (sub.startsWith("RULEIDS=")) {
						ids = sub.substring("RULEIDS=".length()).split(":");
					} else {
						if (!sub.contains("="))
							ids = sub.split(":");
                        else {
                            // ignore this entry because it's like {BETA_3241.2=5438765}
                            continue;
                        }
                    }

                    if (ids == null)
                        continue;

                    // Each group needs at least one rule id plus the request id.
                    if (ids.length < 2) {
						log.err("Improperly formatted request centric mapping line: '"
								+ line
								+ "'. Too few entries. Possible internal error.  Ignoring line.");
                        return;
                    }

					for (int ruleIx = 0; ruleIx < ids.length - 1; ruleIx++) {
                        ruleIds.add(ids[ruleIx]);
                    }

					// When several groups are present, the last group's final id becomes the
					// request id.
					requestId = ids[ids.length - 1];
				} catch (Exception e) {
					log.err("Improperly formatted request centric mapping line '"
							+ line + "'.  Exception=" + e
							+ ".  Ignoring mapping.");
                    break;
                }
            }
            // Reached after a normal loop exit or a caught exception, but not after the early
            // returns inside the loop.
            requestStart2LogEntryTypeReceived = true;
            if (requestStartLogEntryTypeReceived==false)
            	requestArrived = le;
		} else if (ODRLogEntryType.resCentricEndLogEntryType.equals(lt)) {
			setInServer(true, le);

			// Mirror of the responseEnd branch: only the first response-end kind of the two sets
			// responseDispatched and runs calculateStats.
			if (responseEnd2LogEntryTypeReceived) {
				log.warn("Received two lastResponseSent events within a single flow. "
					  + "1=" + responseDispatched + ", 2=" + le);
			}
            responseEnd2LogEntryTypeReceived = true;
            inServer = false;

            if (!responseEndLogEntryTypeReceived) {
				responseDispatched = le;
            	calculateStats();
            }

		} else if (ODRLogEntryType.uriInfoLogEntryType.equals(lt)) {
			// uri=/HTTPClient/player/servlet,host=appserver.example,port=9083,ctxRoot=null,..
			setInServer(true, le);
            String line = le.getLine();

			// Each search starts at the previous match, so the markers must appear in the order
			// uri, host, port, ctx.
			int uriIx = line.indexOf("uri=");
			int hostIx = line.indexOf(",host=", uriIx);
			int portIx = line.indexOf(",port=", hostIx);
			int ctxIx = line.indexOf(",ctx", portIx);

			// Also catches a missing marker: for example, hostIx of -1 is below any found uriIx.
			if ((uriIx < 0) || (hostIx < uriIx) || (portIx < hostIx) || (ctxIx < portIx)) {
				log.err("Improperly formatted uri information line: '" + line
						+ "'.");
                return;
			}

			uri = line.substring(uriIx + "uri=".length(), hostIx);
			virtualHost = line.substring(hostIx + ",host=".length(), portIx);
			// For "uri=/a,host=h,port=80,ctxRoot=x" this gives uri "/a", virtualHost "h" and
			// virtualPort "80".
			virtualPort = line.substring(portIx + ",port=".length(), ctxIx);
        } else {
			if (log.isDebugEnabled())
				log.debug("Flow: ignoring log entry:" + le);
        }
    }

    /**
     * Parses one IHS-router entry by its type. These entries carry microsecond parts, which
     * calculateStats folds into the timings for this router file type.
     */
    public void addIHSLogEntry(LogEntry le)
    {
		LogEntryType lt = le.getLogEntryType();

		if (ODRLogEntryType.requestStartLogEntryTypeIHS.equals(lt)) {
			setInServer(true, le);
            requestArrived = le;
            requestStartLogEntryTypeReceived = true;
		} else if (ODRLogEntryType.requestEndLogEntryTypeIHS.equals(lt)) {
			setInServer(true, le);
			requestDispatched = le;
			String line = le.getLine();
			int ix = line.indexOf("selection is");

            if (ix > -1) {
                // The target is the text after "selection is " up to the next space.
                ix += 13; // length of "selection is "

				int endIx = line.indexOf(" ", ix);
                if (endIx < 0)
					endIx = line.length();
				target = line.substring(ix, endIx);
            }

			ix = line.indexOf("cell/");
            if (ix < 0)
                return;

			int endIx = line.length();
            if (endIx < 0)
                return;

			String targetPath = line.substring(ix, endIx);
			// For "cell/c1/node/n1/server/s1/transport/t1" the values sit at indexes 1, 3, 5 and
			// 7. Unlike the Java branch there is no part-count check, so a shorter path makes the
			// indexing throw.
			String[] targetParts = targetPath.split("/");

            targetCell = targetParts[1];
            targetNode = targetParts[3];
            targetServer = targetParts[5];
            targetTransport = targetParts[7];

            preDispatch = false;
            inServer = false;
		} else if (ODRLogEntryType.responseStartLogEntryTypeShared.equals(lt)) {
			setInServer(true, le);
            if (responseArrived != null)
				log.warn("Received two responseArrived events within a single flow. "
                      + "1=" + responseArrived + ", 2=" + le);
    
            responseArrived = le;
		} else if (ODRLogEntryType.responseEndLogEntryTypeIHS.equals(lt)) {
			setInServer(true, le);
			if (responseEndLogEntryTypeReceived) {
				log.warn("Received two responseDispatched events within a single flow. "
					  + "1=" + responseDispatched + ", 2=" + le);
			}
            responseEndLogEntryTypeReceived = true;
            inServer = false;

            if (!responseEnd2LogEntryTypeReceived) {
				responseDispatched = le;
				calculateStats();
                // Looks up this flow's thread in ODRLogEntryImpl's static maps, then removes both
                // directions of the mapping, so later lookups for this correlator or thread find
                // nothing.
                threadId = ODRLogEntryImpl.correlatorToThreadMapping.get(correlator);
                ODRLogEntryImpl.correlatorToThreadMapping.remove(correlator);
                ODRLogEntryImpl.threadToCorrelatorMapping.remove(threadId);
            }

		} else if (ODRLogEntryType.virtualHostLogEntryTypeIHS.equals(lt)) {
			setInServer(true, le);
			String line = le.getLine();
			int ix = line.indexOf("host=");

            if (ix > -1) {
				ix += 5;
				// The host ends at the first comma anywhere in the line, and the port runs to the
				// end of the line. Example: "host=h1,port=80" gives "h1" and "80".
				virtualHost = line.substring(ix, line.indexOf(","));
            }

			ix = line.indexOf("port=");
			if (ix > -1) {
				ix += 5;
				virtualPort = line.substring(ix, line.length());
            }
		} else if (ODRLogEntryType.uriInfoLogEntryTypeIHS.equals(lt)) {
			setInServer(true, le);
			String line = le.getLine();
			int ix = line.indexOf("pattern=");
			// The uri is the text between "pattern=" and " generic"; it is set only if both are
			// found.
			int end1 = line.indexOf(" generic");

            if (ix > -1 && end1 > -1) {
				ix += 8;
				uri = line.substring(ix, end1);
            }
		} else if (ODRLogEntryType.targetURILogEntryTypeIHS.equals(lt)) {
			setInServer(true, le);
			String line = le.getLine();
			int ix = line.indexOf("ODR returned server");

			if (ix > -1) {
				ix += 28;
                // The target runs from a fixed 28 characters past the start of the marker to the
                // end of the line.
                target = line.substring(ix, line.length());
            }
		} else if (ODRLogEntryType.cookieidLogEntryTypeIHS.equals(lt)) {
			setInServer(true, le);
			String line = le.getLine();

			// The first quoted string becomes the session cookie and the second the session id,
			// with quotes included. If fewer than two quoted strings exist, group() throws
			// IllegalStateException.
			Pattern p = Pattern.compile("\'[^\']*\'");
			Matcher m = p.matcher(line);
			m.find();

			sessionCookie = m.group();
			m.find();
			sessionId = m.group();
		} else if (ODRLogEntryType.cidLogEntryTypeIHS.equals(lt)) {
			setInServer(true, le);
			String line = le.getLine();
			int ix = line.indexOf("partitionId=");
			if (ix > -1) {
				ix += 12;
				// The partition id ends at the first comma in the line. The clone id skips
				// "cloneId" plus one separator character and runs to the end of the line.
				partitionId = line.substring(ix, line.indexOf(","));
			}
			ix = line.indexOf("cloneId");
			if (ix > -1) {
				ix += 8;
				cloneId = line.substring(ix, line.length());
			}
		} else if (ODRLogEntryType.affinityBrokenLogEntryTypeIHS.equals(lt)) {
			// Clearing this makes calculateStats raise a broken-affinity alert when a clone id is
			// set. This type does not call setInServer.
			keptAffinity = false;
		} else if (ODRLogEntryType.affinityClusterLogEntryTypeIHS.equals(lt)) {
			setInServer(true, le);
			String line = le.getLine();
			// Example: "keeping affinity to s1 ; cluster is: c1" gives affinityServer "s1" and
			// affinityCluster " c1". The cluster keeps its leading space, since " cluster is:" is
			// exactly 12 characters.
			int ix = line.indexOf("keeping affinity to ");
			if (ix > -1) {
				ix += 20;
				int end = line.indexOf(" ; cluster is:");
				if (end < 0)
					end = line.length();
				affinityServer = line.substring(ix, end);
				keptAffinity = true;

				ix = line.indexOf(" cluster is:");
				if (ix > -1) {
					affinityCluster = line.substring(ix + 12, line.length());
				}
			}
		} else if (ODRLogEntryType.statusCodeLogEntryTypeIHS.equals(lt)
				|| ODRLogEntryType.errorStatusCodeLogEntryTypeIHS.equals(lt)
				|| ODRLogEntryType.statusCode2LogEntryTypeIHS.equals(lt)
				|| ODRLogEntryType.statusCodeAltLogEntryTypeIHS.equals(lt)) {
			setInServer(true, le);

			String line = le.getLine();
			// Three markers are tried in order, each taking the next three characters. Example:
			// "HTTP/1.1 404 Not Found" gives "404".
			int ix = line.indexOf("HTTP/1.1");

			if (ix > -1) {
                ix += 9;
				statusCode = line.substring(ix, ix + 3);
                statusCodeLogEntry = le;
                return;
            }

			ix = line.indexOf("status code ");
			if (ix > -1) {
				ix += 12;
				statusCode = line.substring(ix, ix + 3);
                statusCodeLogEntry = le;
                return;
            }

			ix = line.indexOf("Error Status Code=");
            if (ix > -1) {
				ix += 18;
				statusCode = line.substring(ix, ix + 3);
            }
            // The entry is recorded even when no marker matched. statusCode then keeps its earlier
            // value or stays null, which isBenignStatusCode treats as benign.
            statusCodeLogEntry = le;

		} else if (ODRLogEntryType.errorConnectFailureLogEntryTypeIHS
                .equals(lt)
				|| ODRLogEntryType.errorRequestSendErrorLogEntryTypeIHS
						.equals(lt)
				|| ODRLogEntryType.errorResponseTimeoutLogEntryTypeIHS
						.equals(lt)
				|| ODRLogEntryType.errorResponseReadErrorLogEntryTypeIHS
						.equals(lt)
				|| ODRLogEntryType.errorResponseSendErrorLogEntryTypeIHS
						.equals(lt)
				|| ODRLogEntryType.errorRequestSuspendedErrorLogEntryTypeIHS
						.equals(lt)
				|| ODRLogEntryType.errorRequestCancelledLogEntryTypeIHS
						.equals(lt)) {
			setInServer(true, le);
			String line = le.getLine();
			// The alert text is the value after "state=" up to ", ", or "null" if the marker is
			// absent.
			int ix = line.indexOf("state=");
			String msg = null;

			if (ix > -1) {
				ix += 6;
				int comma = line.indexOf(", ", ix);
				if (comma < 0)
					comma = line.length();
				msg = line.substring(ix, comma);
			}
			alertList.addAlert(new Alert(le, "State Error " + msg));
		}
    }

    /**
     * Parses one DP-router entry by its type. DP dispatch entries carry no target; the target
     * comes from the endpoint and target-URI entries.
     */
    public void addDPLogEntry(LogEntry le) {
		LogEntryType lt = le.getLogEntryType();

		if (ODRLogEntryType.requestStartLogEntryTypeDP.equals(lt)) {
			setInServer(true, le);
            requestArrived = le;
            requestStartLogEntryTypeReceived = true;
		} else if (ODRLogEntryType.requestEndLogEntryTypeDP.equals(lt)) {
			setInServer(true, le);
			requestDispatched = le;
            preDispatch = false;
            inServer = false;
		} else if (ODRLogEntryType.responseStartLogEntryTypeShared.equals(lt)) {
			setInServer(true, le);
            if (responseArrived != null)
				log.warn("Received two responseArrived events within a single flow. "
                      + "1=" + responseArrived + ", 2=" + le);

            responseArrived = le;
		} else if (ODRLogEntryType.responseEndLogEntryTypeShared.equals(lt)) {
			setInServer(true, le);
			if (responseEndLogEntryTypeReceived) {
				log.warn("Received two responseDispatched events within a single flow. "
					  + "1=" + responseDispatched + ", 2=" + le);
			}
            responseEndLogEntryTypeReceived = true;
            inServer = false;

            if (!responseEnd2LogEntryTypeReceived) {
				responseDispatched = le;
				calculateStats();
            }
		} else if (ODRLogEntryType.uriInfoLogEntryTypeDP.equals(lt)) {
			setInServer(true, le);
			String line = le.getLine();
			int colonIx1 = line.indexOf("matchLongestURI:");
			// Skips the 16-character marker plus one space. Example: "matchLongestURI:
			// h1:9080//ctx/page,x" gives host "h1", port "9080", and uri "/ctx/page/" with the
			// trailing slash added.
			int colonIx2 = line.indexOf(":", colonIx1+17);

			if ((colonIx1 > -1) && (colonIx2 > -1)) {
				colonIx1 = colonIx1 + 17;
				virtualHost = line.substring(colonIx1, colonIx2);
				colonIx1 = colonIx2 + 1;
				// The "//" search covers the whole line, not just the text after the port.
				colonIx2 = line.indexOf("//");
				virtualPort = line.substring(colonIx1, colonIx2);
				colonIx1 = colonIx2 + 1;
				uri = line.substring(colonIx1, line.indexOf(",", colonIx1));

				uri = uri + "/";
            }
		} else if (ODRLogEntryType.EndpointLogEntryTypeDP.equals(lt)) {
			setInServer(true, le);
			String line = le.getLine();
			// The path is split like the IHS one, but the transport is taken from after
			// "transport/" (10 characters) to the end of the line.
			int ix = line.indexOf("cell/");

			if (ix < 0)
				return;
			int endIx = line.length();
			if (endIx < 0)
				return;

			String targetPath = line.substring(ix, endIx);
			String[] targetParts = targetPath.split("/");

            targetCell = targetParts[1];
            targetNode = targetParts[3];
            targetServer = targetParts[5];

			ix = line.indexOf("transport/");
			targetTransport = line.substring(ix + 10, line.length());

            preDispatch = false;
            inServer = false;

		} else if (ODRLogEntryType.TargetURILogEntryTypeDP.equals(lt)) {
			setInServer(true, le);
			String line = le.getLine();
			int colonIx1 = line.indexOf("hostname=");
			int colonIx2 = line.indexOf(" and", colonIx1);

			if (colonIx1 > -1) {
				colonIx1 = colonIx1 + 9;
				target = "http://";
				target = target + line.substring(colonIx1, colonIx2);
				target = target + ":";
				colonIx1 = line.indexOf("port=");
				colonIx1 = colonIx1 + 5;
				colonIx2 = line.length();
				target = target + line.substring(colonIx1, colonIx2);
            }
        }

    }

    /**
     * Runs once per flow, on the first response-end entry. It fills the four timings and adds
     * alerts from the milestones present; any timing whose two entries are missing stays 0.
     */
    private void calculateStats() {
		// are there events we should have received by now, but didn't?
        if (requestDispatched == null)
        {
            // With no dispatch, no response and no status code, the flow is treated as answered
            // from cache.
            if (responseArrived == null)
            {
                if (statusCodeLogEntry == null)
                {
                    // probably dispatched from cache
                    dispatchedFromCache=true;
                }
            }
        }

		if (requestDispatched != null && responseArrived != null) {
			// Plain timestamps give a whole-millisecond difference. For IHS files the value is
			// scaled to microseconds, the microsecond difference is added with a borrow of 1000,
			// and the result is scaled back. Example: 5 ms with micros 900 then 200 gives 4000 +
			// 300 = 4300, which is 4.3 ms.
			downstreamServerTime = responseArrived.getTimestamp().getTime()
					- requestDispatched.getTimestamp().getTime();

			if (routerFileType == IHS_ROUTER_FILE) {
				downstreamServerTime *= 1000.0f;

				long microDiff = responseArrived.getMicroseconds()
						- requestDispatched.getMicroseconds();

				if (microDiff < 0) {
					downstreamServerTime -= 1000;
					microDiff = 1000 + responseArrived.getMicroseconds()
							- requestDispatched.getMicroseconds();
                }

				downstreamServerTime += microDiff;
				downstreamServerTime /= 1000.0f;
            }

        }
        if (statusCodeLogEntry != null) {
            if (!isBenignStatusCode(statusCodeLogEntry)) {

				// Error status entries are reported as produced by the router itself; every other
				// status entry type is reported as coming from the downstream server.
				if (statusCodeLogEntry.getLogEntryType() == ODRLogEntryType.errorStatusCodeLogEntryType
						|| statusCodeLogEntry.getLogEntryType() == ODRLogEntryType.errorStatusCodeLogEntryTypeIHS) {
					alertList.addAlert(new Alert(statusCodeLogEntry, "ODR generated "
							+ statusCodeLogEntry.getLogEntryType()
									.getUserFriendlyLabel()
							+ " " + getStatusCode()));
                } else {
					alertList.addAlert(new Alert(statusCodeLogEntry,
							"Downstream server returned "
									+ statusCodeLogEntry.getLogEntryType()
											.getUserFriendlyLabel() + " "
									+ getStatusCode()));
                }
            }
        }

		// Same calculation and borrow as above, from request arrival to dispatch.
		if (requestDispatched != null && requestArrived != null) {
			requestTime = requestDispatched.getTimestamp().getTime()
					- requestArrived.getTimestamp().getTime();
			if (routerFileType == IHS_ROUTER_FILE) {

				requestTime *= 1000.0f;
				long microDiff = requestDispatched.getMicroseconds()
						- requestArrived.getMicroseconds();

				if (microDiff < 0) {
					requestTime -= 1000;
					microDiff = 1000 + requestDispatched.getMicroseconds()
							- requestArrived.getMicroseconds();
                }

				requestTime += microDiff;
				requestTime /= 1000.0f;
            }

        }

		// Same calculation, from response arrival to response dispatch.
		if (responseDispatched != null && responseArrived != null) {
			responseTime = responseDispatched.getTimestamp().getTime()
					- responseArrived.getTimestamp().getTime();

			if (routerFileType == IHS_ROUTER_FILE) {
				responseTime *= 1000.0f;
				long microDiff = responseDispatched.getMicroseconds()
						- responseArrived.getMicroseconds();

				if (microDiff < 0) {
					responseTime -= 1000;
					microDiff = 1000 + responseDispatched.getMicroseconds()
							- responseArrived.getMicroseconds();
				}
				responseTime += microDiff;
				responseTime /= 1000.0f;
			}
		}

		// The end-to-end time is set only when both the request-arrived and response-dispatched
		// entries exist.
		if (isComplete()) {
			totalProcessingTime = responseDispatched.getTimestamp().getTime()
					- requestArrived.getTimestamp().getTime();

			if (routerFileType == IHS_ROUTER_FILE) {
				totalProcessingTime *= 1000.0f;
				long microDiff = responseDispatched.getMicroseconds()
						- requestArrived.getMicroseconds();
				if (microDiff < 0) {
					totalProcessingTime -= 1000.0f;
					microDiff = 1000 + responseDispatched.getMicroseconds()
							- requestArrived.getMicroseconds();
				}
				totalProcessingTime += microDiff;
				totalProcessingTime /= 1000.0f;
            }

        }

		// keptAffinity is set only by affinity cluster entries and cleared by an IHS broken
		// affinity entry or clear(); cloneId is set only when the request asked for affinity.
		if ((getAffinityCluster() != null) && (cloneId == null)) {
			alertList
					.addAlert(new Alert(
							requestArrived,
							"Affinity was not requested but an affinity cluster ("
									+ getAffinityCluster()
									+ ") was selected anyway."));
        }

		// A clone id shows affinity was requested; without kept affinity this raises a
		// broken-affinity alert. The alert is attached to requestArrived, which may be null.
		if ((!keptAffinity) && (cloneId != null)) {
			alertList
					.addAlert(new Alert(
							requestArrived,
							"BROKEN AFFINITY: Affinity was requested to "
									+ cloneId
									+ " but no affinity cluster was selected."));
        }
    }

    /**
     * Raw-records only the first entry of a server action, then marks the flow as inside one.
     * addLogEntry records the later entries while the flag stays true.
     */
    private void setInServer(boolean b, LogEntry le) {
        if (!inServer) {
			// first event of the server action
			addGenericLogEntry(le);
			inServer = true;
        }
    }

    private void addGenericLogEntry(LogEntry le) {

        if (!isRawMode()) {
            if (log.isDebugEnabled())
                log.debug("no raw mode in addToAllRecords");
            return;
		}

		// The phase is set by dispatch or endpoint entries. A flow that never dispatches keeps all
		// its raw lines in the pre-dispatch list.
		if (preDispatch) {

			if (preDispatchLogRecords == null) {
				if (log.isDebugEnabled())
					log.debug("Created new preDispatchLogRecords list");
				preDispatchLogRecords = new ArrayList<String>();
			}
			preDispatchLogRecords.add(le.getLine());
			if (log.isDebugEnabled())
				log.debug("Log entry '" + le.getLine()
						+ "' added to preDispatch entries.");

        } else {

			if (postDispatchLogRecords == null) {
				if (log.isDebugEnabled())
					log.debug("Created new postDispatchLogRecords list");
				postDispatchLogRecords = new ArrayList<String>();
			}
			postDispatchLogRecords.add(le.getLine());
			if (log.isDebugEnabled())
				log.debug("Log entry '" + le.getLine()
						+ "' added to postDispatch entries.");
        }
    }

    /**
     * Resets every per-flow field, including the alert list and rule-id set, which are replaced
     * with new objects. The static rawMode and latestTime are not touched.
     */
    public void clear() {
        if (log.isDebugEnabled())
            log.debug("Clearing all log records.");

        requestArrived = null;
        requestDispatched = null;
        responseArrived = null;
		responseDispatched = null;
		statusCodeLogEntry = null;
		ioError = null;

		preDispatch = true;

		cloneId = null;
		sessionCookie = null;
		partitionId = null;
		sessionId = null;
		maybe_sessionId = null;
		correlator = null;
		threadId = null;
		affinityCluster = null;
		affinityServer = null;
		statusCode = null;
		targetCell = null;
		targetNode = null;
		targetServer = null;
		targetTransport = null;
		downstreamServerTime = 0;
		requestTime = 0;
		responseTime = 0;
		totalProcessingTime = 0;
		uri = null;
		target = null;
		dispatchedFromCache = false;
		timeAnomaly = false;
		virtualHost = null;
		virtualPort = null;
		alertList = new AlertList();
		ioErrorCount = 0;
		ioErrMsg = null;
		ruleIds = new HashSet<String>();
		requestId = null;
		preDispatchLogRecords = null;
		postDispatchLogRecords = null;

		inServer = false;

		responseEndLogEntryTypeReceived = false;
		responseEnd2LogEntryTypeReceived = false;
		requestStartLogEntryTypeReceived = false;
		requestStart2LogEntryTypeReceived = false;
		routerFileType = -1;
		keptAffinity = false;
	}

	public boolean isTimeAnomaly() {
		return timeAnomaly;
	}

	/**
	 * 
	 * Request start time
	 */
	public LogEntry getRequestArrived() {
		return requestArrived;
	}

	public LogEntry getRequestDispatched() {
		return requestDispatched;
	}

	public LogEntry getResponseArrived() {
		return responseArrived;
	}

	public LogEntry getResponseDispatched() {
		return responseDispatched;
	}

	public LogEntry getStatusCodeLogEntry() {
		return statusCodeLogEntry;
	}

	public boolean isComplete() {
		// Needs only the two end points; the intermediate milestones may be missing.
		return requestArrived != null && responseDispatched != null;
	}

	public String getCorrelator() {
		return correlator;
	}

	public void setCorrelator(String c) {
		correlator = c;
	}

	public float getDownstreamServerTime() {
		return downstreamServerTime;
	}

	public float getRequestTime() {
		return requestTime;
	}

	public float getResponseTime() {
		return responseTime;
	}

	public float getTotalProcessingTimeF() {
		return totalProcessingTime;
	}

	public long getTotalProcessingTime() {
		// Truncates toward zero, so 4.3 ms becomes 4.
		return (long) totalProcessingTime;
	}

	public String getCloneId() {
		return cloneId;
	}

	public String getPartitionId() {
		return partitionId;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public String getSessionIdCookie() {
		return sessionId;
	}

	public String getAffinityCluster() {
		return affinityCluster;
	}

	public String getAffinityServer() {
		return affinityServer;
	}

	/**
	 * The entry argument is not consulted; the flow's own status code is searched for as a
	 * substring of the pipe-separated list. A status entry from which no code was read counts as
	 * benign, as an empty code does.
	 */
	public boolean isBenignStatusCode(LogEntry le) {
		// Example: "404" is not found in the list, so it is not benign; "302" is found, so it is.
		return getStatusCode() == null || BENIGN_STATUS_CODES.indexOf(getStatusCode()) >= 0;
	}

	public boolean isDispatchedFromCache() {
		return dispatchedFromCache;
	}

	public int getIoErrorCount() {
		return ioErrorCount;
	}

	public LogEntry getIoError() {
		return ioError;
	}

	public String getTargetCell() {
		return targetCell;
	}

	public String getTargetNode() {
		return targetNode;
	}

	public String getTargetServer() {
		return targetServer;
	}

	public String getTargetTransport() {
		return targetTransport;
	}

    public boolean isRawMode() {
		// Instance accessor for the static flag, so the result is the same for every flow.
		return rawMode;
	}

    public static void setRawMode(boolean r) {
		rawMode = r;
	}

	public ArrayList<String> getPreDispatchLogRecords() {
		// Both lists return null when raw mode recorded nothing in that phase; getLogRecords joins
		// them instead.
		return preDispatchLogRecords;
	}

	public ArrayList<String> getPostDispatchLogRecords() {
		return postDispatchLogRecords;
	}

	/**
	 * Pre-dispatch records come first, then post-dispatch ones; a phase in which raw mode recorded
	 * no entry adds none.
	 */
	public ArrayList<String> getLogRecords() {
		ArrayList<String> records = new ArrayList<String>();
		if (preDispatchLogRecords != null)
			records.addAll(preDispatchLogRecords);
		if (postDispatchLogRecords != null)
			records.addAll(postDispatchLogRecords);
		return records;
	}

	public String getRequestId() {
		return requestId;
	}

	public HashSet<String> getRuleIds() {
		// Returns the flow's own set, not a copy; clear replaces it rather than emptying it.
		return ruleIds;
	}

	public boolean isWoefullyInadequate() {
		// True only when neither end point was seen, unlike isComplete, which needs both.
		return requestArrived == null && responseDispatched == null;
	}

	public String getTargetUri() {
		return target;
	}

	public String getVirtualHost() {
		return virtualHost;
	}

	public String getVirtualPort() {
		return virtualPort;
	}

	public AlertList getAlertList() {
		return alertList;
	}

	public String getUri() {
		return uri;
	}

	public int getRouterFileType() {
		return routerFileType;
	}

	public boolean keptAffinity() {
		return keptAffinity;
	}

	public String getThreadId() {
		return threadId;
	}

	public String getSessionCookie() {
		return sessionCookie;
	}

}
