package com.ibm.websphere.migration.diff;

/**
 * The list of changes to a server configuration document; subclasses name the key attribute of
 * each element name.
 */
public abstract class ServerDiff extends EMFDiff {
}
