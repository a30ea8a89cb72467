/*
 * Builds fixture log files for the trace-analysis tests and runs a tool's main class in a separate
 * JVM, capturing its exit code and both output streams. Tests first lay out input with javaTrace,
 * ihsLog or dpLog, which all go through write, and then call run with the same directory as
 * working directory. The fixtures are written line by line, so tests can assert exact line
 * numbers, entry counts and ordering against them. run leaves out.txt and err.txt in the working
 * directory, and each later run in that directory overwrites them.
 */
package com.ibm.ws.logmgr.analysis.trace;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs a tool's main in a JVM of its own (the tools keep static state and may exit) and writes
 * trace files for it.
 */
public class TraceRun {

    /**
     * Exit value and the whole stdout and stderr text of the child, read back from out.txt and
     * err.txt only after it ended.
     */
    public final int rc;
    public final String out;
    public final String err;

    private TraceRun(int rc, String out, String err) {
        this.rc = rc;
        this.out = out;
        this.err = err;
    }

    /**
     * The child uses this JVM's java.home and class path, so it sees the same tool and test
     * classes. Language, country and time zone are fixed so that printed dates come out in English
     * and UTC whatever the host is set to. Relative paths in args resolve against workDir, because
     * the child runs there.
     */
    public static TraceRun run(Path workDir, Class<?> main, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-Duser.language=en", "-Duser.country=US", "-Duser.timezone=UTC",
                "-cp", System.getProperty("java.class.path"), main.getName()));
        cmd.addAll(Arrays.asList(args));
        File out = workDir.resolve("out.txt").toFile();
        File err = workDir.resolve("err.txt").toFile();
        Process p = new ProcessBuilder(cmd).directory(workDir.toFile()).redirectOutput(out).redirectError(err).start();
        // A tool that hangs fails the test after 30 seconds instead of blocking the suite; the
        // process is killed before the AssertionError is thrown.
        if (!p.waitFor(30, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new AssertionError(main.getSimpleName() + " did not end");
        }
        // Files.readString decodes UTF-8, so output that is not valid UTF-8 makes this throw
        // rather than return text to compare.
        return new TraceRun(p.exitValue(), Files.readString(out.toPath()), Files.readString(err.toPath()));
    }

    /**
     * Creates missing parent directories and then creates or truncates the file. Each line is
     * followed by the platform line separator, including the last, and with no lines an empty file
     * results, which the tests use for empty-file cases. US_ASCII makes a line with a non-ASCII
     * character throw instead of being written.
     */
    public static Path write(Path file, String... lines) throws IOException {
        Files.createDirectories(file.getParent());
        return Files.write(file, Arrays.asList(lines), StandardCharsets.US_ASCII);
    }

    /**
     * Header prefix of a Java trace; callers append "cell\\node\\server and process id N".
     * ODRTraceFileImplTest expects Process, Node, Server, Cell and both versions to be read from
     * this line.
     */
    static final String BANNER = "WebSphere Platform 8.5.5.0 [ND 8.5.5.0 cf051320.02] [WXDOP 8.5.5.1]  running with process name ";

    /** A Java router trace line. */
    static String j(String time, String thread, String text) {
        // Only seconds and milliseconds vary, so j("01:200", "0000002a", text) gives a line
        // stamped 10:00:01:200 with thread 0000002a and then the text.
        return "[01/05/15 10:00:" + time + " UTC] " + thread + " " + text;
    }

    /**
     * A router log directory root/odrNode/logs/odr1 in Java format, rolled into two files, with
     * flows 1a2b3c4d (200, rule ids, request id req42), 2b3c4d5e (404, slow back end), 3c4d5e6f
     * (503 made by the router), 4d5e6f70 (served from cache, then arriving again), 5e6f7081 (no
     * response yet, sent to appNode/server2) and 6f708192 (neither end seen, its time going back);
     * and the back-end
     * server directory root/appNode/logs/server1.
     */
    public static Path javaTrace(Path root) throws IOException {
        // The directory is returned so that callers can add files beside the trace files or pass
        // it to a tool.
        Path dir = root.resolve("odrNode/logs/odr1");
        // Suffix naming the back-end transport; it is appended to the "Finishing request" lines
        // and changed to server2 for the slow flow.
        String target = " (/cell/appCell/node/appNode/server/server1/transport/WC_defaulthost)";
        write(dir.resolve("trace_15.01.05_10.00.00.log"), "*** Start Display Current Environment ***",
                BANNER + "odrCell\\odrNode\\odr1 and process id 4711",
                j("00:000", "00000001", "ManagerAdmin  I   TRAS0017I: The startup trace state is *=info."),
                j("01:000", "0000002a", "HttpProxyServ 3   Set requestedVirtualHost to a value of www.example.com, HttpProxyServiceContextImpl@1a2b3c4d"),
                j("01:001", "0000002a", "HttpProxyServ 3   Set requestedVirtualPort to a value of 80"),
                j("01:002", "0000002a", "HttpProxyServ <  requestArrived uri=/shop/cart;jsessionid=ABC123 Exit"),
                j("01:003", "0000002a", "RequestCentri I   REQMAP_START: {RULEIDS=rule1:rule2:req42}"),
                j("01:010", "0000002a", "HttpProxyConn 3   Finishing request to target target=http://apphost:9080/shop/cart" + target),
                j("01:100", "0000002b", "HttpProxyServ <  requestArrived uri=/shop/missing Exit HttpProxyServiceContextImpl@2b3c4d5e"),
                j("01:110", "0000002b", "HttpProxyConn 3   Finishing request to target target=http://apphost:9080/shop/missing" + target));
        // The current file starts at 01:200, after the older file ends, but "trace.log" sorts
        // before "trace_15..." by name. The indented "bytes sent" line carries no timestamp and
        // continues the entry before it. The last two entries, at 04:500 and 04:600, are earlier
        // than the 05:010 entry above them.
        write(dir.resolve("trace.log"), BANNER + "odrCell\\odrNode\\odr1 and process id 4711",
                j("01:200", "0000002a", "HttpProxyConn >  responseArrived Entry"),
                j("01:201", "0000002a", "HttpProxyConn 3   Status code=response: 200 OK"),
                j("01:205", "0000002a", "HttpProxyServ 3   Processing complete"),
                "                                 bytes sent=2048",
                j("01:206", "0000002a", "RequestCentri I   RESMAP_END: {1a2b3c4d}"),
                j("02:000", "0000002c", "HttpProxyServ <  requestArrived uri=/shop/admin Exit HttpProxyServiceContextImpl@3c4d5e6f"),
                j("02:001", "0000002c", "HttpProxyServ 3   error status code=set: 503 Service Unavailable"),
                j("02:002", "0000002c", "HttpProxyServ 3   Processing complete"),
                j("03:500", "0000002b", "HttpProxyConn >  responseArrived Entry"),
                j("03:501", "0000002b", "HttpProxyConn 3   Status code=response: 404 Not Found"),
                j("03:502", "0000002b", "HttpProxyServ 3   Processing complete"),
                j("04:000", "0000002d", "HttpProxyServ <  requestArrived uri=/shop/logo.gif Exit HttpProxyServiceContextImpl@4d5e6f70"),
                j("04:001", "0000002d", "HttpCacheCont 3   HTTP Dynacache local provider filter successfully fulfills it"),
                j("04:002", "0000002d", "HttpProxyServ 3   Processing complete"),
                j("05:000", "0000002e", "HttpProxyServ <  requestArrived uri=/shop/slow Exit HttpProxyServiceContextImpl@5e6f7081"),
                j("05:010", "0000002e", "HttpProxyConn 3   Finishing request to target target=http://apphost:9081/shop/slow"
                        + target.replace("server1", "server2")),
                j("04:500", "0000002f", "HttpProxyConn 3   Status code=response: 500 Internal Server Error HttpProxyServiceContextImpl@6f708192"),
                j("04:600", "0000002d", "HttpProxyServ <  requestArrived uri=/shop/again Exit HttpProxyServiceContextImpl@4d5e6f70"));
        // An empty file in the same directory, which a directory run must pass over.
        write(dir.resolve("SystemErr.log"));
        // The back-end server's trace, whose times fall between the router entries of flows
        // 1a2b3c4d and 2b3c4d5e; it lies outside the returned directory.
        write(root.resolve("appNode/logs/server1/trace.log"), BANNER + "appCell\\appNode\\server1 and process id 4712",
                j("01:020", "0000003a", "WebContainer  3   CartServlet service entry"),
                j("01:150", "0000003a", "WebContainer  3   CartServlet service exit"),
                j("02:500", "0000003b", "WebContainer  3   looking up /shop/missing"),
                j("03:400", "0000003b", "WebContainer  3   sending 404 for /shop/missing"));
        return dir;
    }

    /** An IHS plugin log line. */
    static String i(String time, String thread, String text) {
        // time is seconds plus five fraction digits, as in "01.00010". The fixed column before
        // thread is read together with thread as the thread name, as ODRTraceDirTest expects
        // "00001234 b7654322".
        return "[05/Jan/2015:10:00:" + time + "] 00001234 " + thread + " - " + text;
    }

    /**
     * A plugin log with a header (cell webCell, node webNode, server ihs1, build 8.5.5.0) and two
     * flows: 0x7f01 (200, routed to appNode/server1) and 0x7f02 (response read error, 503).
     */
    public static Path ihsLog(Path file) throws IOException {
        // Both flows are routed through this same line.
        String route = "ODR:INFO: route selection is http://apphost:9080 cell/appCell/node/appNode/server/server1/transport/WC_defaulthost";
        return write(file, i("00.00001", "b7654321", "PLUGIN: Plugins loaded."),
                i("00.00003", "b7654321", "PLUGIN: --------------------System Information-----------------------"),
                i("00.00004", "b7654321", "PLUGIN: Bld version: 8.5.5.0"),
                i("00.00006", "b7654321", "PLUGIN: --------------------------------------------------------------"),
                i("00.00007", "b7654321", "ODR:DEBUG: odrSetProperty name='webserverName' value='webCell_webNode_ihs1'"),
                i("01.00010", "b7654322", "ODR:DEBUG: odrHttpContextObtain: enter ctx=0x7f01"),
                i("01.00205", "b7654322", "ODR:DEBUG: matchVHost: enter - host=www.example.com, port=80"),
                i("01.00310", "b7654322", "ODR:DEBUG: URIMatcherMatch: Entry. Trying to match pattern=/shop/* generic=false"),
                i("01.00420", "b7654322", route),
                i("01.15000", "b7654322", "ODR:DEBUG: ctx=0x7f01 state=RESPONSE_ARRIVED"),
                i("01.15105", "b7654322", "DETAIL:    HTTP/1.1 200 OK"),
                i("01.16305", "b7654322", "ODR:DEBUG: odrHttpContextRelease: enter ctx=0x7f01"),
                i("02.00010", "b7654323", "ODR:DEBUG: odrHttpContextObtain: enter ctx=0x7f02"),
                i("02.00100", "b7654323", route),
                i("02.50000", "b7654323", "ODR:DEBUG: ctx=0x7f02 state=RESPONSE_READ_ERROR, rc=-1"),
                i("02.50100", "b7654323", "ODR:DEBUG: Error Status Code=503 returned to client"),
                i("02.50200", "b7654323", "ODR:DEBUG: odrHttpContextRelease: enter ctx=0x7f02"));
    }

    /** A DP router log with one flow, 0x0000d001, routed to appNode/server1. */
    public static Path dpLog(Path file) throws IOException {
        // Text between the timestamp and the message; these timestamps only go down to seconds.
        String p = " [odr][debug] (tid 42): ";
        return write(file, " [ODRLIB] router log, debugLevel :debug",
                "Mon Jan 05 2015 10:00:01" + p + "ODRLIB: ctx=0x0000d001 REQUEST_ARRIVED",
                "Mon Jan 05 2015 10:00:01" + p + "ODRLIB: matchLongestURI: www.example.com:80//shop, rule=r1",
                "Mon Jan 05 2015 10:00:01" + p + "ODRLIB: tsSelect: cell/appCell/node/appNode/server/server1/transport/WC_defaulthost",
                "Mon Jan 05 2015 10:00:01" + p + "drODR::getHttpContextTargetEndpoint: hostname=apphost and port=9080",
                "Mon Jan 05 2015 10:00:01" + p + "ODRLIB: ctx=0x0000d001 REQUEST_SENT",
                "Mon Jan 05 2015 10:00:03" + p + "ODRLIB: ctx=0x0000d001 state=RESPONSE_ARRIVED",
                "Mon Jan 05 2015 10:00:03" + p + "ODRLIB: ctx=0x0000d001 state=RESPONSE_SENT");
    }
}
