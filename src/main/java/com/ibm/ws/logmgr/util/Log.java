/*
 * Prints formatted log lines for the trace tools. Each instance only holds its component label.
 * The static switches set the prefix layout and the debug gate for every instance at once.
 */
package com.ibm.ws.logmgr.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Small logger of the trace tools. info() writes to stdout, the other levels to stderr. The
 * include flags and the debug switch are shared by all loggers.
 */
public class Log {

    /**
     * Static fields, so any tool calling a setter changes the output of every Log instance in the
     * process.
     */
    private static boolean includeTimestamp = true;
    private static boolean includeThread = true;
    private static boolean includeComponent = true;
    private static boolean debugEnabled = false;

    private final String component;

    public Log(String component) {
        this.component = component;
    }

    public static void setIncludeTimestamp(boolean b) {
        includeTimestamp = b;
    }

    public static void setIncludeThread(boolean b) {
        includeThread = b;
    }

    public static void setIncludeComponent(boolean b) {
        includeComponent = b;
    }

    public static void setDebugEnabled(boolean b) {
        debugEnabled = b;
    }

    /**
     * An instance method reading the static switch, so it returns the same answer for every
     * component.
     */
    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * The message string is built by the caller even when debug is off; guard costly messages with
     * isDebugEnabled().
     */
    public void debug(String msg) {
        if (debugEnabled) {
            System.err.println(format("DEBUG: ", msg));
        }
    }

    public void info(String msg) {
        System.out.println(format("", msg));
    }

    public void warn(String msg) {
        System.err.println(format("WARNING: ", msg));
    }

    public void err(String msg) {
        System.err.println(format("ERROR: ", msg));
    }

    private String format(String level, String msg) {
        StringBuilder sb = new StringBuilder();
        if (includeTimestamp) {
            // A new formatter is built for each line, giving local time to the millisecond in
            // square brackets.
            sb.append('[').append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date())).append("] ");
        }
        if (includeThread) {
            sb.append('[').append(Thread.currentThread().getName()).append("] ");
        }
        if (includeComponent) {
            sb.append(component).append(' ');
        }
        // Example: component "Trace" with timestamp and thread switched off turns warn("x") into
        // "Trace WARNING: x"; info adds no level text.
        return sb.append(level).append(msg).toString();
    }
}
