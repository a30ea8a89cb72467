/*
 * Base data holder for one change: type takes TYPE_ELEMENT or TYPE_ATTRIBUTE, and operation takes
 * a plain int. Both default to 0 until set, so an unset record reads as an added element.
 */
package com.ibm.websphere.migration.diff;

/**
 * One recorded change to a configuration document: an element or an attribute, with the
 * operation 0 added, 1 removed or 2 modified, and the key of the element it concerns.
 */
public abstract class ConfigNodeDiff {
	public static final int TYPE_ELEMENT = 0;
	public static final int TYPE_ATTRIBUTE = 1;
	
	private int type;
	private int operation;
	private ConfigElementKey elementKey;
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public int getOperation() {
		return operation;
	}
	
	public void setOperation(int operation) {
		this.operation = operation;
	}
	
	public ConfigElementKey getElementKey() {
		return elementKey;
	}
	
	public void setElementKey(ConfigElementKey elementKey) {
		this.elementKey = elementKey;
	}
}
