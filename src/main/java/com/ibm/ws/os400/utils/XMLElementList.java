/*
 * Indexed access to DOM elements as XMLElement wrappers. It is filled either from a DOM NodeList,
 * dropping non-element nodes, or from a list XMLElement has already filtered.
 */
package com.ibm.ws.os400.utils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A list of the elements of a DOM node list. A null node list, as left when parsing failed,
 * gives an empty list.
 */
public class XMLElementList
{
    private final List<Element> elements;

    public XMLElementList(NodeList nodes)
    {
        elements = new ArrayList<Element>();
        // The null check sits in the loop condition, so a null list simply skips the loop and
        // leaves elements empty.
        for (int i = 0; nodes != null && i < nodes.getLength(); i++)
        {
            Node n = nodes.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE)
                elements.add((Element) n);
        }
    }

    /**
     * Package-private and keeps the given list itself, so XMLElement's freshly built list is
     * shared rather than copied.
     */
    XMLElementList(List<Element> elements)
    {
        this.elements = elements;
    }

    public int length()
    {
        return elements.size();
    }

    public XMLElement item(int i)
    {
        // Each call makes a new wrapper. An index outside 0 to length()-1 throws from the list.
        return new XMLElement(elements.get(i));
    }
}
