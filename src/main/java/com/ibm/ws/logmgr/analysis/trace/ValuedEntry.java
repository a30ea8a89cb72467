/*
 * Immutable pair used for statistics. compareTo orders by value alone, so two entries with equal
 * values compare as 0 even when their items differ, and equals is not overridden.
 */
package com.ibm.ws.logmgr.analysis.trace;

/**
 * A measured value and the item it was measured on, ordered by value. A negative value means that
 * nothing could be measured.
 */
public class ValuedEntry implements Comparable<ValuedEntry> {

	private final long value;
	private final Object item;

	public ValuedEntry(long value, Object item) {
		this.value = value;
		this.item = item;
	}

	public long getValue() {
		return value;
	}

	public Object getItem() {
		return item;
	}

	public boolean isValid() {
		return value >= 0;
	}

	public int compareTo(ValuedEntry o) {
		return Long.compare(value, o.value);
	}
}
