/*
 * The migration job does no work: execute returns true without reading either profile, and
 * getOutput and getErrorOutput return null.
 */
package com.ibm.websphere.migration;

import com.ibm.ws.install.configmanager.ijc.IJC;
import com.ibm.ws.install.configmanager.launcher.Launcher;
import com.ibm.ws.install.configmanager.logging.LoggerFactory;

import java.util.logging.Logger;

/**
 * Migration job for the i-m; currently there is nothing to migrate.
 */
public class MigrateIM implements IJC {

    private static final Logger LOGGER = LoggerFactory.reinitAndCreateLogger(Launcher.class);

    /**
     * Sentinel from XD_MIGRATION_NOT_DEFINED that getSourceXDVersion compares each version
     * property against.
     */
    private String undefinedVar = System.getProperty("XD_MIGRATION_NOT_DEFINED");

    public String getOutput() {
        return null;
    }

    public String getErrorOutput() {
        return null;
    }

    public boolean execute() {
        return true;
    }

    /**
     * Checks the XD, then WXD, then WXDOP source version property and returns the first that
     * differs from undefinedVar; otherwise it returns the WXDOP value, which may equal the
     * sentinel.
     */
    private String getSourceXDVersion () {
        String xdSourceVersion = System.getProperty("XD_MIGRATION_SOURCE_XD_VERSION");
        if (!xdSourceVersion.equals(undefinedVar)) {
            return xdSourceVersion;
        }
        xdSourceVersion = System.getProperty("XD_MIGRATION_SOURCE_WXD_VERSION");
        if (!xdSourceVersion.equals(undefinedVar)) {
            return xdSourceVersion;
        }
        xdSourceVersion = System.getProperty("XD_MIGRATION_SOURCE_WXDOP_VERSION");
        return xdSourceVersion;
    }
}
