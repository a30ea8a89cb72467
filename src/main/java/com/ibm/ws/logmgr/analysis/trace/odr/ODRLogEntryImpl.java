package com.ibm.ws.logmgr.analysis.trace.odr;

import com.ibm.ws.logmgr.analysis.trace.Alert;
import com.ibm.ws.logmgr.analysis.trace.AlertList;
import com.ibm.ws.logmgr.analysis.trace.LogEntryType;
import com.ibm.ws.logmgr.analysis.trace.LogEntryTypeTable;
import com.ibm.ws.logmgr.analysis.trace.TraceLine;
import com.ibm.ws.logmgr.util.Log;
import com.ibm.wsspi.logmgr.analysis.trace.Flow;
import com.ibm.wsspi.logmgr.analysis.trace.LogEntry;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One parsed line of a Java, IHS or DP router log, with its timestamp, thread id and correlator.
 * Parsing relies on static state shared by all instances: the thread/correlator maps, the previous
 * timestamp and the router file type. Lines must therefore be fed in file order.
 */
@SuppressWarnings("all")
public class ODRLogEntryImpl implements LogEntry {

    /**
     * Pointer to the package logger.
     */
    private static final Log log = new Log("ODRLogEntryImpl");
    /**
     * Digits that we will expect to see in a context correlator.
     */
    private static final String HEXCHARS = "abcdefABCDEF0123456789";
    /**
     * Known ODR log entry types.
     */
    private static final LogEntryTypeTable odrLogEntryTypeTable = new LogEntryTypeTable();
    /**
     * Tolerance, in milliseconds, used when searching log files for chronology anomalies.
     * An alert is raised when a timestamp is earlier than the previous one by more than
     * this allowance. Positive tolerance makes the chronology check more strict; negative
     * tolerance makes the check more tolerant.
     */
    public static long timeAnomalyAllowance;
    /**
     * If we find a single timestamp anomaly, we will point it out. But if we keep finding
     * them, we will assume our assumption about log ordering was wrong or the
     * logs contain severe timestamp anomalies that we shouldn't point out.
     * <p/>
     * If this number is zero, the search for backwards timestamp anomalies is turned off.
     */
    static int maxChronologyAlerts;
    /**
     * This dictionary maps thread id values to correlator values.
     * Because the correlating items in trace files may be interleaved and supply data that
     * pertains to all subsequent lines on the same thread until the correlator changes, we must
     * maintain this mapping to know which correlator applies to later lines.
     */
    public static java.util.Hashtable<String, String> threadToCorrelatorMapping;
    /**
     * This dictionary maps correlator values to thread IDs.
     * Correlators may be reused, so we have to determine when this has happened so that flows are separated properly.
     */
    public static java.util.Hashtable<String, String> correlatorToThreadMapping;
    /**
     * These are shared SimpleDateFormat instances, which are not synchronized, so entries must be
     * constructed from one thread at a time.
     */
    public static DateFormat dateFormatJava;
    public static DateFormat dateFormatIHS;
    public static DateFormat dateFormatDP;
    /**
     * The timestamp of the previous log entry that was successfully parsed.
     *
     * @see #chronologyCheck(DateFormat)
     */
    private static Date previousTimestamp;

