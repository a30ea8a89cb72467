/*
 * Runs RequestFlowAnalyzer through TraceRun.run on fixture logs, and checks its exit code,
 * standard output and standard error. TraceRun.javaTrace builds a Java router trace under tmp with
 * back-end server traces beside it, and ihsLog and dpLog add IHS and DP router logs. The tests
 * pass options and log paths relative to tmp, then look for exact report fragments: flow blocks,
 * statistics, alerts, usage text and error messages.
 */
package com.ibm.ws.logmgr.analysis.trace;

import static com.ibm.ws.logmgr.analysis.trace.TraceRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RequestFlowAnalyzerTest {

    /**
     * The relative router log directory is echoed as given in each file='...' field of the report.
     */
    static final String ODR = "odrNode/logs/odr1";

    @TempDir
    Path tmp;

    /**
     * The fixture is rebuilt on each call, so a test can run the analyzer several times; a
     * non-zero exit fails with the standard error text as the message.
     */
    private TraceRun java(String... args) throws Exception {
        TraceRun.javaTrace(tmp);
        TraceRun r = run(tmp, RequestFlowAnalyzer.class, args);
        assertEquals(0, r.rc, r.err);
        return r;
    }

    /**
     * The full output is included in the failure message, so a missing fragment can be seen in
     * context.
     */
    private static void contains(String out, String... parts) {
        for (String part : parts) {
            assertTrue(out.contains(part), "missing: " + part + "\n" + out);
        }
    }

    /**
     * Flows of two rolled files, followed into the back-end server from a relative directory.
     */
    @Test
    void summarizesJavaTraceFlowsAndStatistics() throws Exception {
        TraceRun r = java(ODR);
        // The statistics show averages cut short, not rounded: request times 1, 8 and 10 give 19/3
        // = 6.333, and response times 1, 2 and 5 give 8/3 = 2.666. Total times 2, 2, 203 and 2402
        // give 652.25 and a median of (2 + 203) / 2 = 102.5. The six flows shown match the status
        // counts 1 + 1 + 1 + 3.
        contains(r.out, "# Router Type: Java-based\n\n# ND: 8.5.5.0 cf051320.02\n# XD: 8.5.5.1\n# cell: odrCell\n",
                RequestFlowAnalyzer.SEPARATOR + "\nFlow 1a2b3c4d\n   URI: /shop/cart  virtual host: www.example.com:80\n"
                        + "   Status code: 200 OK (Success)\n   Request id: req42  rule ids: [rule1, rule2]\n"
                        + "   Request arrived:     [01/05/15 10:00:01:002 UTC] thread='0000002a' Lineno=6 file='" + ODR + "/trace_15.01.05_10.00.00.log'\n",
                "   Response dispatched: [01/05/15 10:00:01:205 UTC] thread='0000002a' Lineno=4 file='" + ODR + "/trace.log'\n"
                        + "   Request time: 8 ms, downstream server time: 190 ms, response time: 5 ms, total time: 203 ms\n"
                        + "   Target: http://apphost:9080/shop/cart  cell: appCell, node: appNode, server: server1, transport: WC_defaulthost\n",
                "   Back-end server appNode/server1: 2 trace entries between dispatch and response arrival\n",
                "Flow 3c4d5e6f\n", "      ODR generated errStatusCode      503 at [01/05/15 10:00:02:001 UTC]",
                "Flow 2b3c4d5e\n", "      Downstream server time of 2390 ms exceeds the downstreamServerTimeTrigger of 2000 ms at [01/05/15 10:00:01:110 UTC]",
                "   Back-end server appNode/server1: 3 trace entries between dispatch and response arrival\n",
                "Flow 4d5e6f70  SERVED FROM CACHE\n",
                "Flow 5e6f7081  INCOMPLETE\n", "Flow 4d5e6f70  INCOMPLETE\n   URI: /shop/again ", "   Request time: -, downstream server time: -, response time: -, total time: -\n",
                "   Back-end server appNode/server2: trace not available: Trace dir '" + tmp.toRealPath() + "/appNode/logs/server2' does not exist.\n",
                RequestFlowAnalyzer.SEPARATOR + "\nStatistics\n   Flows shown: 6 (complete: 4, incomplete: 2, served from cache: 1)\n"
                        + "   Flows filtered out: 0\n   Flows with neither request arrival nor response dispatch (not shown): 1\n"
                        + "   Request time (3 flows): minimum 1 ms (4d5e6f70), average 6.333 ms, median 8 ms, maximum 10 ms (2b3c4d5e)\n"
                        + "   Downstream server time (3 flows): minimum 0 ms (4d5e6f70), average 860 ms, median 190 ms, maximum 2390 ms (2b3c4d5e)\n"
                        + "   Response time (3 flows): minimum 1 ms (4d5e6f70), average 2.666 ms, median 2 ms, maximum 5 ms (1a2b3c4d)\n"
                        + "   Total time (4 flows): minimum 2 ms (4d5e6f70), average 652.25 ms, median 102.5 ms, maximum 2402 ms (2b3c4d5e)\n"
                        + "   Status codes:\n      200 OK (Success): 1\n      404 Not Found (Client Error): 1\n"
                        + "      503 Service Unavailable (Server Error): 1\n      N/A: 3\n");
        // Flow 3c4d5e6f must be printed before 2b3c4d5e.
        assertTrue(r.out.indexOf("Flow 3c4d5e6f") < r.out.indexOf("Flow 2b3c4d5e"), "flows are handed on as they end");
        // Flow 6f708192 must not be printed.
        assertFalse(r.out.contains("Flow 6f708192"));
    }

    /**
     * Run inside the router's directory, on "." or a bare file name, following climbs from its
     * absolute path.
     */
    @Test
    void followsFromTheCurrentDirectory() throws Exception {
        // javaTrace returns the router's log directory, which is used here as the run directory.
        Path dir = TraceRun.javaTrace(tmp);
        for (String arg : new String[] {".", "trace.log"}) {
            // For both "." and the bare file name, the back-end path is built from the real path
            // of tmp.
            contains(run(dir, RequestFlowAnalyzer.class, arg).out, "   Back-end server appNode/server2: trace not available: Trace dir '"
                    + tmp.toRealPath() + "/appNode/logs/server2' does not exist.\n");
        }
    }

    @Test
    void filtersByStatusCodeRequestIdRuleIdAndFiles() throws Exception {
        String shown = "Flows shown: ";
        // A space after the comma in the status list is accepted; 404 and 200 match two of the six
        // flows, so four are filtered out.
        contains(java("-statusCode", "404, 200", ODR).out, "Flow 1a2b3c4d\n", "Flow 2b3c4d5e\n", shown + "2 (", "filtered out: 4\n");
        contains(java("-requestId", "req42,req7", ODR).out, "Flow 1a2b3c4d\n", shown + "1 (", "filtered out: 5\n");
        contains(java("-ruleId", "rule9,rule2", ODR).out, "Flow 1a2b3c4d\n", shown + "1 (", "filtered out: 5\n");
        // Filters are combined, so rule2 together with status 404 leaves no flow, and all six are
        // filtered out.
        contains(java("-ruleId", "rule2", "-statusCode", "404", ODR).out, shown + "0 (", "filtered out: 6\n");
        // With the trace_ prefix, only the rolled file is read, so its two flows are incomplete
        // and the back-end server shows 0 entries.
        TraceRun r = java("-logFilePrefix", "trace_", ODR);
        contains(r.out, "Flow 1a2b3c4d  INCOMPLETE\n", "Flow 2b3c4d5e  INCOMPLETE\n", shown + "2 (complete: 0, incomplete: 2,",
                "   Back-end server appNode/server1: 0 trace entries");
        // Naming only the current trace.log leaves the rolled file's flows out of the report.
        r = java(ODR + "/trace.log");
        contains(r.out, "Flow 3c4d5e6f\n", "Flow 5e6f7081  INCOMPLETE\n", shown + "4 (complete: 2, incomplete: 2,");
        assertFalse(r.out.contains("Flow 1a2b3c4d") || r.out.contains("Flow 2b3c4d5e"));
    }

    /**
     * Reading the back-end trace, which goes back in time, raises no chronology alert.
     */
    @Test
    void raisesTriggerAlertsAndListsThem() throws Exception {
        TraceRun r = java("-alertlist", "-requestTimeTrigger", "9", "-responseTimeTrigger", "4", "-downstreamServerTimeTrigger", "3000", ODR);
        // Only the part from the alert list heading onward is checked.
        String alerts = r.out.substring(r.out.indexOf("Alert list\n"));
        assertTrue(alerts.startsWith("Alert list\n   Global:\n      CHRONOLOGY ALERT! Timestamps of consecutive log entries "
                + "(01/05/15 10:00:05:010 UTC and 01/05/15 10:00:04:500 UTC) go BACKWARDS"), alerts);
        contains(alerts, "\n   Flow 1a2b3c4d:\n      Response time of 5 ms exceeds the responseTimeTrigger of 4 ms at [01/05/15 10:00:01:200 UTC]",
                "\n   Flow 3c4d5e6f:\n      ODR generated", "\n   Flow 2b3c4d5e:\n      Downstream server returned statusCode         404 at",
                "\n      Request time of 10 ms exceeds the requestTimeTrigger of 9 ms at [01/05/15 10:00:01:100 UTC]");
        // Splitting on CHRONOLOGY gives one more piece than there are matches, so exactly one
        // chronology alert is expected.
        assertEquals(1, alerts.split("CHRONOLOGY").length - 1, alerts);
        // The 3000 ms trigger is above the largest downstream time of 2390 ms, so that trigger
        // raises no alert.
        assertFalse(alerts.contains("downstreamServerTimeTrigger"));
    }

    @Test
    void printsRawRecordsWithBackEndEntries() throws Exception {
        // With -raw and -nosummary, the flow block lists trace records instead of the URI summary,
        // and no statistics are printed.
        TraceRun r = java("-raw", "-nosummary", "-requestId", "req42", ODR);
        assertFalse(r.out.contains("Statistics") || r.out.contains("URI:"), r.out);
        contains(r.out, RequestFlowAnalyzer.SEPARATOR + "\nFlow 1a2b3c4d\n   Trace records before dispatch:\n"
                + "      [01/05/15 10:00:01:000 UTC] 0000002a HttpProxyServ 3   Set requestedVirtualHost",
                "Finishing request to target target=http://apphost:9080/shop/cart (/cell/appCell/node/appNode/server/server1/transport/WC_defaulthost)\n"
                        + "   Back-end server appNode/server1 trace entries:\n"
                        + "      [01/05/15 10:00:01:020 UTC] 0000003a WebContainer  3   CartServlet service entry\n"
                        + "      [01/05/15 10:00:01:150 UTC] 0000003a WebContainer  3   CartServlet service exit\n"
                        + "   Trace records after dispatch:\n      [01/05/15 10:00:01:200 UTC] 0000002a HttpProxyConn >  responseArrived Entry\n",
                "Processing complete\n                                       bytes sent=2048\n      [01/05/15 10:00:01:206 UTC] 0000002a RequestCentri I   RESMAP_END");
        // With -nofollow, the back-end server's trace is not read.
        r = java("-raw", "-nosummary", "-nofollow", "-requestId", "req42", ODR);
        contains(r.out, "Trace records before dispatch:", "Trace records after dispatch:");
        assertFalse(r.out.contains("Back-end"), r.out);
    }

    @Test
    void summarizesIhsLogWithItsDefaults() throws Exception {
        // The Java trace supplies the back-end server entries that the IHS flows are followed
        // into.
        TraceRun.javaTrace(tmp);
        TraceRun.ihsLog(tmp.resolve("webNode/logs/ihs1/http_plugin.log"));
        TraceRun r = run(tmp, RequestFlowAnalyzer.class, "webNode/logs/ihs1");
        // For an IHS router the defaults are requestTimeTrigger 500 ms and responseTimeTrigger 5
        // ms, so the 13.05 ms response time raises an alert.
        contains(r.out, "   requestTimeTrigger: 500 ms\n   responseTimeTrigger: 5 ms\n", "# Router Type: IHS router\n\n# ND: 8.5.5.0\n",
                "Flow 0x7f01\n   URI: /shop/*  virtual host: www.example.com:80\n   Status code: 200 OK (Success)\n",
                "   Response dispatched: [05/January/2015:10:00:01.163050] thread='00001234 b7654322' Lineno=12",
                "   Request time: 4.1 ms, downstream server time: 145.8 ms, response time: 13.05 ms, total time: 162.95 ms\n"
                        + "   Target: http://apphost:9080  cell: appCell, node: appNode, server: server1, transport: WC_defaulthost\n",
                "      Response time of 13.05 ms exceeds the responseTimeTrigger of 5 ms at [05/January/2015:10:00:01.150000]",
                "   Back-end server appNode/server1: 2 trace entries between dispatch and response arrival\n",
                "Flow 0x7f02\n", "   Request arrived:     [05/January/2015:10:00:02.000100] thread='00001234 b7654323'",
                "      State Error RESPONSE_READ_ERROR at [05/January/2015:10:00:02.500000]",
                "      ODR generated error status code 503 at", "Flows shown: 2 (complete: 2,");
    }

    /**
     * An entry whose context marker has no hex digits, on another thread or on the flow's own, is
     * passed over; a status line without a code leaves its flow without one.
     */
    @Test
    void passesOverMalformedIhsContextsAndStatusLines() throws Exception {
        // Five entries for a third flow, 0x7f03, are appended to the IHS fixture, including two
        // contexts with no hex digits and a status line without a code.
        Path log = TraceRun.ihsLog(tmp.resolve("ihs1/http_plugin.log"));
        Files.write(log, Arrays.asList(TraceRun.i("03.00010", "b7654329", "ODR:DEBUG: odrHttpContextGet: ctx=(nil)"),
                TraceRun.i("03.00020", "b7654324", "ODR:DEBUG: odrHttpContextObtain: enter ctx=0x7f03"),
                TraceRun.i("03.00030", "b7654324", "ODR:DEBUG: odrHttpContextGet: ctx=(nil)"),
                TraceRun.i("03.00040", "b7654324", "DETAIL: Status line for URI /shop/x not read"),
                TraceRun.i("03.00050", "b7654324", "ODR:DEBUG: odrHttpContextRelease: enter ctx=0x7f03")), StandardOpenOption.APPEND);
        // The relative ihs1 directory is resolved against tmp.
        TraceRun r = run(tmp, RequestFlowAnalyzer.class, "ihs1");
        assertEquals(0, r.rc, r.err);
        contains(r.out, "Flow 0x7f03\n", "   Status code: N/A\n   Request id: null  rule ids: []\n"
                + "   Request arrived:     [05/January/2015:10:00:03.000200] thread='00001234 b7654324' Lineno=19",
                "   Response dispatched: [05/January/2015:10:00:03.000500] thread='00001234 b7654324' Lineno=22", "Flows shown: 3 (complete: 3,");
    }

    @Test
    void summarizesDpLog() throws Exception {
        // The Java trace supplies the back-end server entries that the DP flow is followed into.
        TraceRun.javaTrace(tmp);
        TraceRun.dpLog(tmp.resolve("dpNode/logs/dp1/odrlib.log"));
        TraceRun r = run(tmp, RequestFlowAnalyzer.class, "dpNode/logs/dp1");
        contains(r.out, "# Router Type: DP router\n\n#\n# Log file does not have header information.\n",
                "Flow 0x0000d001\n   URI: /shop/  virtual host: www.example.com:80\n   Status code: N/A\n",
                "   Request arrived:     [Mon January 05 2015 10:00:01] thread='42' Lineno=2",
                "   Request time: 0 ms, downstream server time: 2000 ms, response time: 0 ms, total time: 2000 ms\n"
                        + "   Target: http://apphost:9080  cell: appCell, node: appNode, server: server1, transport: WC_defaulthost\n",
                "   Back-end server appNode/server1: 3 trace entries between dispatch and response arrival\n");
    }

    @Test
    void reportsUsageAndBadArguments() throws Exception {
        // Without arguments, the usage text goes to standard output and the exit code is non-zero.
        TraceRun r = run(tmp, RequestFlowAnalyzer.class);
        assertTrue(r.rc != 0);
        contains(r.out, "Usage: RequestFlowAnalyzer [parameters]", "Parameters:\n   -downstreamServerTimeTrigger <value>\n",
                "   -logFileSuffix <value>\n", "to work on DP ODR logs are:");
        // -codepage is left out of the usage text, even though the last run below shows it is
        // accepted.
        assertFalse(r.out.contains("codepage"));

        TraceRun.javaTrace(tmp);
        // Both bad values are reported in one run, with exit code 1 and nothing on standard
        // output.
        r = run(tmp, RequestFlowAnalyzer.class, "-statusCode", "404,4x4", "-requestTimeTrigger", "-5", ODR);
        assertEquals(1, r.rc);
        contains(r.err, "Value '4x4' for statusCodes parameter is invalid.", "Value '-5' for requestTimeTrigger is invalid");
        assertEquals("", r.out);

        // A file followed by a directory is rejected with exit code 1.
        r = run(tmp, RequestFlowAnalyzer.class, ODR + "/trace.log", ODR);
        assertEquals(1, r.rc);
        contains(r.err, "Expecting a file, but '" + ODR + "' is a directory.");

        // An unknown code page fails with exit code 1 and an Unsupported encoding message.
        r = run(tmp, RequestFlowAnalyzer.class, "-codepage", "NO-SUCH-CODEPAGE", ODR);
        assertEquals(1, r.rc);
        contains(r.err, "Unsupported encoding", "All of the logfiles in this directory");
    }
}
