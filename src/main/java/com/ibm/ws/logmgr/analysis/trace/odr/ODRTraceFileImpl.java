/*
 * Reads one router trace file line by line with a one-line look-ahead, works out which of three
 * formats it uses (Java, IHS or DP), and pulls header facts: cell, node, server, process name,
 * versions and start time. init opens the reader and consumes header lines through next(),
 * dispatching to the matching header parser; after it, hasNext and next walk the remaining lines.
 * next() closes the reader as soon as the look-ahead becomes TraceLine.NullTraceLine, so isOpen
 * doubles as an end-of-file flag. compareTo orders files by start time, falling back to file name,
 * so a directory reader can sort them.
 */
package com.ibm.ws.logmgr.analysis.trace.odr;

import com.ibm.ws.logmgr.analysis.trace.TraceLine;
import com.ibm.ws.logmgr.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ODRTraceFileImpl implements Comparable<ODRTraceFileImpl> {

    private final static Log log = new Log("TraceFileImpl");

    public static final String WEBSPHERE = "WebSphere";

    /**
     * In a Java header this text is followed by the process name, whose backslash-separated parts
     * give cell, node and server.
     */
    public static final String PROCESSNAME = "running with process name ";

    public static final String HEADEREND = "** End Display Current Environment **";
    /**
     * Markers that parseIHSHeader looks for: the start of the system-information block and its
     * closing line.
     */
    public static final String IHS_SYS_INFO = "--------------------System Information-----------------------";
    public static final String IHS_END_SYS_INFO = "PLUGIN: --------------------------------------------------------------";
    public static final String PLUGIN = "PLUGIN: ";

    /**
     * Values stored in routerFileType and passed into each TraceLine built after detection.
     */
    public static final int JAVA_ROUTER_FILE = 0;
    public static final int IHS_ROUTER_FILE = 1;
    public static final int DP_ROUTER_FILE = 2;

    /**
     * Java timestamps are the bracketed text at the start of a line; IHS timestamps are the same
     * bracketed text with its last two characters dropped; DP timestamps are the text before the
     * first '['.
     */
    public static DateFormat dateFormatJava = new SimpleDateFormat("MM/dd/yy HH:mm:ss:SSS zzz");

    public static DateFormat dateFormatIHS = new SimpleDateFormat("dd/MMMM/yyyy:HH:mm:ss.SSSSS");

    public static DateFormat dateFormatDP = new SimpleDateFormat("EE MMMMMMM dd yyyy HH:mm:ss");

    private File traceFile = null;

    /**
     * Non-null exactly while the file is open; close sets it back to null.
     */
    private BufferedReader br = null;

    /**
     * One-line look-ahead; equals TraceLine.NullTraceLine once the end of the file has been
     * reached.
     */
    private TraceLine nextLine = null;

    private String codepage = "US-ASCII";

    private String cellName = null;

    private String NDVersion = null;

    private String nodeName = null;

    private String serverName = null;

    private String XDVersion = null;

    private String processName = null;

    /**
     * Start time used for sorting; stays null when no format yields one.
     */
    private Date timestamp = null;

    /**
     * -1 until init recognises a format.
     */
    private int routerFileType = -1;

    /**
     * @return the timestamp
     */
    public Date getTimestamp() {
        return timestamp;
    }

    /**
     * No I/O happens here; init opens the file.
     */
    public ODRTraceFileImpl(String codepage, File traceFile) {
        this.traceFile = traceFile;
        this.codepage = codepage;
    }

    public String getFilename() {
        if (traceFile == null) {
            return null;
        }
        return traceFile.getPath();
    }

    /**
     * Opens the reader and consumes lines until the format is known. A Java file stops with its
     * first bracketed entry still in the look-ahead. IHS and DP files return after their header
     * parse. Reaching end of file without a format always throws, because the reader is closed as
     * soon as the end is reached.
     */
    public void init() throws LogfileException {
        String line = null;

        log.debug("init:" + getFilename());
        try {
            // An unknown codepage name surfaces here as UnsupportedEncodingException and is turned
            // into a LogfileException.
            br = new BufferedReader(new InputStreamReader(new FileInputStream(traceFile), codepage));
        } catch (UnsupportedEncodingException e) {
            nextLine = null;
            if (log.isDebugEnabled()) {
                e.printStackTrace();
            }
            close();
            throw new LogfileException("Unsupported encoding x " + e + " while reading file " + getFilename() + " usng code page " + codepage);
        } catch (FileNotFoundException e) {
            nextLine = null;
            if (log.isDebugEnabled()) {
                e.printStackTrace();
            }
            close();
            throw new LogfileException("File not found.  " + e + " while reading file " + getFilename());
        }

        // Grab the first line for looking ahead
        try {
            // The first line is numbered 1 and carries no router type yet; if it already counts as
            // end of file the reader closes, the loop is skipped and the final isOpen check
            // throws.
            nextLine = new TraceLine(br.readLine(), traceFile, 1L);
            if (!hasNext()) {
                close();
            }
        } catch (IOException e) {
            log.err("Error" + e + " while reading file " + getFilename());
            nextLine = null;
            if (log.isDebugEnabled()) {
                e.printStackTrace();
            }
            close();
            throw new LogfileException("Error" + e + " while reading file " + getFilename());
        }

        while (hasNext() == true) {
            // Throw out blank lines to enable format detection
            if ((nextLine.getLine().length() > 0) && nextLine.getLine().startsWith("[")) {
                String entryLine = nextLine.getLine();
                int i = entryLine.indexOf("[") + 1;
                int j = entryLine.indexOf("]");
                String timestampText = null;
                if (i < j) {
                    timestampText = entryLine.substring(i, j);
                }
                try {
                    timestamp = dateFormatJava.parse(timestampText);
                    routerFileType = JAVA_ROUTER_FILE;
                    // The bracketed line is rebuilt with the Java type and left in the look-ahead,
                    // so it is still the first line that hasNext and next hand back.
                    nextLine = new TraceLine(nextLine.getLine(), traceFile, nextLine.getLineno(), routerFileType);
                    break;
                } catch (Exception e0) {
                    try {
                        // The IHS attempt drops the last two characters before parsing; with a
                        // null text the substring throws and the file is rejected.
                        timestamp = dateFormatIHS.parse(timestampText.substring(0, timestampText.length() - 2));
                        routerFileType = IHS_ROUTER_FILE;
                        // next() hands back the bracketed line itself and advances the look-ahead,
                        // so parseIHSHeader begins its scan from that line.
                        String secondline = next().getLine();
                        log.debug("Found IHS router header:\n" + entryLine);
                        this.parseIHSHeader(secondline);
                        return; // success
                    } catch (Exception e1) {
                        if (log.isDebugEnabled()) {
                            e1.printStackTrace();
                        }
                        close();
                        throw new LogfileException("Could not discern timestamp in file '" + this + "' line=" + entryLine + " Exception=" + e1);
                    }
                }
            }

            // handle DP router log
            if ((nextLine.getLine().length() > 0) &&
                (nextLine.getLine().substring(1).startsWith("[")) ||
                (nextLine.getLine().contains("Z [")))
            {
                // Reached for a line with '[' at index 1, or for any line containing "Z [",
                // checked only after the bracketed-line test; next() hands that line to
                // parseDPHeader and advances past it.
                routerFileType = DP_ROUTER_FILE; // DP start
                String secondline = next().getLine();
                this.parseDPHeader(secondline);
                return; // success
            }

            // Any other line is consumed so the loop moves on; lines before the first bracketed
            // line are only checked for the Java header.
            TraceLine traceLine = next();
            if (traceLine == null) {
                close();
                throw new LogfileException("Could not parse file '" + this + "'");
            }
            line = traceLine.getLine();

            // Grab a few values
            if (line.startsWith(WEBSPHERE) && line.contains(PROCESSNAME)) {
                log.debug("Found Java router header:\n" + line);
                parseJavaHeader(line);
            }
        }

        if (!isOpen()) {
            throw new LogfileException("No usable content found in file " + this);
        }
    }

    public boolean isOpen() {
        return (br != null);
    }

    /**
     * Scans up to "Plugins loaded.", giving up at the first request-handling line or at end of
     * input. Reads the build version after the system-information marker, then looks up to 15
     * lines ahead for the webserverName property; each step gives up at end of input.
     */
    private void parseIHSHeader(String secondline) {
        String line = secondline;
        while (!((line.contains("Plugins loaded.")))) {
            if ((line.contains("DETAIL: ws_common: websphereShouldHandleRequest:"))) {
                return;
            } else if (hasNext() != true) {
                return;
            }

            line = next().getLine();
        }

        if ((line.contains("Plugins loaded.")) && hasNext()) {
            line = next().getLine();
            if (line.contains("ODR Library Version") && hasNext()) {
                line = next().getLine();
            }
            // Without the system-information marker, or at end of input, parsing stops with no
            // version or names set.
            if (!line.contains(IHS_SYS_INFO) || !hasNext())
                return;

            line = next().getLine();
            // If PLUGIN is absent indexOf gives -1, and a negative start index makes the next
            // search begin at 0.
            int i = line.indexOf(PLUGIN);
            i = line.indexOf("Bld version: ", i);
            if (i < 0) {
                log.err("TraceFileInfoImpl.parse can't find Bld version: in line '" + line + "'");
                return;
            }
            // 13 is the length of "Bld version: ", so "PLUGIN: Bld version: abc " yields NDVersion
            // "abc".
            i = i + 13;
            NDVersion = line.substring(i, line.length()).trim();

            while (!(line.contains(IHS_END_SYS_INFO)) && hasNext()) {
                line = next().getLine();
            }

            // i is reused as a counter: at most 15 more lines are read while looking for the
            // webserverName property.
            i = 0;
            // reading ODR Debug for deducing cellName
            while ((!line.contains("ODR:DEBUG: odrSetProperty name='webserverName'")) && i < 15 && hasNext()) {
                line = next().getLine();
                i++;
            }
            int j2 = line.indexOf("value=");
            if (j2 > -1) {
                // Adding 7 skips "value=" and the opening quote; the value splits at the first two
                // underscores, so value='c1_n1_s1' gives cell c1, node n1 and server s1 (up to the
                // closing quote).
                j2 = j2 + 7;
                i = line.indexOf("_", j2);

                cellName = line.substring(j2, i);
                j2 = i + 1;
                i = line.indexOf("_", j2);
                nodeName = line.substring(j2, i);
                j2 = i + 1;
                serverName = line.substring(j2, line.indexOf("'", j2));
            }
        }
    }

    /**
     * Skips lines whose second character is '[', up to the end of input. The text before the first
     * '[' of the line that follows, left in the look-ahead, is parsed as the DP start time. A parse
     * failure, or no line following, is only logged and leaves timestamp null, so compareTo falls
     * back to file names.
     */
    private void parseDPHeader(String secondline) {
        String line = secondline;
        // startsWith("[", 1) tests whether the second character is '['.
        if (line.startsWith("[", 1)) {
            while (hasNext() && nextLine.getLine().startsWith("[", 1)) {
                next();
            }
            // At end of input the empty line has no '[', so no timestamp text is taken.
            line = hasNext() ? nextLine.getLine() : "";
        } else if (line.contains("Z [")) {
            while (hasNext() && line.startsWith("[", 1)) {
                line = next().getLine();
            }
        }
        String timestamp = null;
        int i = line.indexOf("[");
        // Requires at least one character before the '['; a '[' in the first position yields no
        // timestamp text.
        if (i > 0) {
            // see if there is a timestamp
            timestamp = line.substring(0, i);
        }
        try {
            // A null text makes parse throw; the exception is caught below, so this.timestamp
            // keeps its earlier value.
            this.timestamp = dateFormatDP.parse(timestamp);
        } catch (Exception e1) {
            if (log.isDebugEnabled()) {
                log.debug("Could not discern timestamp in file '" + this + "' line=" + line + " Exception=" + e1);
                e1.printStackTrace();
            }
        }
    }

    /**
     * Parses a line such as "WebSphere ... [ND abc] [WXDOP def] running with process name
     * cell1\node1\srv1 ...", giving ND version abc, XD version def and the three names. Each
     * failed step logs and returns, keeping the values already set.
     */
    private void parseJavaHeader(String line) {
        int i = line.indexOf(WEBSPHERE);
        if (i < 0) {
            log.err("TraceFileInfoImpl.parse cannot find '" + WEBSPHERE + "' in line '" + line + "'");
            return;
        }

        // First get the ND version
        i = line.indexOf("[ND", i);
        if (i < 0) {
            log.err("TraceFileInfoImpl.parse can't find [ in line '" + line + "'");
            return;
        }
        // Moving past "[ND" and then one more character skips the separator, so "[ND abc]" yields
        // "abc".
        i = i + 3;
        int j = line.indexOf(']', i);
        if (j < 0) {
            log.err("TraceFileInfoImpl.parse can't find ] in line '" + line + "'");
            return;
        }
        NDVersion = line.substring(i + 1, j).trim();

        // Now see if this came off an XD server and get that version
        i = line.indexOf("[WXDOP");
        if (i >= 0) {
            // The same skip as for ND: six characters for "[WXDOP" plus one; the XD version is
            // optional and left null when absent.
            i = i + 6;
            j = line.indexOf(']', i);
            if (j >= 0) {
                XDVersion = line.substring(i + 1, j).trim();
            }
        }

        // Now we can get the process name
        i = line.indexOf(PROCESSNAME);
        if (i < 0) {
            log.err("TraceFileInfoImpl.parse can't find '" + PROCESSNAME + "' in line '" + line + "'");
            return;
        }
        i = i + PROCESSNAME.length();
        if (i > line.length()) {
            log.err("TraceFileInfoImpl.parse  line '" + line + "' looks to be truncated. Can't find '" + PROCESSNAME + "'");
            return;
        }
        // The process name ends at the next space, so a name at the very end of the line is
        // reported as truncated.
        j = line.indexOf(' ', i);
        if (j < 0) {
            log.err("TraceFileInfoImpl.parse  line '" + line + "' looks to be truncated. Can't find '" + PROCESSNAME + "'");
            return;
        }
        processName = line.substring(i, j).trim();

        // The regex "\\\\" matches one backslash; anything other than exactly three parts leaves
        // cell, node and server unset.
        String[] vals = processName.split("\\\\");
        if (vals.length != 3) { // CELL\NODE\SERVER
            log.err("TraceFileInfoImpl.parse  process name '" + processName + "' cannot be parsed for cell, node, server.");
            return;
        }
        cellName = vals[0];
        nodeName = vals[1];
        serverName = vals[2];
    }

    /**
     * Can be called repeatedly; close errors are only traced, and br is nulled either way so
     * isOpen turns false.
     */
    public void close() {
        if (br == null) {
            return;
        }
        try {
            br.close();
        } catch (IOException e) {
            if (log.isDebugEnabled()) {
                e.printStackTrace();
            }
        }
        br = null;
    }

    public File getFile() {
        return traceFile;
    }

    public String getCellName() {
        return cellName;
    }

    public String getNDVersion() {
        return NDVersion;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getServerName() {
        return serverName;
    }

    public String getXDVersion() {
        return XDVersion;
    }

    public String getProcessName() {
        return processName;
    }

    public String toString() {
        return getFilename();
    }

    /**
     * The end of the file is marked by the look-ahead equalling TraceLine.NullTraceLine.
     */
    public boolean hasNext() {
        return !TraceLine.NullTraceLine.equals(nextLine);
    }

    public boolean isJavaFile() {
        if (routerFileType == JAVA_ROUTER_FILE)
            return true;
        return false;
    }

    public boolean isIHSFile() {
        if (routerFileType == IHS_ROUTER_FILE)
            return true;
        return false;
    }

    public boolean isDPFile() {
        if (routerFileType == DP_ROUTER_FILE)
            return true;
        return false;
    }

    public int getRouterFileType() {
        return routerFileType;
    }

    /**
     * Returns the current look-ahead and reads the following line, numbered one higher and tagged
     * with routerFileType. Once the reader is closed it keeps returning the same look-ahead
     * without advancing. A read error turns the look-ahead into NullTraceLine, which closes the
     * reader.
     */
    public TraceLine next() {
        TraceLine ret = nextLine;
        try {
            if ((br == null) || (traceFile == null) || (nextLine == null)) {
                return ret;
            }
            nextLine = new TraceLine(br.readLine(), traceFile, nextLine.getLineno() + 1L, routerFileType);
        } catch (IOException e) {
            nextLine = TraceLine.NullTraceLine;
            if (log.isDebugEnabled()) {
                e.printStackTrace();
            }
        }
        if (hasNext() == false) {
            close();
        }

        return ret;
    }

    /**
     * Only logs; nothing is removed.
     */
    public void remove() {
        log.err("Unsupported method remove() on ODRTraceFileImpl");
    }

    /**
     * Takes an ODRTraceFileImpl, so it overloads rather than overrides Object.equals; compareTo
     * calls it to treat two wrappers of the same File as equal.
     */
    public boolean equals(ODRTraceFileImpl o) {
        if (getFile() == null) {
            return (o.getFile() == null);
        }
        return (getFile().equals(o.getFile()));
    }

    /**
     * A null argument gives 1 and the same file gives 0. If either start time is missing, file
     * names decide. Otherwise a later start gives 2 and an earlier one -2, so the earliest file
     * sorts first, and equal times fall back to file names.
     */
    public int compareTo(ODRTraceFileImpl o) {
        int ret = 0;

        if (o == null) {
            ret = 1;
            if (log.isDebugEnabled()) {
                log.debug("compareTo:odrTraceFileImpl=null");
            }
        } else if (equals(o) == true) {
            ret = 0;
            if (log.isDebugEnabled()) {
                log.debug("compareTo:equals");
            }
        } else if (o.getTimestamp() == null || getTimestamp() == null) {
            ret = getFile().getName().compareTo(o.getFile().getName());
            if (log.isDebugEnabled()) {
                log.debug("compareTo:" + ((o.getTimestamp() == null) ? "param" : "this") + " times null. File compare");
            }
        } else if (getTimestamp().after(o.getTimestamp())) {
            ret = 2;
            if (log.isDebugEnabled()) {
                log.debug("compareTo:after");
            }
        } else if (getTimestamp().before(o.getTimestamp())) {
            ret = -2;
            if (log.isDebugEnabled()) {
                log.debug("compareTo:before");
            }
        } else {
            ret = getFile().getName().compareTo(o.getFile().getName());
            if (log.isDebugEnabled()) {
                log.debug("compareTo:default - compare filenames");
            }
        }

        if (log.isDebugEnabled()) {
            log.debug(getFile().getName() + " compareTo " + o.getFile().getName() + " rc=" + ret);
        }

        return ret;
    }

    /**
     * Command-line driver: initialises the single named file as US-ASCII, logs its header values,
     * then logs every remaining line with its number.
     */
    public static void main(String args[]) {

        Log.setIncludeThread(false);
        Log.setIncludeTimestamp(false);
        Log.setIncludeComponent(false);

        if (args.length != 1) {
            log.err("Supply one filename to parse");
            return;
        }

        ODRTraceFileImpl odrTraceFile = new ODRTraceFileImpl("US-ASCII", new File(args[0]));

        if (!odrTraceFile.getFile().exists()) {
            log.err(args[0] + " does not exist.");
            return;
        }

        try {
            odrTraceFile.init();
        } catch (LogfileException e) {
            log.err(e.getMessage());
            return;
        }

        log.info("Process: " + odrTraceFile.getProcessName());
        log.info("Node: " + odrTraceFile.getNodeName());
        log.info("Server: " + odrTraceFile.getServerName());
        log.info("Cell: " + odrTraceFile.getCellName());
        log.info("NDVersion: " + odrTraceFile.getNDVersion());
        log.info("XDVersion: " + odrTraceFile.getXDVersion());
        log.info("Starting timestamp: " + odrTraceFile.getTimestamp());

        while (odrTraceFile.hasNext()) {
            TraceLine line = odrTraceFile.next();
            log.info(line.getLineno() + ": " + line.getLine());
        }

        odrTraceFile.close();
    }
}
