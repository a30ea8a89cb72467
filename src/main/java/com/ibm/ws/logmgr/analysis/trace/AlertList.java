/*
 * Wraps a list that only grows. The single static instance is shared by the whole process and has
 * no clear method, so it keeps collecting alerts across runs in one JVM.
 */
package com.ibm.ws.logmgr.analysis.trace;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Alerts in the order raised. Each flow keeps its own list; the global list holds the alerts of
 * the whole run, such as chronology alerts.
 */
public class AlertList implements Iterable<Alert> {

	private static final AlertList globalAlertList = new AlertList();

	private final ArrayList<Alert> alerts = new ArrayList<Alert>();

	public static AlertList getGlobalAlertList() {
		return globalAlertList;
	}

	public void addAlert(Alert alert) {
		alerts.add(alert);
	}

	public int size() {
		return alerts.size();
	}

	public Iterator<Alert> iterator() {
		return alerts.iterator();
	}
}
