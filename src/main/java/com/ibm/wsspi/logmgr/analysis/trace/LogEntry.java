/*
 * Contract for one parsed trace entry. It exposes the timestamp with microseconds, the correlator
 * linking it to a Flow, its type, router file type and text.
 */
package com.ibm.wsspi.logmgr.analysis.trace;

import com.ibm.ws.logmgr.analysis.trace.LogEntryType;

import java.util.Date;

/**
 * One entry of a trace: its first line and continuation lines, with the values parsed from it.
 */
public interface LogEntry {

    public Date getTimestamp();

    public long getMicroseconds();

    public String getCorrelator();

    /**
     * Pairs with getCorrelator: callers check this before grouping the entry into a flow.
     */
    public boolean hasCorrelator();

    public boolean hasTimestamp();

    public LogEntryType getLogEntryType();

    public int getRouterFileType();

    public String getLine();
}
