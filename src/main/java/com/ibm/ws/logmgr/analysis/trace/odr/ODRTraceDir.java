/*
 * Reads the router trace files of one server log directory in start-time order and hands out
 * multi-line log entries from them. getTraceDir checks the directory, and the constructor derives
 * a root directory three levels above it so sibling servers can be found. init must run before any
 * reading: it opens each file through ODRTraceFileImpl, merges header values, sorts the files and
 * primes a one-line look-ahead in nextTraceLine. nextLogEntry then draws lines through nextLine,
 * which moves to the next open file when the current one runs dry, and adds continuation lines to
 * the entry.
 */
package com.ibm.ws.logmgr.analysis.trace.odr;

import com.ibm.ws.logmgr.analysis.trace.TraceFileFilter;
import com.ibm.ws.logmgr.analysis.trace.TraceLine;
import com.ibm.ws.logmgr.analysis.trace.WASTraceDir;
import com.ibm.ws.logmgr.util.Log;
import com.ibm.wsspi.logmgr.analysis.trace.LogEntry;

import java.io.File;
import java.util.Arrays;

public class ODRTraceDir extends WASTraceDir {

    private final static Log log = new Log(ODRTraceDir.class.getSimpleName());

    /**
     * File whose lines are being read; becomes null once every file is exhausted.
     */
    private ODRTraceFileImpl currentFile = null;

    /**
     * Entry most recently built by nextLogEntry.
     */
    private ODRLogEntryImpl nextLogEntry = null;

    /**
     * One wrapper per listed file, in sorted order after init; files whose init failed stay in the
     * array but are closed, so the open-file searches pass over them.
     */
    private ODRTraceFileImpl odrTraceFiles[] = null;

    /**
     * Copied from the first open file at the end of init; stays -1 if init finds no files.
     */
    private int routerLogType = -1;

    /**
     * Returns null for a null argument and throws for a path that is missing, not a directory or
     * unreadable; only a directory that passes all three checks is wrapped.
     */
    public static ODRTraceDir getTraceDir(File dir) throws Exception {
        if (dir == null) {
            return null;
        }

        if (!dir.exists()) {
            throw new Exception("Trace dir '" + dir.getPath() + "' does not exist.");
        }

        if (!dir.isDirectory()) {
            throw new Exception("Trace file '" + dir.getPath() + "' is not a directory.");
        }

        if (!dir.canRead()) {
            throw new Exception("Trace file '" + dir.getPath() + "' cannot be read.");
        }

        return new ODRTraceDir(dir);
    }

    /**
     * Builds root/node/logs/server with the FS separator, e.g. root /opt/profiles, node n1, server
     * s1 gives /opt/profiles/n1/logs/s1, then applies the same checks as the one-argument form.
     */
    public static ODRTraceDir getTraceDir(File rootDir, String node, String server) throws Exception {
        if (rootDir == null) {
            throw new Exception("Cannot determine root directory to find traces for node " + node + ", server " + server);
        }
        File dir = new File(rootDir, node + FS + "logs" + FS + server);
        return getTraceDir(dir);
    }

    /**
     * The path is normalised before walking up so that "." or ".." segments do not count as
     * levels; for /opt/profiles/n1/logs/s1 the three steps give /opt/profiles, the root that
     * getTraceDir(File, String, String) expects.
     */
    private ODRTraceDir(File dir) throws Exception {
        this.dir = dir;
        rootDir = dir.getAbsoluteFile().toPath().normalize().toFile();
        // go up 3 dirs
        int i = 3;
        while (i-- > 0) {
            if (log.isDebugEnabled()) {
                log.debug("Finding rootDir(" + i + ")=" + rootDir.getPath());
            }
            rootDir = rootDir.getParentFile();
            // With fewer than three ancestors rootDir ends as null and construction stops early;
            // init then treats the root as unusable.
            if (rootDir == null) {
                return;
            }
        }

    }

    /**
     * Resolves another server's directory beside this one; throws when rootDir is null, including
     * after init has cleared it.
     */
    public ODRTraceDir getTraceDir(String node, String server) throws Exception {
        return getTraceDir(rootDir, node, server);
    }

