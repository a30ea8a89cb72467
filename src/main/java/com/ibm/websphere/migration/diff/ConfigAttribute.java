/*
 * Holds a mutable name and value pair that compares by content, so two attributes with equal names
 * and equal values, including both null, are equal and hash alike.
 */
package com.ibm.websphere.migration.diff;

import java.util.Objects;

/**
 * A name and value pair identifying an element, such as xmi:type="orb:ObjectRequestBroker".
 * ConfigElementKey compares key attributes through equals and hashCode, by name and value.
 */
public class ConfigAttribute {
	private String name;
	private String value;
	
	public String getName() {
		return name;
	}
	
	public String getValue() {
		return value;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	public boolean equals(Object obj) {
		if(obj instanceof ConfigAttribute) {
			ConfigAttribute attribute = (ConfigAttribute)obj;
			return Objects.equals(name, attribute.getName()) && Objects.equals(value, attribute.getValue());
		}
		return false;
	}
	
	/**
	 * The hash comes from the mutable fields, so an attribute must not be changed while it is a
	 * key in a hashed collection.
	 */
	public int hashCode() {
		return Objects.hash(name, value);
	}
}
