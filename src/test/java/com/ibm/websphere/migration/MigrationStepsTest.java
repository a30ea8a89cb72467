/*
 * Runs migration steps against a temporary directory that holds a source profile and a target
 * profile. Each test first sets XD_MIGRATION_ system properties through props or dmgr. It then
 * builds source files, loads a step by class name, calls its IJC execute method, and checks the
 * files the step wrote or left alone. The props list is shared state: it records every property
 * name so that clearProperties can remove each one after the test. Where a step calls wsadmin, the
 * stub that the wsadmin helper writes records each call's arguments for the test to read back.
 */
package com.ibm.websphere.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.ws.install.configmanager.ijc.IJC;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs each step the way the host does: properties first, then the step is created by name and
 * executed; the files it wrote are then read.
 */
class MigrationStepsTest {

    /**
     * Each test gets a fresh directory, and the src, "tgt profile" and "was home" paths all sit
     * under it.
     */
    @TempDir
    Path tmp;

    /**
     * System properties belong to the whole JVM, so every name set here is kept and cleared after
     * each test; without this list, one test's settings would leak into the next.
     */
    private final List<String> set = new ArrayList<String>();

    @AfterEach
    void clearProperties() {
        // Only recorded names are cleared, and a name recorded twice is just cleared twice.
        for (String name : set) {
            System.clearProperty(name);
        }
    }

