/*
 * Contract for the log entries sharing one correlator, treated as one request. It exposes the
 * arrival and dispatch entries, completeness and timing checks, alerts and the raw records on
 * either side of dispatch.
 */
package com.ibm.wsspi.logmgr.analysis.trace;

import com.ibm.ws.logmgr.analysis.trace.AlertList;

import java.util.ArrayList;

/**
 * The log entries of one request, grouped by their correlator, and what they tell of it.
 */
public interface Flow {

    /**
     * Entries are fed in one at a time; the getters report on what has been added so far.
     */
    public void addLogEntry(LogEntry le);

    public String getCorrelator();

    public LogEntry getRequestArrived();

    public LogEntry getResponseDispatched();

    public boolean isComplete();

    public boolean isWoefullyInadequate();

    public boolean isTimeAnomaly();

    public float getTotalProcessingTimeF();

    public AlertList getAlertList();

    public ArrayList<String> getPreDispatchLogRecords();

    public ArrayList<String> getPostDispatchLogRecords();
}
