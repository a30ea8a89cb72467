package com.ibm.ws.logmgr.analysis.trace.odr;

import com.ibm.wsspi.logmgr.analysis.trace.Flow;

import java.util.LinkedHashMap;

/**
 * Groups the log entries of a router trace into flows by correlator.
 */
public class ODRFlowManagerImpl {

    /**
     * The flows not yet ended, by correlator, in insertion order. ODRLogEntryImpl re-files a split
     * IHS flow under a numeric key, which may put a null value here.
     */
    public static LinkedHashMap<String, Flow> incompleteFlows = new LinkedHashMap<String, Flow>();
}