    /**
     * The arguments alternate name and value, and each name gets the XD_MIGRATION_ prefix, so
     * props("TRUE", "true") sets XD_MIGRATION_TRUE to true; an odd count fails on pairs[i + 1].
     */
    private void props(String... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            System.setProperty("XD_MIGRATION_" + pairs[i], pairs[i + 1]);
            set.add("XD_MIGRATION_" + pairs[i]);
        }
    }

    /** The host's settings for a dmgr profile of cell c1; versions as given. Paths hold spaces. */
    private void dmgr(String xdVersion, String sourceWas, String targetWas) {
        // SOURCE_XD_VERSION and SOURCE_WXDOP_VERSION are given the same value "ND" that
        // NOT_DEFINED holds, so SOURCE_WXD_VERSION is the only one carrying a real version.
        props("TRUE", "true", "FALSE", "false", "NOT_DEFINED", "ND", "IS_DMGR_PROFILE", "true",
                "SOURCE_XD_VERSION", "ND", "SOURCE_WXD_VERSION", xdVersion, "SOURCE_WXDOP_VERSION", "ND",
                "SOURCE_WAS_VERSION", sourceWas, "TARGET_WAS_VERSION", targetWas,
                "SOURCE_PROFILE_PATH", src().toString(), "TARGET_PROFILE_PATH", tgt().toString(),
                "TARGET_CELL_NAME", "c1", "TARGET_NODE_NAME", "dmgrNode", "TARGET_WAS_HOME", tmp.resolve("was home").toString());
    }

    /**
     * The step is loaded from the com.ibm.websphere.migration package through its no-argument
     * constructor; a missing class or one that is not an IJC throws and fails the test instead of
     * returning false.
     */
    private static boolean run(String step) throws Exception {
        IJC ijc = (IJC) Class.forName("com.ibm.websphere.migration." + step).getDeclaredConstructor().newInstance();
        return ijc.execute();
    }

    private Path src() {
        return tmp.resolve("src");
    }

    private Path tgt() {
        return tmp.resolve("tgt profile");
    }

    /**
     * The cell name c1 must match the TARGET_CELL_NAME that dmgr sets.
     */
    private static Path cell(Path profile) {
        return profile.resolve("config/cells/c1");
    }

    /**
     * Parent directories are created first, and the written path is returned so callers can chain
     * getParent or setExecutable.
     */
    static Path write(Path file, String text) throws Exception {
        Files.createDirectories(file.getParent());
        return Files.writeString(file, text);
    }

    static String read(Path file) throws Exception {
        return Files.readString(file);
    }

    /** A target bin/wsadmin.sh that appends its arguments to bin/wsadmin.args, then runs rest. */
    private Path wsadmin(String rest) throws Exception {
        // The echo runs before rest, so a call is recorded even when rest then exits non-zero;
        // each call adds one line to wsadmin.args next to the script.
        Path script = write(tgt().resolve("bin/wsadmin.sh"), "#!/bin/sh\necho \"$@\" >> \"$(dirname \"$0\")/wsadmin.args\"\n" + rest);
        // The script must be executable, because it is started as bin/wsadmin.sh in the target
        // profile.
        script.toFile().setExecutable(true);
        return tgt().resolve("bin/wsadmin.args");
    }

    static String template(String resource) throws Exception {
        // The resource name is resolved against this class's package on the classpath, and a
        // missing resource ends in a NullPointerException.
        return new String(MigrationStepsTest.class.getResourceAsStream(resource).readAllBytes(), "UTF-8");
    }

    @Test
    void fixupWritesSipRulesForEachOdrAndRunsBothScripts() throws Exception {
        dmgr("6.0.2.5", "6.1.0.3", "6.1.0.17");
        write(cell(src()).resolve("nodes/dmgrNode/serverindex.xml"), "<serverindex:ServerIndex/>");
        // Node n1 holds one ONDEMAND_ROUTER and one APPLICATION_SERVER, and only the router should
        // get SIP rules.
        write(cell(src()).resolve("nodes/n1/serverindex.xml"), "<serverindex:ServerIndex xmlns:serverindex=\"s\">"
                + "<serverEntries serverName=\"odr1\" serverType=\"ONDEMAND_ROUTER\"/>"
                + "<serverEntries serverName=\"server1\" serverType=\"APPLICATION_SERVER\"/></serverindex:ServerIndex>");
        write(cell(src()).resolve("coregroups/DefaultCoreGroup/coregroup.xml"), "<coregroup/>");
        // With an empty rest, the stub records its arguments and exits 0.
        Path args = wsadmin("");

        assertTrue(run("FixupXD602ND61ODRs"));
        Path rules = cell(tgt()).resolve("nodes/n1/servers/odr1/rules");
        assertTrue(read(rules.resolve("routing_SIP_serverRequest/rules.xml")).contains("matchAction=\"permit:Error:module=*/*/*/*\""));
        assertTrue(read(rules.resolve("service_SIP_serverRequest/rules.xml")).contains("<rules:Rules xmlns:rules=\"http:///rules.ecore\""));
        assertFalse(Files.exists(cell(tgt()).resolve("nodes/n1/servers/server1")));
        // The dmgr node's serverindex.xml and the core group file must reach the target byte for
        // byte.
        assertEquals("<serverindex:ServerIndex/>", read(cell(tgt()).resolve("nodes/dmgrNode/serverindex.xml")));
        assertEquals("<coregroup/>", read(cell(tgt()).resolve("coregroups/DefaultCoreGroup/coregroup.xml")));
        String actions = tmp.resolve("was home/profileTemplates/xd_augment/actions/").toString();
        // Both calls are expected in this order, each on one line; the actions path comes from
        // TARGET_WAS_HOME and keeps its space.
        assertEquals(List.of("-conntype none -lang jython -f " + actions + "/addAgentTransport.py",
                "-conntype none -lang jython -f " + actions + "/addOverlayTransport.py"), Files.readAllLines(args));
    }

    @Test
    void fixupFailsWhenEitherScriptExitsNonZero() throws Exception {
        dmgr("6.0.2.5", "6.1.0.3", "6.1.0.17");
        write(cell(src()).resolve("nodes/dmgrNode/serverindex.xml"), "<serverindex:ServerIndex/>");
        write(cell(src()).resolve("coregroups/DefaultCoreGroup/coregroup.xml"), "<coregroup/>");
        // a failed agent script stops the step before the overlay script
        List<String> scripts = List.of("addAgentTransport", "addOverlayTransport");
        for (String script : scripts) {
            // The case pattern matches when the joined arguments name this script, which then
            // exits 3 after its call has been recorded.
            Path args = wsadmin("case \"$*\" in *" + script + "*) exit 3;; esac\n");
            // The args file is removed so that each pass counts only its own calls.
            Files.deleteIfExists(args);
            assertFalse(run("FixupXD602ND61ODRs"), script);
            // When the agent script fails, one line is expected, because the overlay script never
            // runs; when the overlay script fails, two lines are expected.
            assertEquals(scripts.indexOf(script) + 1, Files.readAllLines(args).size(), script);
        }
    }

    @Test
    void arfmFileIsCreatedWhenAbsentAndKeptWhenPresent() throws Exception {
        dmgr("6.1.0.3", "6.1.0.17", "7.0.0.1");
        Path arfm = cell(tgt()).resolve("autonomicrequestflowmanager.xml");
        // Only the cell directory exists, so the first run finds no ARFM file.
        Files.createDirectories(arfm.getParent());
        assertTrue(run("MigrateARFM"));
        assertTrue(read(arfm).contains("<autonomicrequestflowmanager:AutonomicRequestFlowManager"));
        assertTrue(read(arfm).contains("xmi:id=\"AutonomicRequestFlowManager_1172269422515\""));

        // On the second run the file exists with maxQueueLength="7", and that content must survive
        // unchanged.
        write(arfm, "<autonomicrequestflowmanager:AutonomicRequestFlowManager maxQueueLength=\"7\"><rejectionPolicy/></autonomicrequestflowmanager:AutonomicRequestFlowManager>");
        assertTrue(run("MigrateARFM"));
        assertTrue(read(arfm).contains("maxQueueLength=\"7\"><rejectionPolicy/>"));
    }

    @Test
    void deployedMiddlewareAppsAreCopiedExceptUnderNodeAgents() throws Exception {
        dmgr("6.1.0.3", "6.1.0.17", "7.0.0.1");
        write(cell(src()).resolve("nodes/n1/servers/php1/deployedmiddlewareapps/shop/v1/app.zip"), "zip");
        // A nodeagent server also has deployed middleware apps, and these must not be copied.
        write(cell(src()).resolve("nodes/n1/servers/nodeagent/deployedmiddlewareapps/na/f"), "x");
        assertTrue(run("MigrateDeployedMiddlewareApps"));
        assertEquals("zip", read(cell(tgt()).resolve("nodes/n1/servers/php1/deployedmiddlewareapps/shop/v1/app.zip")));
        assertFalse(Files.exists(cell(tgt()).resolve("nodes/n1/servers/nodeagent")));
    }

    @Test
    void dynamicClusterTemplateIsRewrittenFrom61To70() throws Exception {
        dmgr("6.1.0.3", "6.1.0.17", "7.0.0.1");
        Path dc = cell(src()).resolve("dynamicclusters/dc1");
        write(dc.resolve("dynamiccluster.xml"), "<dynamiccluster:DynamicCluster name=\"dc1\" serverType=\"APPLICATION_SERVER\"/>");
        // The source template comes from server61.xml, and the final assertion checks that the
        // source file is still equal to it.
        write(dc.resolve("servers/dc1/server.xml"), template("server61.xml"));

        assertTrue(run("MigrateDynamicClusters"));
        String server = read(cell(tgt()).resolve("dynamicclusters/dc1/servers/dc1/server.xml"));
        // The whole server text is the failure message, so a mismatch shows what was written.
        assertTrue(server.contains("localAdminProtocol=\"IPCConnector_1227114591781\" preferredConnector=\"SOAPConnector_1\""), server);
        assertTrue(server.contains("xmi:id=\"IPCConnector_1227114591781\""));
        assertTrue(server.contains("transportChannels=\"TCPInboundChannel_4 SSLInboundChannel_2 HTTPInboundChannel_4 "
                + "HTTPQueueInboundChannel_1227114591782 WebContainerInboundChannel_1227114591786\""));
        assertTrue(server.contains("<systemProperties name=\"com.ibm.security.krb5.Krb5Debug\""));
        assertEquals(template("server61.xml"), read(dc.resolve("servers/dc1/server.xml")));
    }

    @Test
    void dynamicClusters602MoveOutOfNodeGroupsAndGetA70Template() throws Exception {
        dmgr("6.0.2.5", "6.0.2.19", "7.0.0.1");
        Path groups = cell(src()).resolve("nodegroups/DefaultNodeGroup/dynamicclusters");
        // Both clusters sit under DefaultNodeGroup; dcd gets a distributed template and dcz gets a
        // z/OS one.
        for (String name : new String[] {"dcd", "dcz"}) {
            write(groups.resolve(name + "/dynamiccluster.xml"), "<dynamiccluster:DynamicCluster name=\"" + name + "\" isolationGroup=\"g\"/>");
        }
        write(groups.resolve("dcd/servers/dcd/server.xml"), template("server602.xml"));
        write(groups.resolve("dcz/servers/dcz/server.xml"), template("server602zos.xml"));

        assertTrue(run("MigrateDynamicClusters602"));
        Path dcs = cell(tgt()).resolve("dynamicclusters");
        // The cluster moves to the cell-level dynamicclusters directory, its isolationGroup is
        // emptied and its membershipPolicy names the node group it came from.
        assertTrue(read(dcs.resolve("dcd/dynamiccluster.xml")).contains("isolationGroup=\"\" membershipPolicy=\"node_nodegroup = 'DefaultNodeGroup'\" name=\"dcd\" serverType=\"APPLICATION_SERVER\""));
        String dcd = read(dcs.resolve("dcd/servers/dcd/server.xml"));
        assertTrue(dcd.contains("threadPool=\"ThreadPool_1\""));
        assertTrue(dcd.contains("name=\"com.ibm.ws.activity.remote.cos.ActivityServiceServerInterceptor\""));
        assertFalse(dcd.contains("\"com.ibm.ws.activity.ActivityServiceServerInterceptor\""));
        String dcz = read(dcs.resolve("dcz/servers/dcz/server.xml"));
        assertTrue(dcz.contains("name=\"TCP_1\" threadPool=\"ThreadPool_2\""));
        assertTrue(dcz.contains("name=\"HttpQueueInboundDefault\" transportChannels=\"TCPInboundChannel_1165871864969 HTTPInboundChannel_1165871864969 "));
        assertFalse(dcz.contains("systemProperties"));
        // Every xmi:id must be unique within each rewritten server.xml, because HashSet.add
        // returns false for a repeated id.
        for (String server : new String[] {dcd, dcz}) {
            Set<String> ids = new HashSet<String>();
            Matcher m = Pattern.compile("xmi:id=\"([^\"]+)\"").matcher(server);
            while (m.find()) {
                assertTrue(ids.add(m.group(1)), "duplicate xmi:id " + m.group(1));
            }
        }
    }

    @Test
    void editionedApplicationsRunInstallScriptAndMoveMetadata() throws Exception {
        // Only the target path and cell are set here, with no dmgr profile settings.
        props("TARGET_PROFILE_PATH", tgt().toString(), "TARGET_CELL_NAME", "c1");
        // The install script is empty; its parent directory is what the props file points to.
        Path scripts = write(tmp.resolve("scripts/install_all_apps.jy"), "").getParent();
        write(scripts.resolve("migration.props"), "");
        Path meta = write(tmp.resolve("meta/shop_ibm-edition-metadata.props"), "edition=2.0\n");
        // The props file names the script and metadata directories, and the final assertion
        // expects the step to delete it.
        Path props = write(tgt().resolve("properties/wve.migrate.appedition.props"),
                "installscripts.location=" + scripts + "\neditionmetadata.location=" + meta.getParent() + "\n");
        // shop.ear exists in the target, so shop_ibm-edition-metadata.props has an application to
        // move into.
        Files.createDirectories(cell(tgt()).resolve("applications/shop.ear"));
        Files.createDirectories(tgt().resolve("logs"));
        // much on standard error, more than a pipe holds
        Path args = wsadmin("i=0; while [ $i -lt 5000 ]; do echo \"warning $i: long error output\" >&2; i=$((i+1)); done\n");

        // The step must finish within 60 seconds while the stub writes 5000 lines to standard
        // error, more than a pipe buffer holds, so the run hangs unless that stream is read.
        assertTrue(assertTimeoutPreemptively(Duration.ofSeconds(60), () -> run("MigrateEditionedApplications")));
        // Here the connection type is NONE in capitals, and the script and props paths are joined
        // with File.separator.
        assertEquals(List.of("-conntype NONE -lang jython -f " + scripts + File.separator + "install_all_apps.jy -p "
                + scripts + File.separator + "migration.props"), Files.readAllLines(args));
        assertEquals("edition=2.0\n", read(cell(tgt()).resolve("applications/shop.ear/ibm-edition-metadata.props")));
        // The metadata file is moved, not copied, so the source file is gone.
        assertFalse(Files.exists(meta));
        assertFalse(Files.exists(props));
    }

    @Test
    void healthClassesFrom602GetStepNumbers() throws Exception {
        // These settings migrate from XD 6.0.2.5.
        dmgr("6.0.2.5", "6.0.2.19", "7.0.0.1");
        Path hcs = cell(src()).resolve("healthclasses");
        write(hcs.resolve("many/healthclass.xml"), "<healthclass:HealthClass><healthActions actionType=\"HEAPDUMP\"/>"
                + "<healthActions actionType=\"RESTART\"/><healthActions actionType=\"threaddump\"/></healthclass:HealthClass>");
        write(hcs.resolve("one/healthclass.xml"), "<healthclass:HealthClass><healthActions actionType=\"RESTART\"/></healthclass:HealthClass>");

        assertTrue(run("MigrateHealthClasses"));
        Path out = cell(tgt()).resolve("healthclasses");
        // HEAPDUMP is expected to get stepNum 1 and the following RESTART 2, while the lowercase
        // threaddump gets stepNum 1.
        assertTrue(read(out.resolve("many/healthclass.xml")).contains("<healthActions actionType=\"HEAPDUMP\" stepNum=\"1\"/>"
                + "<healthActions actionType=\"RESTART\" stepNum=\"2\"/><healthActions actionType=\"threaddump\" stepNum=\"1\"/>"));
        assertTrue(read(out.resolve("one/healthclass.xml")).contains("<healthActions actionType=\"RESTART\" stepNum=\"1\"/>"));
    }

    @Test
    void healthClassesFromLaterVersionsAreCopiedUnchanged() throws Exception {
        dmgr("6.1.0.3", "6.1.0.17", "7.0.0.1");
        String text = "<healthclass:HealthClass><healthActions actionType=\"RESTART\"/></healthclass:HealthClass>";
        write(cell(src()).resolve("healthclasses/one/healthclass.xml"), text);
        assertTrue(run("MigrateHealthClasses"));
        assertEquals(text, read(cell(tgt()).resolve("healthclasses/one/healthclass.xml")));
    }

    @Test
    void imStepSucceeds() throws Exception {
        dmgr("6.1.0.3", "6.1.0.17", "7.0.0.1");
        assertTrue(run("MigrateIM"));
        // The step succeeds and writes nothing, not even the target profile directory.
        assertFalse(Files.exists(tgt()));
    }

    @Test
    void workClassesAreCopiedForApplicationsDeployedInTheTarget() throws Exception {
        dmgr("6.1.0.3", "6.1.0.17", "7.0.0.1");
        Path apps = cell(src()).resolve("applications");
        // a.ear has a service work class under one of its editions as well as a routing work class
        // at the application level.
        write(apps.resolve("a.ear/deployments/a-ed2/workclasses/wc/workclass.xml"), "service");
        write(apps.resolve("a.ear/workclasses/wc/workclass.xml"), "routing");
        write(apps.resolve("b.ear/workclasses/wc/workclass.xml"), "b");
        // Only a.ear exists in the target, so b.ear's work class is not copied.
        Files.createDirectories(cell(tgt()).resolve("applications/a.ear/deployments"));

        assertTrue(run("MigrateWorkClasses"));
        Path out = cell(tgt()).resolve("applications");
        assertEquals("service", read(out.resolve("a.ear/deployments/a-ed2/workclasses/wc/workclass.xml")));
        assertEquals("routing", read(out.resolve("a.ear/workclasses/wc/workclass.xml")));
        assertFalse(Files.exists(out.resolve("b.ear")));
    }
}
