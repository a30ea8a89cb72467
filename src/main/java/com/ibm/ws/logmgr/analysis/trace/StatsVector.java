package com.ibm.ws.logmgr.analysis.trace;

import com.ibm.ws.logmgr.util.Log;

import java.util.Collections;
import java.util.Vector;

/*
 * Stats vector is just a Vector of ValuedEntries with built-in minimum and maximum tracking.
 * This stats gathering object can be used like a normal Vector (with some additional 
 * convenience methods)
 *
 */
public class StatsVector extends Vector<ValuedEntry> {
	/**
	 * Cumulative, min and max are kept incrementally by add(ValuedEntry) only. Elements inserted
	 * or removed through other Vector methods are not reflected in them.
	 */
	private static final long serialVersionUID = 1L;
	private long cumulative = 0L;
	private ValuedEntry min = null;
	private ValuedEntry max = null;
	private Log log = new Log("StatsVector");
	
	/*
	 * StatsVector() constructor. Does nothing in addition to the super-class Vector().
	 */
	public StatsVector() {
		super();
	}
	
	/*
	 * getAvg() returns the average for all elements in the Vector. If the vector is empty
	 * zero will be returned.
	 */
	public long getAvg() {
		// Integer division: three entries totalling 10 give an average of 3.
		if (super.size() > 0)
			return (cumulative/super.size());
		return 0L;
	}
	
	/*
	 * getMin() returns the minimum element in the vector OR null if the vector is empty.
	 */
	public ValuedEntry getMin() {
		return min;
	}
	
	/*
	 * getMax() returns the maximum element in the vector OR null if the vector is empty
	 */
	public ValuedEntry getMax() {
		return max;
	}
	
	/*
	 * getCumulative() returns the cumulative total value of all elements in the Vector.
	 */
	public long getCumulative() {
		return cumulative;
	}
	
	/*
	 * getMedian() returns the median value of the vector. Returns zero if the vector is
	 * empty.
	 */
	public long getMedian() {
		int size = super.size();
		if (size == 0) return 0L;
		try { 
			// Sorts the vector itself, so element order changes after any median call. A failed
			// sort yields 0 with a warning.
			Collections.sort(this);
		}
		catch (Exception e) {
			if (log.isDebugEnabled())
				e.printStackTrace();
			log.warn("Unable to calculate median");
			return 0L;
		}
		// Four values 1,3,5,7 give pos 1 and median (3+5)/2 = 4. An even-sized pair such as 3,4
		// truncates to 3.
		int pos = (size-1)/2;  //If there are three elements, we want the middle one.
		long median = super.elementAt(pos).getValue();
		
		//If we have an even number of elements, we have two in the middle (e.g four elements
		//2 is the center, but so is 3...). Take the average of the two.
		if ((size/2)*2 == size)
			median = (median+super.elementAt(pos+1).getValue())/2;
		return median;
	}
	
	public boolean add(ValuedEntry ve) {
		cumulative += ve.getValue();
		min = min(min,ve);
		max = max(max,ve);
		return super.add(ve);
	}
	
	private ValuedEntry min(ValuedEntry t1, ValuedEntry t2) {
		// Strict comparison means that on equal values the newly added entry replaces the stored
		// one. The same holds for max.
		if (t1 != null && t1.getValue()<t2.getValue())
			return t1;
		return t2;
	}

	private ValuedEntry max(ValuedEntry t1, ValuedEntry t2) {
		if (t1 != null && t1.getValue()>t2.getValue())
			return t1;
		return t2;
	}
	public boolean isValid() {
		// False while the vector is empty, because max is still null.
		return max != null && max.isValid();
	}
}
