/*
 * Extends Flow with what a router sees of a request. That covers the entries for dispatch
 * downstream and response arrival, timings around the downstream call, routing target, affinity
 * and session details, cache use and I/O errors.
 */
package com.ibm.wsspi.logmgr.analysis.trace;

import java.util.HashSet;

/**
 * A flow through an on-demand router: where it was routed, what came back and how long each part
 * took.
 */
public interface ODRFlow extends Flow {

    public LogEntry getRequestDispatched();

    public LogEntry getResponseArrived();

    /**
     * The three times split the total into before dispatch, at the downstream server, and after
     * the response arrived.
     */
    public float getRequestTime();

    public float getDownstreamServerTime();

    public float getResponseTime();

    public String getStatusCode();

    public String getUri();

    public String getVirtualHost();

    public String getVirtualPort();

    public String getRequestId();

    /**
     * A set, so a rule id matched more than once in one flow is listed once.
     */
    public HashSet<String> getRuleIds();

    public String getTargetUri();

    public String getTargetCell();

    public String getTargetNode();

    public String getTargetServer();

    public String getTargetTransport();

    public String getAffinityCluster();

    public String getAffinityServer();

    public String getCloneId();

    public String getPartitionId();

    public String getSessionIdCookie();

    public String getSessionCookie();

    public boolean isDispatchedFromCache();

    public int getIoErrorCount();

    public LogEntry getIoError();
}
