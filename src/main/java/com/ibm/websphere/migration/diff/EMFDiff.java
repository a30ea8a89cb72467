/*
 * Base for diff holders: keeps the ordered list of diff entries and turns DOM elements into
 * ConfigElementKey values. Subclasses choose which attribute identifies each element name, as
 * ServerFileDiff does by filling the shared static map and answering getServerKeyattributeName
 * from it.
 */
package com.ibm.websphere.migration.diff;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public abstract class EMFDiff {
	private List configDiffList = new ArrayList();
	
	/**
	 * Static, so every subclass shares one map, and entries any subclass registers are seen by all
	 * of them.
	 */
	protected static final Map serverKeyattributeNames = new HashMap();
	
	/**
	 * Returns the live list, so changes callers make, such as removals during updateXMLDocument,
	 * affect this holder.
	 */
	public List getConfigDiffList() {
		return configDiffList;
	}
	
	public void setConfigDiffList(List configDiffList) {
		this.configDiffList = configDiffList;
	}
	
	public abstract String getServerKeyattributeName(String name);
	
	public ConfigElementKey getElementKey(Element element) {
		String keyName = element.getNodeName();
		if (keyName != null) {
			ConfigElementKey configElementKey = new ConfigElementKey();
			configElementKey.setName(keyName);
			String keyAttributName = getServerKeyattributeName(keyName);
			ConfigAttribute keyAttribute = null;
			// With no key attribute configured for the name, the key holds the name alone, and
			// elements then match by tag only.
			if (keyAttributName != null) {
				String keyAttributeValue = element.getAttribute(keyAttributName);
				if (keyAttributeValue != null) {
					keyAttribute = new ConfigAttribute();
					keyAttribute.setName(keyAttributName);
					keyAttribute.setValue(keyAttributeValue);
					configElementKey.setKeyAttribute(keyAttribute);
				}
			}
			return configElementKey;
		}
		return null;
	}
}
