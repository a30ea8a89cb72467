/*
 * Stand-in for a configuration repository document: its URI and the digest of the copy it was
 * read from.
 */
package com.ibm.websphere.management.repository;

public class Document
{
    private final String uri;
    private final DocumentDigest digest;

    public Document(String uri, DocumentDigest digest)
    {
        this.uri = uri;
        this.digest = digest;
    }

    public String getURI()
    {
        return uri;
    }

    public DocumentDigest getDigest()
    {
        return digest;
    }
}