    static {

        // entries for ODR router log
        odrLogEntryTypeTable.add(ODRLogEntryType.affinityClusterLogEntryType);
        odrLogEntryTypeTable.add(ODRLogEntryType.affinityServerLogEntryType);
        odrLogEntryTypeTable.add(ODRLogEntryType.cachedStatusCodeLogEntryType);
        odrLogEntryTypeTable.add(ODRLogEntryType.cid2LogEntryType);
        odrLogEntryTypeTable.add(ODRLogEntryType.cid3LogEntryType);
        odrLogEntryTypeTable.add(ODRLogEntryType.cidLogEntryType);
        odrLogEntryTypeTable.add(ODRLogEntryType.dynacacheLogEntryType);
        odrLogEntryTypeTable.add(ODRLogEntryType.errorStatusCodeLogEntryType);
        odrLogEntryTypeTable.add(ODRLogEntryType.ioErrorLogEntryType);
        odrLogEntryTypeTable.add(ODRLogEntryType.partitionIdLogEntryType);
        odrLogEntryTypeTable.add(ODRLogEntryType.reqCentricEndLogEntryType);
        odrLogEntryTypeTable.add(ODRLogEntryType.reqCentricStartLogEntryType);
        odrLogEntryTypeTable.add(ODRLogEntryType.resCentricEndLogEntryType);
        odrLogEntryTypeTable.add(ODRLogEntryType.resCentricStartLogEntryType);
        odrLogEntryTypeTable.add(ODRLogEntryType.requestEndLogEntryType);
        odrLogEntryTypeTable.add(ODRLogEntryType.requestStartLogEntryType);
        odrLogEntryTypeTable.add(ODRLogEntryType.responseEndLogEntryType);
        odrLogEntryTypeTable.add(ODRLogEntryType.responseStartLogEntryType);
        odrLogEntryTypeTable.add(ODRLogEntryType.sessAffStatusCodeLogEntryType);
        odrLogEntryTypeTable.add(ODRLogEntryType.sessionidLogEntryType);
        odrLogEntryTypeTable.add(ODRLogEntryType.statusCodeLogEntryType);
        odrLogEntryTypeTable.add(ODRLogEntryType.timestampedLogEntryType);
        odrLogEntryTypeTable.add(ODRLogEntryType.unknownLogEntryType);
        odrLogEntryTypeTable.add(ODRLogEntryType.virtualHostLogEntryType);
        odrLogEntryTypeTable.add(ODRLogEntryType.virtualPortLogEntryType);
        odrLogEntryTypeTable.add(ODRLogEntryType.uriInfoLogEntryType);

        // Entries for Apache router log
        odrLogEntryTypeTable.add(ODRLogEntryType.responseEndLogEntryTypeIHS);
        odrLogEntryTypeTable.add(ODRLogEntryType.requestStartLogEntryTypeIHS);
        odrLogEntryTypeTable.add(ODRLogEntryType.requestEndLogEntryTypeIHS);
        odrLogEntryTypeTable.add(ODRLogEntryType.virtualHostLogEntryTypeIHS);
        odrLogEntryTypeTable.add(ODRLogEntryType.uriInfoLogEntryTypeIHS);
        odrLogEntryTypeTable.add(ODRLogEntryType.targetURILogEntryTypeIHS);
        odrLogEntryTypeTable.add(ODRLogEntryType.cookieidLogEntryTypeIHS);
        odrLogEntryTypeTable.add(ODRLogEntryType.cidLogEntryTypeIHS);
        odrLogEntryTypeTable.add(ODRLogEntryType.affinityClusterLogEntryTypeIHS);
        odrLogEntryTypeTable.add(ODRLogEntryType.statusCodeLogEntryTypeIHS);
        odrLogEntryTypeTable.add(ODRLogEntryType.statusCode2LogEntryTypeIHS);
        odrLogEntryTypeTable.add(ODRLogEntryType.errorStatusCodeLogEntryTypeIHS);
        odrLogEntryTypeTable.add(ODRLogEntryType.statusCodeAltLogEntryTypeIHS);
        odrLogEntryTypeTable.add(ODRLogEntryType.affinityBrokenLogEntryTypeIHS);
        odrLogEntryTypeTable.add(ODRLogEntryType.errorConnectFailureLogEntryTypeIHS);
        odrLogEntryTypeTable.add(ODRLogEntryType.errorRequestSendErrorLogEntryTypeIHS);
        odrLogEntryTypeTable.add(ODRLogEntryType.errorResponseTimeoutLogEntryTypeIHS);
        odrLogEntryTypeTable.add(ODRLogEntryType.errorResponseReadErrorLogEntryTypeIHS);
        odrLogEntryTypeTable.add(ODRLogEntryType.errorResponseSendErrorLogEntryTypeIHS);
        odrLogEntryTypeTable.add(ODRLogEntryType.errorRequestSuspendedErrorLogEntryTypeIHS);
        odrLogEntryTypeTable.add(ODRLogEntryType.errorRequestCancelledLogEntryTypeIHS);

        // Shared between IHS and Java tables
        odrLogEntryTypeTable.add(ODRLogEntryType.responseStartLogEntryTypeShared);
        odrLogEntryTypeTable.add(ODRLogEntryType.responseEndLogEntryTypeShared);

        // Entries for DP router log
        odrLogEntryTypeTable.add(ODRLogEntryType.requestStartLogEntryTypeDP);
        odrLogEntryTypeTable.add(ODRLogEntryType.requestEndLogEntryTypeDP);
        odrLogEntryTypeTable.add(ODRLogEntryType.uriInfoLogEntryTypeDP);
        odrLogEntryTypeTable.add(ODRLogEntryType.EndpointLogEntryTypeDP);
        odrLogEntryTypeTable.add(ODRLogEntryType.TargetURILogEntryTypeDP);

        // A negative allowance lets a timestamp step back up to 50 ms before it counts as an
        // anomaly.
        timeAnomalyAllowance = -50;
        // At most three backwards-time alerts are reported.
        maxChronologyAlerts = 3;
        threadToCorrelatorMapping = new Hashtable();
        correlatorToThreadMapping = new Hashtable();
        dateFormatJava = new SimpleDateFormat("MM/dd/yy HH:mm:ss:SSS zzz");
        dateFormatIHS = new SimpleDateFormat("dd/MMMMMMM/yyyy:HH:mm:ss.SSS");
        dateFormatDP = new SimpleDateFormat("EE MMMMMMM dd yyyy HH:mm:ss");
        previousTimestamp = null;
        incompleteCounter = 0;
        // -1 matches no router type until the first entry sets it.
        lastRouterFileType = -1;
        // 0 turns off the consecutive-gap alert.
        ConsecutiveLogEntriesTimeTrigger = 0;
    }

