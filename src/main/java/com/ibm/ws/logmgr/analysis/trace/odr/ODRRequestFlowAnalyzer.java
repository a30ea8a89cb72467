/*
 * Drives one run from execute. It collects flows through ODRFlowManagerImpl, drops those
 * isWoefullyInadequate reports, then applies the status code, request id and rule id filters. Each
 * kept flow gets its time trigger alerts, feeds the counters and four StatsVectors, and is printed
 * at once in flow order; the statistics and alert sections follow the loop. Back-end traces are
 * read once per node and server and cached in backEnds. During each read the static parsing state
 * of ODRLogEntryImpl is swapped out, so the router run is left undisturbed.
 */
package com.ibm.ws.logmgr.analysis.trace.odr;

import com.ibm.ws.logmgr.analysis.trace.Alert;
import com.ibm.ws.logmgr.analysis.trace.AlertList;
import com.ibm.ws.logmgr.analysis.trace.IndentedPrintStream;
import com.ibm.ws.logmgr.analysis.trace.RequestFlowAnalyzer;
import com.ibm.ws.logmgr.analysis.trace.StatsVector;
import com.ibm.ws.logmgr.analysis.trace.StatusCodes;
import com.ibm.ws.logmgr.analysis.trace.TraceFileFilter;
import com.ibm.ws.logmgr.analysis.trace.ValuedEntry;
import com.ibm.ws.logmgr.util.Log;
import com.ibm.wsspi.logmgr.analysis.trace.Flow;
import com.ibm.wsspi.logmgr.analysis.trace.LogEntry;
import com.ibm.wsspi.logmgr.analysis.trace.ODRFlow;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Reads the flows of a router trace directory, keeps those that pass the filters, raises the
 * time trigger alerts and reports the flows, their statistics and alerts. Following a flow reads
 * the trace of the back-end server it was routed to.
 */
public class ODRRequestFlowAnalyzer {

    private static final Log log = new Log("ODRRequestFlowAnalyzer");

