/*
 * Identifies a configuration element by its tag name plus an optional key attribute, so that
 * repeated elements with the same name can be told apart. Diff matching and list lookups rely on
 * its null-aware equality.
 */
package com.ibm.websphere.migration.diff;

public class ConfigElementKey {
	private String name;
	private ConfigAttribute keyAttribute;
	
	public ConfigAttribute getKeyAttribute() {
		return keyAttribute;
	}
	
	public String getName() {
		return name;
	}
	
	public void setKeyAttribute(ConfigAttribute keyAttribute) {
		this.keyAttribute = keyAttribute;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Names must both be null or be equal, and key attributes must both be null or be equal, so a
	 * key with an attribute never equals one without.
	 */
	public boolean equals(Object obj) {
		if(obj != null && obj instanceof ConfigElementKey){
			ConfigElementKey key = (ConfigElementKey)obj;
			String targetName = key.getName();
			if(name == null && targetName == null || name != null && targetName != null && name.equals(targetName)){
				ConfigAttribute targetKeyAttribute = key.getKeyAttribute();
				if(keyAttribute == null && targetKeyAttribute == null || 
						keyAttribute != null && targetKeyAttribute != null && keyAttribute.equals(targetKeyAttribute)) {
					return true;
				}
			}
		}
		return false;
	}
	
	public int hashCode() {
		// Requires a non-null name; the hash combines the same two parts that equals compares.
		int result = name.hashCode();
		if(keyAttribute != null) {
			result += keyAttribute.hashCode();
		}
		return result;
	}
}