    /**
     * The timestamp of this log entry.
     */
    private Date timestamp = null;
    /**
     * What type of entry is this?
     */
    private LogEntryType entryType = ODRLogEntryType.unknownLogEntryType;
    /**
     * Unique identifier that can link multiple log entries together.
     */
    private String correlator = null;
    /**
     * The thread that executed this line.
     */
    private String threadId;
    /**
     * The actual log entry.
     */
    private String line;
    /**
     * Which line number was this entry in the file that we got it from?
     */
    private long lineno;
    /**
     * Path of the file we were read from.
     */
    private String filename;
    /**
     * Name of a detected relevant method, if any.
     */
    private String methodName = null;
    /**
     * This is used to distinguish IHS router log files from Java router log files.
     */
    public static final int JAVA_ROUTER_FILE = 0;
    public static final int IHS_ROUTER_FILE = 1;
    public static final int DP_ROUTER_FILE = 2;
    /**
     * Source of the numeric keys under which split IHS flows are re-filed in the incomplete flow
     * table. It only increases during a run.
     */
    private static int incompleteCounter;
    public static int lastRouterFileType;
    /**
     * The router type of this entry's file, which its toString() follows.
     */
    private int routerFileType;
    /**
     * This is used to distinguish log entries in IHS router files that have the exact same timestamp. It holds the
     * part of the timestamp finer than milliseconds.
     */
    private long microseconds = 0;
    private static long ConsecutiveLogEntriesTimeTrigger;

