/*
 * Stand-in for the server's configuration repository client interface. Documents are named by
 * their path relative to the repository root, with '/' between the parts
 * (e.g. "cells/cell1/nodes/node1/serverindex.xml").
 */
package com.ibm.websphere.management.repository;

import com.ibm.websphere.management.exception.AdminException;

import java.util.Properties;

public interface ConfigRepository
{
    void initialize(Properties properties) throws AdminException;

    /** The document's current content. */
    DocumentContentSource extract(String uri) throws AdminException;

    /** The digest of the repository's current copy of the document. */
    DocumentDigest getDigest(String uri) throws AdminException;

    /**
     * Replaces each document's content; refused when a document's digest no longer matches the
     * repository's copy.
     */
    void modify(DocumentContentSource[] documents) throws AdminException;
}
