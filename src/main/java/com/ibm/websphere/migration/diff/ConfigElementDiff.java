/*
 * Adds two things to the common change record: the added or removed DOM element itself and the key
 * of the element it sits under, both set through plain setters.
 */
package com.ibm.websphere.migration.diff;

import org.w3c.dom.Element;

/**
 * Records an element added under, or removed from, the element with the parent key.
 */
public class ConfigElementDiff extends ConfigNodeDiff {
	private ConfigElementKey parentElementKey;
	private Element element;
	
	public ConfigElementKey getParentElementKey() {
		return parentElementKey;
	}
	
	public void setParentElementKey(ConfigElementKey parentElementKey) {
		this.parentElementKey = parentElementKey;
	}
	
	public Element getElement() {
		return element;
	}
	
	public void setElement(Element element) {
		this.element = element;
	}
}