    /**
     * Parses the line. If no timestamp can be read, or a typed line has no correlator, the entry
     * is cleared and hasTimestamp() returns false so the caller can discard it.
     */
    public ODRLogEntryImpl(TraceLine line) {
        this.filename = line.getFile().getPath();
        this.line = line.getLine();
        // lastRouterFileType is static, so each new entry sets the type for all instances, and
        // getDateFormat() follows the most recently constructed line; toString() keeps this one's.
        this.lastRouterFileType = this.routerFileType = line.getRouterLogType();
        if (log.isDebugEnabled())
            log.debug("init entry:" + line.getLineno() + ":" + this.line);

        // we can determine what kind of entry this is without requiring a timestamp or correlator.
        // Grab that information.
        this.entryType = odrLogEntryTypeTable.find(this.line);
        if (log.isDebugEnabled())
            log.debug("Log entry type:" + entryType);

        if (this.entryType == null) {
            this.entryType = ODRLogEntryType.unknownLogEntryType;
        }
        this.lineno = line.getLineno();

        // -------------------------------------------------------------------
        // If we find no timestamp, this log entry is cleared and
        // the invalid object can be thrown away by the caller.
        // -------------------------------------------------------------------

        // timestamp is enclosed in "[" and "]"
        int indexAfterTimestamp = 0;
        // The +1 makes this the index just after "[", so it is never negative. With no "[" it is
        // 0, and the timestamp is then taken from the start of the line up to the first "]".
        int indexAfterOpeningBracket = this.line.indexOf("[") + 1;
        int indexOfClosingBracket = this.line.indexOf("]");

        // Only the "]" test can fail here. A "]" that comes before the first "[" also sends the
        // entry to clear().
        if (indexAfterOpeningBracket >= 0 && indexOfClosingBracket >= 0 && indexAfterOpeningBracket <= indexOfClosingBracket) {
            // this is a timestamped, maybe unknown, log entry.
            String timestamp = this.line.substring(indexAfterOpeningBracket, indexOfClosingBracket);
            int lineLength = this.line.length();
            indexAfterTimestamp = indexOfClosingBracket + 1;
            // Skips the spaces after "]" so that indexAfterTimestamp points at the first
            // character of the thread id for the Java and IHS parsers.
            while (indexAfterTimestamp < lineLength && this.line.charAt(indexAfterTimestamp) == ' ')
                ++indexAfterTimestamp;

            // we have the timestamp and the line minus the timestamp. Parse based on Router File Type
            if (this.lastRouterFileType == JAVA_ROUTER_FILE) {
                try {
                    // convert the timestamp string into a date
                    this.timestamp = dateFormatJava.parse(timestamp);
                } catch (Exception e) {
                    clear();
                    if (log.isDebugEnabled()) {
                        log.debug("init err - exception " + e);
                        e.printStackTrace();
                    }
                    // no additional processing is required to conclude parsing. Return
                    return;
                }
            } else if (this.lastRouterFileType == IHS_ROUTER_FILE) {
                try {
                    // the digits after the milliseconds are stored separately as microseconds;
                    // the date is parsed without the last two characters
                    this.microseconds = Long.valueOf(timestamp.substring(timestamp.indexOf('.') + 4, timestamp.length()));
                    this.microseconds = this.microseconds * 10;
                    this.timestamp = dateFormatIHS.parse(timestamp.substring(0, timestamp.length() - 2));
                } catch (Exception e) {
                    clear();
                    if (log.isDebugEnabled()) {
                        log.debug("init err - exception " + e);
                        e.printStackTrace();
                    }
                    // no additional processing to conclude parsing. Return
                    return;
                }
            } else if (this.lastRouterFileType == DP_ROUTER_FILE) {
                try {
                    // the DP timestamp is the text in front of the opening bracket
                    String newTimestamp = this.line.substring(0, indexAfterOpeningBracket - 2);
                    this.timestamp = dateFormatDP.parse(newTimestamp);
                } catch (Exception e) {
                    clear();
                    if (log.isDebugEnabled()) {
                        log.debug("init err - exception " + e);
                        e.printStackTrace();
                    }
                    // no additional processing to conclude parsing. Return
                    return;
                }
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("Router file type not recognized,timestamp not parsed ");
                }
            }

        } else {
            // threadId is still null at this point, so clear() removes no thread mapping. It only
            // nulls the timestamp, correlator and line.
            clear();
            if (log.isDebugEnabled()) {
                log.debug("no timestamp");
            }
        }

        // if no timestamp was parsed, no need to continue
        if (!hasTimestamp()) {
            if (log.isDebugEnabled()) {
                log.debug("No timestamp. init return " + entryType.getUserFriendlyLabel());
            }
            return;
        }

        if (log.isDebugEnabled()) {
            log.debug("entryType.1=" + entryType.getUserFriendlyLabel());
        }

        // if we have a Java file, call the function to parse the log file
        if (this.lastRouterFileType == JAVA_ROUTER_FILE) {
            this.parseJavaLog(line, indexAfterTimestamp);
        }

        // if we have an IHS File, call the function to parse the log file
        if (this.lastRouterFileType == IHS_ROUTER_FILE) {
            this.parseIHSLog(line, indexAfterTimestamp);
        }

        // if we have a DP File, call the function to parse the log file
        if (this.lastRouterFileType == DP_ROUTER_FILE) {
            this.parseDPLog(line, indexAfterTimestamp);
        }

