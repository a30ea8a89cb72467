/*
 * Runs ODRTraceDir as a separate process over directories built by TraceRun and checks the merged
 * listing it prints. Each entry is printed with its timestamp, thread, line number and file name,
 * then "||" and the line as it stands in the file. Continuation lines without a timestamp are
 * printed unchanged under their entry. The asserts show that files are taken in the order of their
 * first timestamp, while lines within a file keep their file order.
 */
package com.ibm.ws.logmgr.analysis.trace.odr;

import static com.ibm.ws.logmgr.analysis.trace.TraceRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.ws.logmgr.analysis.trace.TraceRun;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ODRTraceDirTest {

    @TempDir
    Path tmp;

    /**
     * trace.log sorts before trace_15... by name but starts later; the empty file is skipped.
     */
    @Test
    void printsEntriesOfRolledJavaFilesInTimeOrder() throws Exception {
        Path dir = TraceRun.javaTrace(tmp);
        TraceRun.write(dir.resolve("trace_empty.log"));
        // The directory is passed as an absolute path, so file names in the output are absolute as
        // well.
        TraceRun r = run(tmp, ODRTraceDir.class, dir.toString());
        assertEquals(0, r.rc, r.err);
        assertTrue(r.err.contains("No usable content found in file " + dir.resolve("trace_empty.log") + ". Skipping"), r.err);
        String[] lines = r.out.split("\n");
        // 26 = 8 entries of the older file + 17 entries and 1 continuation line of trace.log; the
        // empty files and the back-end directory add nothing.
        assertEquals(26, lines.length, r.out);
        String first = dir.resolve("trace_15.01.05_10.00.00.log").toString();
        String second = dir.resolve("trace.log").toString();
        assertEquals(" [01/05/15 10:00:00:000 UTC] thread='00000001' Lineno=3 file='" + first + "'||"
                + "[01/05/15 10:00:00:000 UTC] 00000001 ManagerAdmin  I   TRAS0017I: The startup trace state is *=info.", lines[0]);
        assertEquals(" [01/05/15 10:00:01:200 UTC] thread='0000002a' Lineno=2 file='" + second + "'||"
                + "[01/05/15 10:00:01:200 UTC] 0000002a HttpProxyConn >  responseArrived Entry", lines[8]);
        assertTrue(lines[10].endsWith("||[01/05/15 10:00:01:205 UTC] 0000002a HttpProxyServ 3   Processing complete"), lines[10]);
        assertEquals("                                 bytes sent=2048", lines[11]);
        assertTrue(lines[12].startsWith(" [01/05/15 10:00:01:206 UTC] thread='0000002a' Lineno=6 "), lines[12]);
        assertTrue(lines[25].startsWith(" [01/05/15 10:00:04:600 UTC] thread='0000002d' Lineno=19 "), lines[25]);
    }

    @Test
    void printsEntriesOfIhsLog() throws Exception {
        TraceRun.ihsLog(tmp.resolve("ihs1/trace.log"));
        // "ihs1" is relative and is resolved against tmp, the child's working directory; it also
        // stays relative in the printed file name.
        TraceRun r = run(tmp, ODRTraceDir.class, "ihs1");
        String[] lines = r.out.split("\n");
        assertEquals(12, lines.length, r.out);
        // The printed timestamp spells out the month and has six fraction digits: ".00010" becomes
        // ".000100", that is 100 microseconds.
        assertTrue(lines[0].startsWith(" [05/January/2015:10:00:01.000100] thread='00001234 b7654322' Lineno=6 file='ihs1"
                + java.io.File.separator + "trace.log'||[05/Jan/2015:10:00:01.00010] 00001234 b7654322 - ODR:DEBUG: odrHttpContextObtain"), lines[0]);
        assertTrue(lines[11].endsWith("||[05/Jan/2015:10:00:02.50200] 00001234 b7654323 - ODR:DEBUG: odrHttpContextRelease: enter ctx=0x7f02"));
    }
}
