/*
 * Holds one attribute-level change: the attribute's name, its values before and after, and the key
 * of the element that owns it, on top of the element key, type and operation inherited from
 * ConfigNodeDiff. ConfigDiffUtils fills these fields and later reads them back to patch a DOM
 * element.
 */
package com.ibm.websphere.migration.diff;

public class ConfigAttributeDiff extends ConfigNodeDiff {
	private String attributeName;
	
	private String oldValue;
	private String newValue;
	
	/**
	 * Code for a changed value; replaceAttribute handles 0 the same way (it sets the new value)
	 * and treats 1 as removal.
	 */
	public static final int OPERATION_MODIFIED = 2;
	
	//the key of the element containing the attribute
	private ConfigElementKey parentElementKey;
	
	public String getAttributeName() {
		return attributeName;
	}
	
	public String getNewValue() {
		return newValue;
	}
	
	public String getOldValue() {
		return oldValue;
	}
	
	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}
	
	public void setNewValue(String newValue) {
		this.newValue = newValue;
	}
	
	public void setOldValue(String oldValue) {
		this.oldValue = oldValue;
	}

	public ConfigElementKey getParentElementKey() {
		return parentElementKey;
	}
	
	public void setParentElementKey(ConfigElementKey parentElementKey) {
		this.parentElementKey = parentElementKey;
	}
		
}