        // A line with a timestamp but no recognized type returns here, before the correlator test,
        // so such lines stay valid without a correlator.
        if (ODRLogEntryType.unknownLogEntryType.equals(this.entryType)) {
            // We were able to extract a timestamp, so we can get a not-too-specific generic
            // entry type out of this.
            if (log.isDebugEnabled())
                log.debug("init generic log entry");
            this.entryType = ODRLogEntryType.timestampedLogEntryType;
            return;
        }


        // The parser has already called chronologyCheck(), so this entry's timestamp became
        // previousTimestamp even though the entry is discarded here. clear() also drops this
        // thread's correlator mapping.
        if (this.correlator == null) {
            // if we can't figure out who this anonymous log entry corresponds
            // to, then return.
            clear();
            if (log.isDebugEnabled())
                log.debug("init err - missing 'HttpProxyServiceContextImpl@'");
            this.entryType = ODRLogEntryType.unknownLogEntryType;
            return;
        }

        if (log.isDebugEnabled())
            log.debug("init exit valid");
    }

    /**
     * This function parses a java log line for its thread id and correlator.
     * <p/>
     *
     * @param line - original input line that is an instance of TraceLine
     * @param i    - index where the 8 character thread id starts
     */
    public void parseJavaLog(TraceLine line, int i) {
        // Thread IDs in the Java log have a length of 8.
        int n = i + 8;
        // The line must hold at least 8 characters from index i; a shorter line makes substring
        // throw out of the constructor.
        this.threadId = this.line.substring(i, n);

        // Now, are we able to extract an identifier for a "request" or "response"?
        n += 1;

        n = this.line.indexOf(ODRLogEntryType.CORRELATOR_PREFIX);
        if (n < 0) {
            // No tag that points directly to the last known correlation information
            // Are we on a thread that has already been assigned correlation information?
            // If not, we frankly just have to skip this.

            if (this.threadId != null)
                this.correlator = threadToCorrelatorMapping.get(this.threadId);

            if (log.isDebugEnabled())
                log.debug("thread '" + this.threadId + "' maps to correlator '" + this.correlator + "'");

        } else {
            // The correlator is up to 8 hex digits following the marker.
            n += ODRLogEntryType.CORRELATOR_PREFIX.length();
            int entryIndex = n;
            // At most 8 hex digits are read. The counter is tested only after a character is known
            // to be hex, so a ninth hex digit stops the loop. For
            // "HttpProxyServiceContextImpl@1a2b3c4d5" the correlator is "1a2b3c4d".
            int numberOfHexadecimalDigitsToRead = 8;
            while (entryIndex < this.line.length()) {
                if (HEXCHARS.indexOf(this.line.charAt(entryIndex)) < 0)
                    break;

                if (numberOfHexadecimalDigitsToRead-- <= 0)
                    break;

                ++entryIndex;
            }

            // We have the correlator; remember binding relationship between threadId and correlator
            this.correlator = this.line.substring(n, entryIndex);
            // Overwrites any earlier correlator for this thread. Later lines on the thread that
            // lack the marker inherit this value.
            threadToCorrelatorMapping.put(this.threadId, this.correlator);
            if (log.isDebugEnabled()) {
                log.debug("Line has threadId=" + this.threadId + "' and correlator '" + this.correlator + "'");
            }
        }


        // Chronology check
        chronologyCheck(dateFormatJava);

    }

    /**
     * This function parses an IHS log line for its thread id and correlator.
     * <p/>
     *
     * @param line - original input line that is an instance of TraceLine
     * @param i    - index where the 17 character thread id starts
     */
    public void parseIHSLog(TraceLine line, int i) {
        // Log entries from many different threads can be interleaved. The "ctx=" value on a line
        // identifies its correlator; a thread may move from one correlator to another, in which
        // case the previous flow is split off.

        // Thread IDs in the IHS log have a length of 17.
        int n = i + 17;
        // The line must hold at least 17 characters from index i, or substring throws.
        this.threadId = this.line.substring(i, n);

        Pattern pattern = Pattern.compile("ctx=(0x)?[A-Fa-f0-9]+");
        // A thread that is already mapped keeps its correlator on lines without "ctx=".
        if (threadToCorrelatorMapping.containsKey(this.threadId)) {
            // we have a thread associated with correlator id; get the correlator id.
            this.correlator = threadToCorrelatorMapping.get(this.threadId);
            int j = this.line.indexOf("ctx=");
            if (j > -1) {
                int k = -1;
                j += 4;

                Matcher matcher = pattern.matcher(this.line);
                // The result of find() is ignored. When no "ctx=" followed by hex digits matches,
                // end() throws IllegalStateException and the entry is discarded; the thread keeps
                // its correlator.
                matcher.find();
                try {
                    k = matcher.end();
                } catch (IllegalStateException e) {
                    System.out.println("Unexpected formatting encountered for parsing context");

                    this.timestamp = null;
                    return;
                }

                // The correlator given on this line
                String threadCorrelator = this.line.substring(j, k);

                // if the new correlator does not match the one the thread is already mapped to,
                if (!threadCorrelator.equals(this.correlator)) {
                    // go to correlatorToThreadMapping to see if it's already mapped
                    String existingThread = correlatorToThreadMapping.get(threadCorrelator);

                    // The thread's previous correlator may be part of a tracked flow; move it
                    // into the incomplete flows under a different name for later sorting
                    Flow existingFlow = ODRFlowManagerImpl.incompleteFlows.get(this.correlator);
                    ODRFlowManagerImpl.incompleteFlows.remove(this.correlator);
                    correlatorToThreadMapping.remove(this.correlator);
                    // Place the flow back with a different name
                    ODRFlowManagerImpl.incompleteFlows.put(Integer.toString(incompleteCounter++), existingFlow);
                    // Update the maps to reflect the thread mapping to the different correlator ID
                    this.correlator = threadCorrelator;
                    threadToCorrelatorMapping.put(this.threadId, threadCorrelator);
                    correlatorToThreadMapping.put(this.correlator, this.threadId);
                    // remove the thread previously mapped to this correlator
                    if (existingThread != null) {
                        // The new correlator was owned by another thread. Unmapping that thread
                        // keeps its later lines out of this flow; the reverse-map entry was
                        // already overwritten above.
                        threadToCorrelatorMapping.remove(existingThread);
                    }
                }
            }
        } else {
            // There is no thread with this threadId id in the threadToCorrelatorMapping, so either assign it or split it from an existing flow
            int j = this.line.indexOf("ctx=");
            if (j > -1) {
                int k = -1;
                j += 4;
                Matcher matcher = pattern.matcher(this.line);
                matcher.find();
                try {
                    k = matcher.end();
                } catch (IllegalStateException e) {
                    System.err.println("Unexpected formatting encountered when parsing context");

                    this.timestamp = null;
                    return;
                }

                // The correlator given on this line
                this.correlator = this.line.substring(j, k);

                // check if the IHS correlator is already mapped to another thread
                if (this.correlatorToThreadMapping.containsKey(this.correlator)) {
                    // Need to split the flow,
                    //add to incomplete flow table so it is sorted later
                    Flow existingFlow = ODRFlowManagerImpl.incompleteFlows.get(this.correlator);
                    ODRFlowManagerImpl.incompleteFlows.remove(this.correlator);
                    ODRFlowManagerImpl.incompleteFlows.put(Integer.toString(incompleteCounter++), existingFlow);
                    // get previous thread id associated with correlator, and remove it from thread to correlator mapping
                    String oldThreadId = this.correlatorToThreadMapping.get(this.correlator);
                    if (oldThreadId != null) {
                        this.threadToCorrelatorMapping.remove(oldThreadId);
                    }
                    // add in thread to correlator and reverse mapping to reflect the new thread
                    this.threadToCorrelatorMapping.put(this.threadId, this.correlator);
                    this.correlatorToThreadMapping.put(this.correlator, this.threadId);

                } else {
                    // The parsed IHS correlator isn't mapped to any thread,
                    // so map it to this thread
                    correlatorToThreadMapping.put(this.correlator, this.threadId);
                    threadToCorrelatorMapping.put(this.threadId, this.correlator);
                }
            }
        }

        // Chronology check
        chronologyCheck(dateFormatIHS);

    }

    /**
     * This function parses a DP log line for its thread id and correlator.
     * <p/>
     *
     * @param line - original input line that is an instance of TraceLine
     * @param i    - index after the bracketed part of the line
     */
    public void parseDPLog(TraceLine line, int i) {
        // The thread id lies between "tid" and "):"
        int j = this.line.indexOf("tid");
        int n = this.line.indexOf("):", j);
        // The id starts one character after "tid" and ends at the next "):". For "(tid 42):" it is
        // "42".
        this.threadId = this.line.substring(j + 4, n);

        int markerIndex = this.line.indexOf("ctx=");

        if (markerIndex < 0) {
            // No tag that points directly to the last known correlation information
            // Are we on a thread that has already been assigned correlation information?
            // If not, we frankly just have to skip this.

            if (this.threadId != null)
                this.correlator = threadToCorrelatorMapping.get(this.threadId);

            if (log.isDebugEnabled())
                log.debug("thread '" + this.threadId + "' maps to correlator '" + this.correlator + "'");

        } else {
            // the correlator is the 10 characters after "ctx="
            markerIndex += "ctx=".length();
            // The correlator is exactly 10 characters: "ctx=0x1234abcd" gives "0x1234abcd". Fewer
            // than 10 remaining characters make substring throw.
            int entryIndex = markerIndex + 10;
            this.correlator = this.line.substring(markerIndex, entryIndex);
            if (this.correlator == null)
                return;
            // Only the thread-to-correlator map is updated for DP lines; correlatorToThreadMapping
            // is left as it is.
            threadToCorrelatorMapping.put(this.threadId, this.correlator);
            if (log.isDebugEnabled())
                log.debug("Line has threadId=" + this.threadId + "' and correlator '" + this.correlator + "'");
        }

        // Chronology check
        chronologyCheck(dateFormatDP);

    }


    /**
     * This function detects if we have a chronology anomalies and warns the user.
     *
     * @param dateFormat the format used to show the timestamps in the alerts.
     * @see #timeAnomalyAllowance
     * @see #maxChronologyAlerts
     */
    public void chronologyCheck(DateFormat dateFormat) {
        // previousTimestamp is static and spans every file and router type parsed in this run. The
        // first timestamped entry has nothing to compare with.
        if (previousTimestamp != null /* and not the very first log entry */) {
            // Before we continue, look for chronology anomalies...
            long differenceInMilliseconds = this.timestamp.getTime() - previousTimestamp.getTime();
            // The gap check below runs whether or not backwards alerts are still being raised.
            if (maxChronologyAlerts > 0) {
                // With the allowance at -50, the entry must be more than 50 ms earlier than the
                // previous one. A previous entry at 1000 ms and a current one at 940 ms give -60
                // and an alert; a current one at 960 ms gives -40 and none.
                if (differenceInMilliseconds < timeAnomalyAllowance) {
                    AlertList.getGlobalAlertList().addAlert(new Alert(this, "CHRONOLOGY ALERT! Timestamps of consecutive log entries (" + dateFormat.format(previousTimestamp) + " and " + dateFormat.format(this.timestamp) + ") go BACKWARDS through time. Make sure you've specified the trace files in chronological order.  Timestamps should be used with caution. More, unreported time anomalies may exist."));
                    // After the last permitted alert, one INFO alert is added, and the backwards
                    // check stays off for the rest of the run.
                    --maxChronologyAlerts;
                    if (maxChronologyAlerts == 0) {
                        AlertList.getGlobalAlertList().addAlert(new Alert(null, "INFO: No more consecutive log entry timestamp alerts will be issued."));
                    }
                }
            }
            if (ConsecutiveLogEntriesTimeTrigger > 0) {
                // A trigger of 0, the default, turns this check off. A positive trigger flags
                // forward gaps larger than itself: 5000 flags a 6000 ms jump.
                if (differenceInMilliseconds > ConsecutiveLogEntriesTimeTrigger) {
                    AlertList.getGlobalAlertList().addAlert(new Alert(this, "CHRONOLOGY ALERT! Timestamps of consecutive log entries (" + dateFormat.format(previousTimestamp) + " and " + dateFormat.format(this.timestamp) + ") exceed " + ConsecutiveLogEntriesTimeTrigger + " milliseconds."));
                }
            }
        }
        // Updated whether or not an alert was raised, so each entry is compared only with its
        // immediate predecessor.
        previousTimestamp = this.timestamp;
    }

    public void addLine(TraceLine line) {
        // Continuation lines are appended with a newline. Timestamp, correlator and type are not
        // recomputed.
        this.line = this.line + '\n' + line.getLine();
    }

    public Date getTimestamp() {
        return this.timestamp;
    }

    public String getCorrelator() {
        return this.correlator;
    }

    public boolean hasCorrelator() {
        return this.correlator != null;
    }

    public boolean hasTimestamp() {
        return this.timestamp != null;
    }

    public String getThreadId() {
        return this.threadId;
    }

    public LogEntryType getLogEntryType() {
        return entryType;
    }

    public int getRouterFileType() {
        return routerFileType;
    }

    public String toString() {
        if (this.entryType == null) {
            return "unknown line type";
        }
        if (routerFileType == JAVA_ROUTER_FILE) {
            return " [" + (this.timestamp == null ? "???" : dateFormatJava.format(this.timestamp)) + "] thread='" + this.threadId + "' Lineno=" + this.lineno + " file='" + this.filename + "'";
        } else if (routerFileType == IHS_ROUTER_FILE) {
            // Microseconds are appended right after the formatted milliseconds, as three digits:
            // ".123" followed by 450 prints ".123450", followed by 50 prints ".123050".
            return " [" + (this.timestamp == null ? "???" : dateFormatIHS.format(this.timestamp)) + String.format("%03d", this.microseconds) + "] thread='" + this.threadId + "' Lineno=" + this.lineno + " file='" + this.filename + "'";
        } else if (this.routerFileType == DP_ROUTER_FILE) {
            return " [" + (this.timestamp == null ? "???" : dateFormatDP.format(this.timestamp)) + "] thread='" + this.threadId + "' Lineno=" + this.lineno +
                    " file='" + this.filename + "'";
        } else
            return "";
    }

    public static DateFormat getDateFormat() {
        // Any type other than Java or IHS, including the initial -1, yields the DP format.
        if (lastRouterFileType == JAVA_ROUTER_FILE)
            return dateFormatJava;
        else if (lastRouterFileType == IHS_ROUTER_FILE)
            return dateFormatIHS;
        else
            return dateFormatDP;
    }

    /**
     * Exposes the raw trace line.
     *
     * @return Returns the line.
     */
    public String getLine() {
        return line;
    }

    /**
     * Exposes the line number in the file.
     *
     * @return the line number of the log entry we were instantiated from.
     */
    public long getLineno() {
        return lineno;
    }

    /**
     * Gets the consecutive log entries trigger value.
     *
     * @return the trigger value in milliseconds
     */
    public static long getConsecutiveLogEntriesTimeTrigger() {
        return ODRLogEntryImpl.ConsecutiveLogEntriesTimeTrigger;
    }

    /**
     * Changes the consecutive log entries trigger value.
     *
     * @param trigger - new trigger value
     */
    public static void setConsecutiveLogEntriesTimeTrigger(long trigger) {
        ODRLogEntryImpl.ConsecutiveLogEntriesTimeTrigger = trigger;
    }

    /**
     * Get the detected method name.
     *
     * @return the detected method name, or null if none is detected.
     */
    public String getMethodName() {
        return this.methodName;
    }

    private void clear() {
        this.correlator = null;
        if (this.threadId != null) {
            // Removing the thread's mapping stops later lines on the same thread from inheriting
            // this entry's correlator. correlatorToThreadMapping and entryType are left unchanged.
            ODRLogEntryImpl.threadToCorrelatorMapping.remove(this.threadId);
            this.threadId = null;
        }
        this.timestamp = null;
        // After clear(), getLine() returns null.
        this.line = null;
        // Don't clear lineno. It ought to prove useful when we report that this line was invalid.
    }

    /**
     * Get the filename - used to show which router file that this error log entry corresponds to.
     *
     * @return the file name.
     */
    public String getFilename() {
        return filename;
    }

    /**
     * Get the microseconds - this is used to distinguish between log entries in an IHS log file that have the exact same timestamp.
     *
     * @return the microseconds.
     */
    public long getMicroseconds() {
        return this.microseconds;
    }
}