    /**
     * Formats milliseconds with at most three decimals and US symbols, so 12.5 prints as "12.5"
     * and 3.0 as "3" whatever the default locale.
     */
    private static final DecimalFormat MS = new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.US));

    private boolean rawMode = false;
    /**
     * summaryMode is on by default; it prints every shown flow's details plus the statistics.
     * rawMode alone also prints each flow, but only its header and records.
     */
    private boolean summaryMode = true;
    private boolean alertListMode = false;
    /**
     * On by default, so summary and raw runs read back-end traces unless this is turned off.
     */
    private boolean followRequest = true;
    private String ruleIdTriggerStr = null;
    private HashSet<String> statusCodeFilters = null;
    private HashSet<String> requestIdFilters = null;
    private TraceFileFilter traceFileFilter = new TraceFileFilter();
    private ODRTraceDir traceDir = null;
    /**
     * The defaults are parsed from RequestFlowAnalyzer's string constants; parseInt throws during
     * construction if one is not an integer.
     */
    private int downstreamServerTimeTrigger = Integer.parseInt(RequestFlowAnalyzer.DEFAULT_OTHER_SERVER_TIME_TRIGGER);
    private int requestTimeTrigger = Integer.parseInt(RequestFlowAnalyzer.DEFAULT_REQUEST_TIME_TRIGGER);
    private int responseTimeTrigger = Integer.parseInt(RequestFlowAnalyzer.DEFAULT_RESPONSE_TIME_TRIGGER);

    /**
     * Every report line goes to System.out through this indenting wrapper, whose indent persists
     * between sections.
     */
    private final IndentedPrintStream out = new IndentedPrintStream(System.out);

    /**
     * What following found per back-end server "node/server": its timestamped entries, or why its
     * trace could not be read.
     */
    private final HashMap<String, Object> backEnds = new HashMap<String, Object>();

    /**
     * Runs the whole analysis once, and traceDir must be set beforehand. Rule ids are split on
     * commas and trimmed, so " a, ,b " gives {a, b}. A string of only commas gives an empty set,
     * which filters out every flow.
     */
    public void execute() {
        HashSet<String> ruleIds = null;
        if (ruleIdTriggerStr != null) {
            ruleIds = new HashSet<String>();
            for (String ruleId : ruleIdTriggerStr.split(",")) {
                if (ruleId.trim().length() > 0) {
                    ruleIds.add(ruleId.trim());
                }
            }
        }

        // Ended flows arrive first, then the ones still open, and they are filtered and printed in
        // that order.
        ArrayList<Flow> flows = new ODRFlowManagerImpl().getFlows(traceDir);
        ArrayList<ODRFlow> shown = new ArrayList<ODRFlow>();
        int inadequate = 0;
        int filteredOut = 0;
        int complete = 0;
        int fromCache = 0;
        StatsVector requestTimes = new StatsVector();
        StatsVector downstreamTimes = new StatsVector();
        StatsVector responseTimes = new StatsVector();
        StatsVector totalTimes = new StatsVector();
        TreeMap<String, Integer> statusCodes = new TreeMap<String, Integer>();

        for (Flow f : flows) {
            ODRFlow flow = (ODRFlow) f;
            // Flows skipped here count neither as filtered out nor in any statistic.
            if (flow.isWoefullyInadequate()) {
                inadequate++;
                continue;
            }
            // The code is normalised once and serves both for filtering and as the statistics key,
            // so status code filters must name the normalised form.
            String statusCode = StatusCodes.fixStatusCode(flow.getStatusCode());
            // A filter applies only when set, and all set filters must pass; a null filter lets
            // every flow through, while an empty set blocks every flow.
            if ((statusCodeFilters != null && !statusCodeFilters.contains(statusCode))
                || (requestIdFilters != null && !requestIdFilters.contains(flow.getRequestId()))
                || (ruleIds != null && !hasAny(flow.getRuleIds(), ruleIds))) {
                filteredOut++;
                continue;
            }
            shown.add(flow);

            // Alerts are added before the flow is printed so they appear in its report. Each alert
            // points at the entry that starts the timed phase.
            trigger(flow, flow.getRequestTime(), requestTimeTrigger, "Request time", "requestTimeTrigger", flow.getRequestArrived());
            trigger(flow, flow.getResponseTime(), responseTimeTrigger, "Response time", "responseTimeTrigger", flow.getResponseArrived());
            trigger(flow, flow.getDownstreamServerTime(), downstreamServerTimeTrigger, "Downstream server time",
                    "downstreamServerTimeTrigger", flow.getRequestDispatched());

            if (flow.isComplete()) {
                complete++;
            }
            if (flow.isDispatchedFromCache()) {
                fromCache++;
            }
            // Counts per normalised code; the TreeMap lists them in string order, such as "200"
            // before "404" before "500".
            Integer count = statusCodes.get(statusCode);
            statusCodes.put(statusCode, count == null ? 1 : count + 1);
            // Only measured times enter a vector; a flow missing an entry or its response dispatch
            // adds nothing there.
            addTime(requestTimes, flow, flow.getRequestArrived(), flow.getRequestDispatched(), flow.getRequestTime());
            addTime(downstreamTimes, flow, flow.getRequestDispatched(), flow.getResponseArrived(), flow.getDownstreamServerTime());
            addTime(responseTimes, flow, flow.getResponseArrived(), flow.getResponseDispatched(), flow.getResponseTime());
            addTime(totalTimes, flow, flow.getRequestArrived(), flow.getResponseDispatched(), flow.getTotalProcessingTimeF());

            // Printing inside the loop means each flow's follow, and any back-end read it
            // triggers, happens here in flow order.
            if (summaryMode || rawMode) {
                printFlow(flow);
            }
        }

        if (summaryMode) {
            out.println(RequestFlowAnalyzer.SEPARATOR);
            out.println("Statistics");
            out.indent();
            // The incomplete count is derived as shown minus complete rather than counted
            // directly.
            out.println("Flows shown: " + shown.size() + " (complete: " + complete + ", incomplete: " + (shown.size() - complete)
                        + ", served from cache: " + fromCache + ")");
            out.println("Flows filtered out: " + filteredOut);
            out.println("Flows with neither request arrival nor response dispatch (not shown): " + inadequate);
            printStats("Request time", requestTimes);
            printStats("Downstream server time", downstreamTimes);
            printStats("Response time", responseTimes);
            printStats("Total time", totalTimes);
            out.println("Status codes:");
            out.indent();
            for (String code : statusCodes.keySet()) {
                out.println(describe(code) + ": " + statusCodes.get(code));
            }
            out.unindent();
            out.unindent();
        }

        // The global list prints first, then each shown flow that has at least one alert, headed
        // by its correlator.
        if (alertListMode) {
            out.println(RequestFlowAnalyzer.SEPARATOR);
            out.println("Alert list");
            out.indent();
            out.println("Global:");
            printAlerts(AlertList.getGlobalAlertList());
            for (ODRFlow flow : shown) {
                if (flow.getAlertList().size() > 0) {
                    out.println("Flow " + flow.getCorrelator() + ":");
                    printAlerts(flow.getAlertList());
                }
            }
            out.unindent();
        }
    }

    /**
     * Linear over values with hashed lookups in wanted; an empty values set gives false.
     */
    private static boolean hasAny(HashSet<String> values, HashSet<String> wanted) {
        for (String value : values) {
            if (wanted.contains(value)) {
                return true;
            }
        }
        return false;
    }

    private static void trigger(ODRFlow flow, float time, int trigger, String what, String triggerName, LogEntry le) {
        // Strictly greater: with a trigger of 100, a time of exactly 100 ms raises nothing and
        // 100.5 ms raises an alert.
        if (time > trigger) {
            flow.getAlertList().addAlert(new Alert(le, what + " of " + MS.format(time) + " ms exceeds the " + triggerName + " of " + trigger + " ms"));
        }
    }

    /**
     * A time is measured when both of its entries were seen, once the flow's response was
     * dispatched; it is kept in microseconds.
     */
    private static ValuedEntry measure(ODRFlow flow, LogEntry from, LogEntry to, float ms) {
        // For example, 12.3456 ms becomes round(12345.6) = 12346 microseconds, while an unmeasured
        // time becomes -1, which isValid rejects.
        boolean measured = from != null && to != null && flow.getResponseDispatched() != null;
        return new ValuedEntry(measured ? Math.round(ms * 1000.0) : -1L, flow);
    }

    private static void addTime(StatsVector times, ODRFlow flow, LogEntry from, LogEntry to, float ms) {
        ValuedEntry ve = measure(flow, from, to, ms);
        if (ve.isValid()) {
            times.add(ve);
        }
    }

    private static String time(ODRFlow flow, LogEntry from, LogEntry to, float ms) {
        ValuedEntry ve = measure(flow, from, to, ms);
        // An unmeasured time prints as "-"; 12346 microseconds prints as "12.346 ms".
        return ve.isValid() ? micros(ve.getValue()) + " ms" : "-";
    }

    private void printStats(String what, StatsVector times) {
        if (!times.isValid()) {
            out.println(what + ": none measured");
            return;
        }
        // Minimum and maximum also name their flow's correlator, since each ValuedEntry carries
        // the flow as its item. Average and median are microsecond values converted the same way.
        out.println(what + " (" + times.size() + " flows): minimum " + micros(times.getMin().getValue()) + " ms ("
                    + ((Flow) times.getMin().getItem()).getCorrelator() + "), average " + micros(times.getAvg()) + " ms, median "
                    + micros(times.getMedian()) + " ms, maximum " + micros(times.getMax().getValue()) + " ms ("
                    + ((Flow) times.getMax().getItem()).getCorrelator() + ")");
    }

    private static String micros(long us) {
        // Dividing by 1000.0 keeps the fraction: 12346 becomes "12.346" and 12000 becomes "12".
        return MS.format(us / 1000.0);
    }

    private static String describe(String code) {
        // The code that fixStatusCode gives for a null status is shown bare, without descriptions.
        if (code.equals(StatusCodes.fixStatusCode(null))) {
            return code;
        }
        String specific = StatusCodes.getSpecificDescription(code);
        // With a specific description the result is the code, that description, then the general
        // description in parentheses; otherwise the middle part is left out.
        return code + (specific == null ? "" : " " + specific) + " (" + StatusCodes.getGeneralDescription(code) + ")";
    }

    private void printAlerts(AlertList alerts) {
        // Alerts go one level below their heading, and the indent is restored afterwards.
        out.indent();
        for (Alert alert : alerts) {
            out.println(alert.toString());
        }
        out.unindent();
    }

    private void printFlow(ODRFlow flow) {
        out.println(RequestFlowAnalyzer.SEPARATOR);
        // Each flag is appended with two leading spaces, so one header can show several flags.
        out.println("Flow " + flow.getCorrelator() + (flow.isComplete() ? "" : "  INCOMPLETE") + (flow.isTimeAnomaly() ? "  TIME ANOMALY" : "")
                    + (flow.isDispatchedFromCache() ? "  SERVED FROM CACHE" : ""));
        out.indent();
        // Runs even in raw-only mode so the back-end entries can be listed. The first flow routed
        // to a server pays for reading that server's whole trace.
        Object backEnd = follow(flow);
        if (summaryMode) {
            out.println("URI: " + flow.getUri() + "  virtual host: " + flow.getVirtualHost() + ":" + flow.getVirtualPort());
            out.println("Status code: " + describe(StatusCodes.fixStatusCode(flow.getStatusCode())));
            out.println("Request id: " + flow.getRequestId() + "  rule ids: " + new TreeSet<String>(flow.getRuleIds()));
            // Each step prints its entry's trimmed text, or "-" when that entry was not seen.
            out.println("Request arrived:     " + time(flow.getRequestArrived()));
            out.println("Request dispatched:  " + time(flow.getRequestDispatched()));
            out.println("Response arrived:    " + time(flow.getResponseArrived()));
            out.println("Response dispatched: " + time(flow.getResponseDispatched()));
            out.println("Request time: " + time(flow, flow.getRequestArrived(), flow.getRequestDispatched(), flow.getRequestTime())
                        + ", downstream server time: "
                        + time(flow, flow.getRequestDispatched(), flow.getResponseArrived(), flow.getDownstreamServerTime())
                        + ", response time: " + time(flow, flow.getResponseArrived(), flow.getResponseDispatched(), flow.getResponseTime())
                        + ", total time: " + time(flow, flow.getRequestArrived(), flow.getResponseDispatched(), flow.getTotalProcessingTimeF()));
            out.println("Target: " + flow.getTargetUri() + "  cell: " + flow.getTargetCell() + ", node: " + flow.getTargetNode()
                        + ", server: " + flow.getTargetServer() + ", transport: " + flow.getTargetTransport());
            out.println("Affinity cluster: " + flow.getAffinityCluster() + ", server: " + flow.getAffinityServer() + ", clone id: "
                        + flow.getCloneId() + ", partition id: " + flow.getPartitionId());
            out.println("Session id: " + flow.getSessionIdCookie() + ", session cookie: " + flow.getSessionCookie());
            if (flow.getIoErrorCount() > 0) {
                out.println("IO errors: " + flow.getIoErrorCount() + ", first:" + flow.getIoError());
            }
            if (flow.getAlertList().size() > 0) {
                out.println("Alerts:");
                printAlerts(flow.getAlertList());
            }
            // A String is the read failure's message and a List holds the entries found; null
            // means the flow was not followed, and nothing is printed.
            if (backEnd instanceof String) {
                out.println("Back-end server " + backEndName(flow) + ": trace not available: " + backEnd);
            } else if (backEnd != null) {
                out.println("Back-end server " + backEndName(flow) + ": " + ((List<?>) backEnd).size()
                            + " trace entries between dispatch and response arrival");
            }
        }
        if (rawMode) {
            // Records print in trace order: those before dispatch, then the back-end entries, then
            // those after dispatch.
            printRecords("Trace records before dispatch:", flow.getPreDispatchLogRecords());
            if (backEnd instanceof List) {
                out.println("Back-end server " + backEndName(flow) + " trace entries:");
                out.indent();
                for (Object le : (List<?>) backEnd) {
                    out.println(((LogEntry) le).getLine());
                }
                out.unindent();
            }
            printRecords("Trace records after dispatch:", flow.getPostDispatchLogRecords());
        }
        out.unindent();
    }

    private static String time(LogEntry le) {
        return le == null ? "-" : le.toString().trim();
    }

    private void printRecords(String title, ArrayList<String> records) {
        out.println(title);
        out.indent();
        // A null record list prints only the title.
        for (String record : (records == null ? new ArrayList<String>() : records)) {
            out.println(record);
        }
        out.unindent();
    }

    private static String backEndName(ODRFlow flow) {
        // Serves both as the cache key and as the printed name; the cell is not part of it.
        return flow.getTargetNode() + "/" + flow.getTargetServer();
    }

    /**
     * Returns null when the flow is not followed, the reason when the back-end trace cannot be
     * read, or its entries from the dispatch to the response arrival (to the end of the trace when
     * no response arrived).
     */
    private Object follow(ODRFlow flow) {
        // Following needs the target node and server and a dispatch entry, because the dispatch
        // timestamp opens the window.
        if (!followRequest || flow.getTargetNode() == null || flow.getTargetServer() == null || flow.getRequestDispatched() == null) {
            return null;
        }
        Object backEnd = backEnds.get(backEndName(flow));
        // A failure is cached as its message, so later flows to that server reuse it instead of
        // reading the trace again.
        if (backEnd == null) {
            backEnd = readBackEnd(flow.getTargetNode(), flow.getTargetServer());
            backEnds.put(backEndName(flow), backEnd);
        }
        if (backEnd instanceof String) {
            return backEnd;
        }
        // Both ends are inclusive: an entry stamped exactly at dispatch or at response arrival is
        // kept.
        Date from = flow.getRequestDispatched().getTimestamp();
        Date to = flow.getResponseArrived() == null ? null : flow.getResponseArrived().getTimestamp();
        ArrayList<LogEntry> entries = new ArrayList<LogEntry>();
        for (Object o : (List<?>) backEnd) {
            LogEntry le = (LogEntry) o;
            // Every flow scans the whole cached list, so the cost grows with flows times back-end
            // entries.
            if (!le.getTimestamp().before(from) && (to == null || !le.getTimestamp().after(to))) {
                entries.add(le);
            }
        }
        return entries;
    }

    /**
     * Reads the back-end server's trace with the router trace's code page and file filter. The
     * router run's entry parsing state is put aside meanwhile, and no chronology alerts are raised.
     */
    private Object readBackEnd(String node, String server) {
        // Saves the static state that entry parsing reads and writes, so the router trace's
        // correlator tracking and chronology checks resume unchanged after the back-end read.
        int routerFileType = ODRLogEntryImpl.lastRouterFileType;
        int maxChronologyAlerts = ODRLogEntryImpl.maxChronologyAlerts;
        long consecutiveTrigger = ODRLogEntryImpl.getConsecutiveLogEntriesTimeTrigger();
        Hashtable<String, String> threadToCorrelator = ODRLogEntryImpl.threadToCorrelatorMapping;
        Hashtable<String, String> correlatorToThread = ODRLogEntryImpl.correlatorToThreadMapping;
        ODRLogEntryImpl.maxChronologyAlerts = 0;
        ODRLogEntryImpl.setConsecutiveLogEntriesTimeTrigger(0);
        // Fresh maps keep back-end threads from being linked to router correlators.
        ODRLogEntryImpl.threadToCorrelatorMapping = new Hashtable<String, String>();
        ODRLogEntryImpl.correlatorToThreadMapping = new Hashtable<String, String>();
        try {
            ODRTraceDir dir = traceDir.getTraceDir(node, server);
            dir.setCodepage(traceDir.getCodepage());
            // This is the analyzer's own filter, not the one the router directory holds.
            dir.setTraceFileFilter(traceFileFilter);
            dir.init();
            ArrayList<LogEntry> entries = new ArrayList<LogEntry>();
            while (dir.hasNextLogEntry()) {
                LogEntry le = dir.nextLogEntry();
                // Entries without a timestamp are dropped because follow compares the timestamp of
                // every kept entry.
                if (le.hasTimestamp()) {
                    entries.add(le);
                }
            }
            return entries;
        } catch (Exception e) {
            if (log.isDebugEnabled()) {
                e.printStackTrace();
            }
            return e.getMessage();
        } finally {
            // Restored in finally, so the router state comes back whether the read succeeded or
            // threw.
            ODRLogEntryImpl.lastRouterFileType = routerFileType;
            ODRLogEntryImpl.maxChronologyAlerts = maxChronologyAlerts;
            ODRLogEntryImpl.setConsecutiveLogEntriesTimeTrigger(consecutiveTrigger);
            ODRLogEntryImpl.threadToCorrelatorMapping = threadToCorrelator;
            ODRLogEntryImpl.correlatorToThreadMapping = correlatorToThread;
        }
    }

    public void setRawMode(boolean rawMode) {
        this.rawMode = rawMode;
    }

    public void setSummaryMode(boolean summaryMode) {
        this.summaryMode = summaryMode;
    }

    public void setAlertListMode(boolean alertListMode) {
        this.alertListMode = alertListMode;
    }

    public void setFollowRequest(boolean followRequest) {
        this.followRequest = followRequest;
    }

    public String getRuleIdTriggerStr() {
        return ruleIdTriggerStr;
    }

    /**
     * Comma-separated rule ids, read only when execute runs, so this may be set any time before.
     */
    public void setRuleIdTriggerStr(String ruleIdTriggerStr) {
        this.ruleIdTriggerStr = ruleIdTriggerStr;
    }

    public HashSet<String> getStatusCodeFilters() {
        return statusCodeFilters;
    }

    /**
     * A null set turns this filter off. The set is held by reference, so later changes to it
     * affect the next run.
     */
    public void setStatusCodeFilters(HashSet<String> statusCodeFilters) {
        this.statusCodeFilters = statusCodeFilters;
    }

    public HashSet<String> getRequestIdFilters() {
        return requestIdFilters;
    }

    public void setRequestIdFilters(HashSet<String> requestIdFilters) {
        this.requestIdFilters = requestIdFilters;
    }

    public void setTraceFileFilter(TraceFileFilter traceFileFilter) {
        this.traceFileFilter = traceFileFilter;
    }

    /**
     * Must be set before execute; the back-end directories are also obtained from it.
     */
    public void setTraceDir(ODRTraceDir traceDir) {
        this.traceDir = traceDir;
    }

    public int getDownstreamServerTimeTrigger() {
        return downstreamServerTimeTrigger;
    }

    /**
     * Trigger values are milliseconds, compared against the flow times in trigger.
     */
    public void setDownstreamServerTimeTrigger(int trigger) {
        this.downstreamServerTimeTrigger = trigger;
    }

    public int getRequestTimeTrigger() {
        return requestTimeTrigger;
    }

    public void setRequestTimeTrigger(int trigger) {
        this.requestTimeTrigger = trigger;
    }

    public int getResponseTimeTrigger() {
        return responseTimeTrigger;
    }

    public void setResponseTimeTrigger(int trigger) {
        this.responseTimeTrigger = trigger;
    }
}
