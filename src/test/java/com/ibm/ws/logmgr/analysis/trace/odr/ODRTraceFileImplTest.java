/*
 * Runs ODRTraceFileImpl on single files in a separate process and checks what it prints. The
 * output is the header fields (process, node, server, cell, both versions and the starting
 * timestamp), followed by each entry as "line number: text". The cases cover Java, IHS plugin and
 * DP router formats, headers that are cut short or contain blank lines, and files with no
 * recognisable timestamp or no content at all. Dates show in UTC because TraceRun.run fixes the
 * child's time zone.
 */
package com.ibm.ws.logmgr.analysis.trace.odr;

import static com.ibm.ws.logmgr.analysis.trace.TraceRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.ws.logmgr.analysis.trace.TraceRun;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ODRTraceFileImplTest {

    @TempDir
    Path tmp;

    @Test
    void printsHeaderAndLinesOfJavaAndIhsFiles() throws Exception {
        Path dir = TraceRun.javaTrace(tmp);
        TraceRun r = run(tmp, ODRTraceFileImpl.class, dir.resolve("trace_15.01.05_10.00.00.log").toString());
        // Process is the banner's cell\node\server text, which Node, Server and Cell are split
        // from; both version strings come from the bracketed parts of the banner.
        assertTrue(r.out.startsWith("Process: odrCell\\odrNode\\odr1\nNode: odrNode\nServer: odr1\nCell: odrCell\n"
                + "NDVersion: 8.5.5.0 cf051320.02\nXDVersion: 8.5.5.1\nStarting timestamp: Mon Jan 05 10:00:00 UTC 2015\n"
                + "3: [01/05/15 10:00:00:000 UTC] 00000001 ManagerAdmin"), r.out);
        assertTrue(r.out.endsWith("\n10: [01/05/15 10:00:01:110 UTC] 0000002b HttpProxyConn 3   Finishing request to target "
                + "target=http://apphost:9080/shop/missing (/cell/appCell/node/appNode/server/server1/transport/WC_defaulthost)\n"), r.out);

        // A plugin log has no banner, so Process and XDVersion stay null. Node, Server and Cell
        // come from webserverName, and NDVersion comes from the "Bld version" line.
        r = run(tmp, ODRTraceFileImpl.class, TraceRun.ihsLog(tmp.resolve("http_plugin.log")).toString());
        assertTrue(r.out.startsWith("Process: null\nNode: webNode\nServer: ihs1\nCell: webCell\nNDVersion: 8.5.5.0\n"
                + "XDVersion: null\nStarting timestamp: Mon Jan 05 10:00:00 UTC 2015\n"
                + "6: [05/Jan/2015:10:00:01.00010] 00001234 b7654322 - ODR:DEBUG: odrHttpContextObtain: enter ctx=0x7f01\n"), r.out);
        assertTrue(r.out.endsWith("\n17: [05/Jan/2015:10:00:02.50200] 00001234 b7654323 - ODR:DEBUG: odrHttpContextRelease: enter ctx=0x7f02\n"));
    }

    /** The five fraction digits of an IHS banner are tens of microseconds, not milliseconds. */
    @Test
    void ihsStartTimeLeavesOutTheMicroseconds() throws Exception {
        // The banner fraction ".90000" is 0.9 seconds. Read as 90000 milliseconds, it would push
        // the start to 10:31:30 instead of the asserted 10:30:00.
        Path log = TraceRun.write(tmp.resolve("trace_b.log"), "[05/Jan/2015:10:30:00.90000] 00001234 b7654321 - PLUGIN: Plugins loaded.",
                "[05/Jan/2015:10:30:01.00010] 00001234 b7654322 - ODR:DEBUG: odrHttpContextObtain: enter ctx=0x7f01");
        TraceRun r = run(tmp, ODRTraceFileImpl.class, log.toString());
        assertTrue(r.out.contains("Starting timestamp: Mon Jan 05 10:30:00 UTC 2015\n"), r.out);
    }

    @Test
    void dpHeaderLeavesTheFirstEntryToRead() throws Exception {
        TraceRun r = run(tmp, ODRTraceFileImpl.class, TraceRun.dpLog(tmp.resolve("odrlib.log")).toString());
        assertTrue(r.out.contains("Starting timestamp: Mon Jan 05 10:00:01 UTC 2015\n"
                + "2: Mon Jan 05 2015 10:00:01 [odr][debug] (tid 42): ODRLIB: ctx=0x0000d001 REQUEST_ARRIVED\n"), r.out);
        assertTrue(r.out.endsWith("\n8: Mon Jan 05 2015 10:00:03 [odr][debug] (tid 42): ODRLIB: ctx=0x0000d001 state=RESPONSE_SENT\n"));
    }

    /** A plugin log cut in its header, and DP router logs with a blank line or only leading lines, are read. */
    @Test
    void readsHeadersCutShortOrWithBlankLines() throws Exception {
        // The header stops after the version line, so there is no webserverName and Node, Server
        // and Cell print null; NDVersion is still read.
        Path log = TraceRun.write(tmp.resolve("cut.log"), "[05/Jan/2015:10:30:00.90000] 00001234 b7654321 - PLUGIN: Plugins loaded.",
                "[05/Jan/2015:10:30:00.90001] 00001234 b7654321 - PLUGIN: --------------------System Information-----------------------",
                "[05/Jan/2015:10:30:00.90002] 00001234 b7654321 - PLUGIN: Bld version: 8.5.5.0");
        TraceRun r = run(tmp, ODRTraceFileImpl.class, log.toString());
        assertTrue(r.out.startsWith("Process: null\nNode: null\nServer: null\nCell: null\nNDVersion: 8.5.5.0\n"), r.out + r.err);

        String p = " [odr][debug] (tid 42): ODRLIB: ctx=0x0000d001 REQUEST_ARRIVED";
        r = run(tmp, ODRTraceFileImpl.class, TraceRun.write(tmp.resolve("dp.log"), " [ODRLIB] router log", "", "Mon Jan 05 2015 10:00:01" + p).toString());
        assertTrue(r.out.endsWith("Starting timestamp: null\n2: \n3: Mon Jan 05 2015 10:00:01" + p + "\n"), r.out + r.err);
        // The same path is rewritten, since write truncates. With no timestamped line at all, the
        // header ends with a null start time and no entries follow.
        r = run(tmp, ODRTraceFileImpl.class, TraceRun.write(tmp.resolve("dp.log"), " [ODRLIB] router log", " [ODRLIB] started").toString());
        assertTrue(r.out.endsWith("Starting timestamp: null\n"), r.out + r.err);
    }

    @Test
    void fileWithoutFormatIsReportedOnce() throws Exception {
        // Without a known timestamp format, nothing goes to stdout and the reason goes to stderr.
        TraceRun r = run(tmp, ODRTraceFileImpl.class, TraceRun.write(tmp.resolve("x.log"), "[not a time] hello").toString());
        assertEquals("", r.out);
        assertTrue(r.err.contains("Could not discern timestamp in file"), r.err);

        r = run(tmp, ODRTraceFileImpl.class, TraceRun.write(tmp.resolve("empty.log")).toString());
        assertEquals("", r.out);
        assertTrue(r.err.contains("No usable content found in file"), r.err);
    }
}
