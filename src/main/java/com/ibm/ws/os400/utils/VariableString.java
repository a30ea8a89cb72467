/*
 * Wraps the text of an XML attribute; toString hands back the value as it was given.
 */
package com.ibm.ws.os400.utils;

/**
 * Holds a string value read from an XML document.
 */
public class VariableString
{
    private final String value;

    public VariableString(String value)
    {
        this.value = value;
    }

    public String toString()
    {
        return value;
    }
}