    /**
     * Lists the trace files unless files was already set, initialises each one, collects header
     * values, sorts the files by start time, then positions on the first open file and reads its
     * first line ahead.
     */
    public void init() throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("init:" + dir.getPath());
        }

        if (!dir.exists()) {
            throw new Exception("Log directory '" + dir.getPath() + "' does not exist.");
        }

        if (!dir.isDirectory()) {
            throw new Exception("Log directory '" + dir.getPath() + "' is not a directory.");
        }

        if (!dir.canRead()) {
            throw new Exception("Provided file (" + dir.getPath() + ") cannot be read.");
        }

        // An unusable root is cleared so getTraceDir(node, server) fails with an exception rather
        // than building a path under a bad root.
        if (rootDir == null || !rootDir.exists() || !rootDir.isDirectory() || !rootDir.canRead()) {
            rootDir = null;
            if (log.isDebugEnabled()) {
                log.debug("rootDir=null");
            }
        } else if (log.isDebugEnabled()) {
            log.debug("rootDir=" + rootDir.getPath());
        }

        // A file list set before init is kept, so only a null list is filled from the directory
        // using traceFileFilter.
        if (files == null) {
            files = dir.listFiles(traceFileFilter);
        }

        // With no files, odrTraceFiles and currentFile stay null and nextFileIdx is -1; nothing is
        // read ahead.
        if (files.length == 0) {
            nextFileIdx = -1;
            log.debug("No files found in " + this);
            return;
        }

        odrTraceFiles = new ODRTraceFileImpl[files.length];
        for (int i = 0; i < files.length; i++) {
            odrTraceFiles[i] = new ODRTraceFileImpl(codepage, files[i]);
            if (log.isDebugEnabled()) {
                log.debug("Initializing file " + files[i].getName());
            }
            // A failed file is logged and skipped: it is left closed and adds nothing to the
            // merged header values.
            try {
                odrTraceFiles[i].init();
            } catch (LogfileException e) {
                // Skip this file
                log.err(e.getMessage() + ". Skipping " + odrTraceFiles[i]);
                continue;
            }

            // Each header value is merged the same way: a warning only when both the held and the
            // new value are non-null and differ, then the new value replaces the held one even if
            // it is null, so the last initialised file in listing order wins.
            if (cellName != null && odrTraceFiles[i].getCellName() != null && !cellName.equals(odrTraceFiles[i].getCellName())) {
                log.warn("Cell names are not consistent across log files in this directory.");
            }
            cellName = odrTraceFiles[i].getCellName();

            if (ndVersion != null && odrTraceFiles[i].getNDVersion() != null && !ndVersion.equals(odrTraceFiles[i].getNDVersion())) {
                log.warn("ND versions are not consistent across log files in this directory.");
            }
            ndVersion = odrTraceFiles[i].getNDVersion();

            if (nodeName != null && odrTraceFiles[i].getNodeName() != null && !nodeName.equals(odrTraceFiles[i].getNodeName())) {
                log.warn("Node names are not consistent across log files in this directory.");
            }
            nodeName = odrTraceFiles[i].getNodeName();

            if (serverName != null && odrTraceFiles[i].getServerName() != null && !serverName.equals(odrTraceFiles[i].getServerName())) {
                log.warn("Server names are not consistent across log files in this directory.");
            }
            serverName = odrTraceFiles[i].getServerName();

            if (ndVersion != null && odrTraceFiles[i].getNDVersion() != null && !ndVersion.equals(odrTraceFiles[i].getNDVersion())) {
                log.warn("ND Versions are not consistent across log files in this directory.");
            }
            ndVersion = odrTraceFiles[i].getNDVersion();

            if (xdVersion != null && odrTraceFiles[i].getXDVersion() != null && !xdVersion.equals(odrTraceFiles[i].getXDVersion())) {
                log.warn("XD Versions are not consistent across log files in this directory.");
            }
            xdVersion = odrTraceFiles[i].getXDVersion();

            if (processName != null && odrTraceFiles[i].getProcessName() != null && !processName.equals(odrTraceFiles[i].getProcessName())) {
                log.warn("Process names are not consistent across log files in this directory.");
            }
            processName = odrTraceFiles[i].getProcessName();
        }

        nextFileIdx = 0;

        // Sort the array by date/time
        Arrays.sort(odrTraceFiles);
        if (log.isDebugEnabled()) {
            log.debug("Sequence is: ");
            for (int i = 0; i < odrTraceFiles.length; i++) {
                log.debug("  " + odrTraceFiles[i].getFilename());
            }
        }

        // get the first file that's open
        nextFileIdx = 0;
        // Leaves nextFileIdx on the first open file; if none is open the loop runs off the end
        // with currentFile on the last element.
        while (nextFileIdx < odrTraceFiles.length) {
            currentFile = odrTraceFiles[nextFileIdx];
            if (currentFile.isOpen()) {
                break;
            }

            ++nextFileIdx;
        }

        // Catches the case where the search above ran off the end, since the last element is then
        // closed.
        if (!currentFile.isOpen()) {
            throw new LogfileException("All of the logfiles in this directory either contain no usable information or are in a format which is not understood.");
        }

        if (log.isDebugEnabled()) {
            log.debug("First file is " + currentFile.getFilename());
        }

        // Look ahead at the first line; nextLogEntry() builds the first entry from it
        nextTraceLine = currentFile.next();
        // The router type comes only from the first open file and is not rechecked when later
        // files are read.
        routerLogType = currentFile.getRouterFileType();
    }

    /**
     * Takes odrTraceFiles[nextFileIdx] and, while that pick is closed, keeps taking entries and
     * advancing nextFileIdx; returns null when no open file is reached.
     */
    private ODRTraceFileImpl nextFile() {
        ODRTraceFileImpl ret = null;
        if (!hasNextFile()) {
            return ret;
        }

        // get the next file that's open
        ret = odrTraceFiles[nextFileIdx];
        while ((!ret.isOpen()) && (nextFileIdx < files.length)) {
            ret = odrTraceFiles[nextFileIdx++];
        }

        if (!ret.isOpen()) {
            ret = null;
        }

        if (log.isDebugEnabled()) {
            log.debug("nextFile returning " + (ret == null ? "null" : ret.getFilename()));
        }
        return ret;
    }

    /**
     * Returns the current look-ahead and refills it, so each call hands back the line read one
     * step earlier.
     */
    private TraceLine nextLine() {
        TraceLine ret = nextTraceLine;
        if (currentFile.hasNext()) {
            nextTraceLine = currentFile.next();
        } else {
            // Moves through files until one still has lines or none are left; nextTraceLine
            // becomes null only after the last file is drained.
            while (currentFile != null && !currentFile.hasNext()) {
                if (hasNextFile()) {
                    currentFile = nextFile();
                } else {
                    currentFile = null;
                }
            }

            if (currentFile == null) {
                nextTraceLine = null;
            } else {
                nextTraceLine = currentFile.next();
            }
        }

        return ret;
    }

    public int getRouterType() {
        return routerLogType;
    }

    /**
     * Starts a new entry from the next line and keeps adding lines while nextIsContinuation
     * reports the look-ahead as part of the same entry; call hasNextLogEntry first.
     */
    public ODRLogEntryImpl nextLogEntry() {
        nextLogEntry = new ODRLogEntryImpl(nextLine());

        while (nextIsContinuation()) {
            nextLogEntry.addLine(nextLine());
        }

        return nextLogEntry;
    }

    /**
     * Command-line driver: reads the directory named in the first argument with a trace*.log
     * filter and logs every entry with its line.
     */
    public static void main(String[] args) {
        Log.setIncludeComponent(false);
        Log.setIncludeThread(false);
        Log.setIncludeTimestamp(false);
        Log.setDebugEnabled(true);

        if (args.length == 0) {
            log.err("Supply a directory name");
            System.exit(1);
        }

        ODRTraceDir dir = null;
        try {
            dir = getTraceDir(new File(args[0]));
            if (dir == null) {
                log.err("Dir is null");
                System.exit(1);
            }
            // The filter is set before init, because init only lists the directory when no file
            // list has been set.
            TraceFileFilter filter = new TraceFileFilter();
            filter.setTracePrefix("trace");
            filter.setTraceSuffix(".log");
            dir.setTraceFileFilter(filter);
            dir.init();
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }

        log.debug("Log entries:");
        while (dir.hasNextLogEntry()) {
            LogEntry logEntry = dir.nextLogEntry();
            log.info(logEntry.toString() + "||" + logEntry.getLine());
        }
    }

    /**
     * Delegates to hasNextLine; the first call only logs when it is false.
     */
    public boolean hasNextLogEntry() {
        if ((!hasNextLine()) && log.isDebugEnabled()) {
            log.debug("hasNextLine() is false");
        }
        return hasNextLine();
    }

    public String toString() {
        return dir.getPath();
    }
}
