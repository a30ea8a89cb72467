/*
 * Checked exception that carries only a message, with no cause attached.
 */
package com.ibm.ws.logmgr.analysis.trace.odr;

/**
 * A trace file that cannot be opened, read or recognised.
 */
public class LogfileException extends Exception {

    private static final long serialVersionUID = 1L;

    public LogfileException(String message) {
        super(message);
    }
}
