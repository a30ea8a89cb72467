/*
 * Stand-in for the XML utilities of the server's web services engine, another component that is
 * not available here. Only the element-to-string serialisation is called; it serialises any
 * element, also one whose prefixes are declared on its ancestors.
 */
package com.ibm.ws.webservices.engine.utils;

import org.w3c.dom.Element;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

public class XMLUtils
{
    public static String ElementToString(Element element)
    {
        DOMImplementationLS ls = (DOMImplementationLS) element.getOwnerDocument().getImplementation();
        LSSerializer serializer = ls.createLSSerializer();
        serializer.getDomConfig().setParameter("xml-declaration", Boolean.FALSE);
        return serializer.writeToString(element);
    }
}
