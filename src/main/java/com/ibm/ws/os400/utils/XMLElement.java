/*
 * Wraps a DOM element so callers can read attributes as VariableString and walk direct children
 * through XMLElementList without touching the DOM API.
 */
package com.ibm.ws.os400.utils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Wraps a DOM element of a registry document.
 */
public class XMLElement
{
    private final Element element;

    public XMLElement(Element element)
    {
        this.element = element;
    }

    /**
     * Returns the value of the attribute, or null when the element has no such attribute.
     */
    public VariableString getAttribute(String name)
    {
        // DOM getAttribute gives an empty string for a missing attribute. Checking hasAttribute
        // first lets callers tell absent (null) from present-but-empty.
        if (!element.hasAttribute(name))
            return null;
        return new VariableString(element.getAttribute(name));
    }

    /**
     * Returns the direct child elements with the given tag name.
     */
    public XMLElementList getElements(String name)
    {
        return new XMLElementList(children(name));
    }

    /**
     * Returns all direct child elements.
     */
    public XMLElementList getElements()
    {
        return new XMLElementList(children(null));
    }

    /**
     * Walks only the immediate children, not descendants. Text, comment and other non-element
     * nodes are skipped.
     */
    private List<Element> children(String name)
    {
        List<Element> list = new ArrayList<Element>();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
        {
            // Matches on getNodeName, which includes any namespace prefix, so "a:entry" does not
            // match the name "entry". A null name accepts every element.
            if (n.getNodeType() == Node.ELEMENT_NODE && (name == null || name.equals(n.getNodeName())))
                list.add((Element) n);
        }
        return list;
    }
}
