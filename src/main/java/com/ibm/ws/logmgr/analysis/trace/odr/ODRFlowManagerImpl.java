/*
 * Feeds entries one at a time from an ODRTraceDir into per-correlator ODRFlowImpl objects. A flow
 * moves to the result list as soon as its response-dispatched entry appears. Each flow is numbered
 * when created, so flows still open at the end can be reported in the order they began.
 */
package com.ibm.ws.logmgr.analysis.trace.odr;

import com.ibm.ws.logmgr.analysis.trace.LogEntryType;
import com.ibm.ws.logmgr.util.Log;
import com.ibm.wsspi.logmgr.analysis.trace.Flow;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;

/**
 * Groups the log entries of a router trace into flows by correlator.
 */
public class ODRFlowManagerImpl {

    private static final Log log = new Log("ODRFlowManager");

    /**
     * The flows not yet ended, by correlator, in insertion order. ODRLogEntryImpl re-files a split
     * IHS flow under a numeric key, which may put a null value here.
     */
    public static LinkedHashMap<String, Flow> incompleteFlows = new LinkedHashMap<String, Flow>();

    /**
     * The last ended flow of each correlator. A response end entry of the other kind (Java traces
     * have two) that follows the end still belongs to it.
     */
    private final HashMap<String, Flow> endedFlows = new HashMap<String, Flow>();

    /**
     * The position of each flow's first entry among the flows.
     */
    private final IdentityHashMap<Flow, Integer> firstEntries = new IdentityHashMap<Flow, Integer>();

    /**
     * Flows in report order. getFlows resets neither this list nor endedFlows, so each instance
     * serves only one run.
     */
    private final ArrayList<Flow> flows = new ArrayList<Flow>();

    /**
     * Reads every log entry of the trace directory, each handled before the next is read, and
     * returns the flows: each one when it ends, then those still held at the end of the trace in the
     * order of their first entries.
     */
    public ArrayList<Flow> getFlows(ODRTraceDir traceDir) {
        // Cleared first because the map is static and may still hold flows from an earlier run.
        incompleteFlows.clear();
        while (traceDir.hasNextLogEntry()) {
            addLogEntry(traceDir.nextLogEntry());
        }

        ArrayList<Flow> held = new ArrayList<Flow>();
        for (Flow flow : incompleteFlows.values()) {
            // Skips null placeholders and any flow held under more than one key, so each flow is
            // reported once.
            if (flow != null && !held.contains(flow)) {
                held.add(flow);
            }
        }
        // Sorts by creation number, so flows numbered 5 and 2 come out 2 then 5, after all the
        // flows that ended.
        held.sort(Comparator.comparing(firstEntries::get));
        flows.addAll(held);
        incompleteFlows.clear();
        return flows;
    }

    /**
     * Entries without a timestamp or a correlator are not part of any flow.
     */
    private void addLogEntry(ODRLogEntryImpl le) {
        if (!le.hasTimestamp() || !le.hasCorrelator()) {
            return;
        }
        String correlator = le.getCorrelator();
        Flow flow = incompleteFlows.get(correlator);
        if (flow == null) {
            flow = endedFlows.get(correlator);
            // With no open flow for the correlator, the entry joins the last ended flow only if it
            // is a response-end entry. Anything else starts a new flow, so a reused correlator
            // gets a fresh one.
            if (flow == null || !isResponseEnd(le.getLogEntryType())) {
                flow = new ODRFlowImpl();
                // The number is the count so far, giving 0, 1, 2 in creation order.
                firstEntries.put(flow, firstEntries.size());
                incompleteFlows.put(correlator, flow);
            }
        }

        // Comparing the ended state before and after the add means a flow is moved and listed only
        // once, even when later response-end entries reach it through endedFlows.
        boolean ended = flow.getResponseDispatched() != null;
        flow.addLogEntry(le);
        if (!ended && flow.getResponseDispatched() != null) {
            if (log.isDebugEnabled()) {
                log.debug("Flow " + correlator + " ended");
            }
            incompleteFlows.remove(correlator);
            endedFlows.put(correlator, flow);
            flows.add(flow);
        }
    }

    private static boolean isResponseEnd(LogEntryType lt) {
        return ODRLogEntryType.responseEndLogEntryType.equals(lt) || ODRLogEntryType.resCentricEndLogEntryType.equals(lt)
               || ODRLogEntryType.responseEndLogEntryTypeIHS.equals(lt) || ODRLogEntryType.responseEndLogEntryTypeShared.equals(lt);
    }
}
