/*
 * Stand-in for a configuration repository document paired with a stream of its content.
 */
package com.ibm.websphere.management.repository;

import java.io.InputStream;

public class DocumentContentSource
{
    private final Document document;
    private final InputStream source;

    public DocumentContentSource(Document document, InputStream source)
    {
        this.document = document;
        this.source = source;
    }

    public Document getDocument()
    {
        return document;
    }

    public InputStream getSource()
    {
        return source;
    }
}
