/*
 * Runs MigrateODRs end to end in three settings: a deployment manager profile across releases, a
 * same-release run into a renamed cell, and a custom node run with credentials. Each builds a
 * source cell and a target profile in a temporary directory, sets the migration properties, runs
 * execute and compares the resulting files. The static helpers write, parse and the index
 * templates are shared with the other migration tests.
 */
package com.ibm.websphere.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

class MigrateODRsTest {

    /**
     * Template with one %s for the host name. It always starts with a NODE_AGENT entry so an index
     * never has ODR entries alone.
     */
    static final String INDEX_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<serverindex:ServerIndex xmlns:serverindex=\"http://serverindex\" hostName=\"%s\">\n"
            + "  <serverEntries serverName=\"nodeagent\" serverType=\"NODE_AGENT\"/>\n";
    /**
     * One %s for the server name. Formatting HEAD + ENTRY + TAIL with (host, name) fills them in
     * that order.
     */
    static final String ODR_ENTRY = "  <serverEntries serverName=\"%s\" serverType=\"ONDEMAND_ROUTER\">\n"
            + "    <specialEndpoints endPointName=\"PROXY_HTTP_ADDRESS\"/>\n  </serverEntries>\n";
    static final String INDEX_TAIL = "</serverindex:ServerIndex>\n";

    @TempDir
    Path dir;

    @AfterEach
    void clearProperties() {
        System.getProperties().keySet().removeIf(k -> k.toString().startsWith("XD_MIGRATION_")
                || k.equals("dmgr.repository.root"));
    }

    /**
     * Creates parent directories first, so tests can write deep paths in one call. Package-private
     * so the sibling tests reuse it.
     */
    static void write(Path file, String content) throws Exception {
        Files.createDirectories(file.getParent());
        Files.writeString(file, content);
    }

    /**
     * Only the deployment manager flag, source release, target cell and credentials vary between
     * tests. Every other property is fixed here, with the source cell always cell1.
     */
    private void setProperties(String isDmgr, String sourceWas, String targetCell, String user, String password) {
        Map.ofEntries(Map.entry("XD_MIGRATION_TRUE", "true"), Map.entry("XD_MIGRATION_FALSE", "false"),
                Map.entry("XD_MIGRATION_NOT_DEFINED", "NOT_DEFINED"),
                Map.entry("XD_MIGRATION_SOURCE_XD_VERSION", "7.0.0.0"),
                Map.entry("XD_MIGRATION_SOURCE_WXD_VERSION", "NOT_DEFINED"),
                Map.entry("XD_MIGRATION_SOURCE_WXDOP_VERSION", "NOT_DEFINED"),
                Map.entry("XD_MIGRATION_SOURCE_WAS_VERSION", sourceWas),
                Map.entry("XD_MIGRATION_TARGET_WAS_VERSION", "8.5.5.0"),
                Map.entry("XD_MIGRATION_SOURCE_PROFILE_PATH", dir.resolve("src").toString()),
                Map.entry("XD_MIGRATION_TARGET_PROFILE_PATH", dir.resolve("tgt").toString()),
                Map.entry("XD_MIGRATION_TARGET_WAS_HOME", dir.resolve("was").toString()),
                Map.entry("XD_MIGRATION_SOURCE_CELL_NAME", "cell1"),
                Map.entry("XD_MIGRATION_TARGET_CELL_NAME", targetCell),
                Map.entry("XD_MIGRATION_TARGET_NODE_NAME", "dmgrNode"),
                Map.entry("XD_MIGRATION_IS_DMGR_PROFILE", isDmgr),
                Map.entry("XD_MIGRATION_USERID", user), Map.entry("XD_MIGRATION_PASSWORD", password))
                .forEach(System::setProperty);
    }

    /**
     * Source cell root; the target layout mirrors it under tgt.
     */
    private Path src() {
        return dir.resolve("src/config/cells/cell1");
    }

    @Test
    void dmgrRunCopiesRulesOrWritesDefaultRulesAndCuWorkClasses() throws Exception {
        // node1's router brings custom rules, which must be copied verbatim rather than replaced.
        write(src().resolve("nodes/node1/serverindex.xml"), String.format(INDEX_HEAD + ODR_ENTRY + INDEX_TAIL, "h1", "odr1"));
        write(src().resolve("nodes/node1/servers/odr1/rules/r1/rules.xml"), "<custom/>");
        write(src().resolve("nodes/node1/routing/odr1/workclasses/WC1/workclass.xml"), "<wc/>");
        // node2 has an ODR entry but no rules directory, which is the case that triggers the
        // default rules.
        write(src().resolve("nodes/node2/serverindex.xml"), String.format(INDEX_HEAD + ODR_ENTRY + INDEX_TAIL, "h2", "odr2"));
        // An application version with web.war and META-INF directories is enough to get default
        // HTTP work classes at both levels.
        Files.createDirectories(src().resolve("cus/app1/cver/BASE/meta/web.war"));
        Files.createDirectories(src().resolve("cus/app1/cver/BASE/meta/META-INF"));
        setProperties("true", "7.0.0.11", "cell1", "NOT_DEFINED", "NOT_DEFINED");

        assertTrue(new MigrateODRs().execute());

        Path tgt = dir.resolve("tgt/config/cells/cell1");
        assertEquals("<custom/>", Files.readString(tgt.resolve("nodes/node1/servers/odr1/rules/r1/rules.xml")));
        assertTrue(Files.exists(tgt.resolve("nodes/node1/routing/odr1/workclasses/WC1/workclass.xml")));
        for (String rule : new String[] { "routing_HTTP", "routing_SIP", "service_HTTP", "service_SIP" }) {
            // Four default rule files, one per protocol and type, each with a namespace-qualified
            // Rules root.
            Element root = parse(tgt.resolve("nodes/node2/servers/odr2/rules/" + rule + "_serverRequest/rules.xml"));
            assertEquals("http:///rules.ecore", root.getNamespaceURI());
            assertEquals("Rules", root.getLocalName());
        }
        Element wc = parse(tgt.resolve("cus/app1/workclasses/Default_HTTP_WC/workclass.xml"));
        // The application-level work class permits the application by name and lists one module.
        // The version-level one maps to Default_TC.
        assertEquals("permit:app1", wc.getAttribute("matchAction"));
        assertEquals(1, wc.getElementsByTagName("workClassModules").getLength());
        assertEquals("Default_TC", parse(tgt.resolve("cus/app1/cver/BASE/workclasses/Default_HTTP_WC/workclass.xml"))
                .getAttribute("matchAction"));
    }

    @Test
    void sameReleaseRunAddsOdrEntriesAndCopiesCoregroupIntoTargetCell() throws Exception {
        write(src().resolve("nodes/node1/serverindex.xml"), String.format(INDEX_HEAD + ODR_ENTRY + INDEX_TAIL, "h1", "odr1"));
        write(src().resolve("nodes/node1/servers/odr1/server.xml"), "<server/>");
        write(src().resolve("coregroups/DefaultCoreGroup/coregroup.xml"), "<coregroup/>");
        Path tgt = dir.resolve("tgt/config/cells/cell2");
        // The target index starts with only the nodeagent entry; the run must append the ODR entry
        // to match the source exactly.
        write(tgt.resolve("nodes/node1/serverindex.xml"), String.format(INDEX_HEAD + INDEX_TAIL, "h1"));
        setProperties("true", "8.5.0.2", "cell2", "NOT_DEFINED", "NOT_DEFINED");

        assertTrue(new MigrateODRs().execute());

        assertEquals(String.format(INDEX_HEAD + ODR_ENTRY + INDEX_TAIL, "h1", "odr1"),
                Files.readString(tgt.resolve("nodes/node1/serverindex.xml")));
        assertEquals("<server/>", Files.readString(tgt.resolve("nodes/node1/servers/odr1/server.xml")));
        // The core group file is copied into the target cell even though the cell name changed.
        assertEquals("<coregroup/>", Files.readString(tgt.resolve("coregroups/DefaultCoreGroup/coregroup.xml")));
    }

    @Test
    void customNodeRunWithCredentialsPushesServerIndexToDmgrAndRunsZosScriptAndFailsWhenItFails() throws Exception {
        // The index host must be this machine's name, so both indexes are built with it.
        String host = InetAddress.getLocalHost().getHostName();
        write(src().resolve("nodes/node1/serverindex.xml_disabled"), String.format(INDEX_HEAD + ODR_ENTRY + INDEX_TAIL, host, "odr1"));
        Files.createDirectories(src().resolve("nodes/node1/routing"));
        write(dir.resolve("src/properties/soap.client.props"), "com.ibm.ssl.alias=A\n");
        // The non-ASCII key store path checks that the value reaches the connection properties
        // unchanged.
        write(dir.resolve("src/properties/ssl.client.props"), "com.ibm.ssl.alias=A\ncom.ibm.ssl.keyStore=/clé/k\n"
                + "com.ibm.ssl.keyStorePassword=p\ncom.ibm.ssl.trustStore=t\ncom.ibm.ssl.trustStorePassword=p\n");
        Path tgt = dir.resolve("tgt/config/cells/cell1");
        write(tgt.resolve("nodes/node1/serverindex.xml"), String.format(INDEX_HEAD + INDEX_TAIL, host));
        // The node's operating system property os390 is what makes the run call the script below.
        write(tgt.resolve("nodes/node1/node-metadata.properties"), "com.ibm.websphere.nodeOperatingSystem=os390\n");
        // Supplies the deployment manager host and port that appear in the script arguments.
        write(tgt.resolve("nodes/dmgrNode/serverindex.xml"), "<serverindex:ServerIndex>\n"
                + "  <serverEntries serverName=\"dmgr\" serverType=\"DEPLOYMENT_MANAGER\">\n"
                + "    <specialEndpoints endPointName=\"SOAP_CONNECTOR_ADDRESS\">\n"
                + "      <endPoint host=\"dmgrhost\" port=\"8879\"/>\n");
        Path dmgrCopy = dir.resolve("dmgr/cells/cell1/nodes/node1/serverindex.xml");
        write(dmgrCopy, "<old/>");
        Path script = dir.resolve("tgt/bin/wsadmin.sh");
        write(script, "#!/bin/sh\necho \"$@\" > " + dir.resolve("args") + "\n");
        new File(script.toString()).setExecutable(true);
        System.setProperty("dmgr.repository.root", dir.resolve("dmgr").toString());
        setProperties("false", "7.0.0.11", "cell1", "admin", "{xor}PjsyNjEvKA==");

        assertTrue(new MigrateODRs().execute());

        String pushed = Files.readString(tgt.resolve("nodes/node1/serverindex.xml"));
        assertEquals(String.format(INDEX_HEAD + ODR_ENTRY + INDEX_TAIL, host, "odr1"), pushed);
        assertEquals(pushed, Files.readString(dmgrCopy));
        // The connector keeps its connection properties in a static field, so they can be read
        // back after the run.
        assertEquals("/clé/k", ConfigRepositoryConnector._DMConnectionProps.getProperty("javax.net.ssl.keyStore"));
        assertEquals("false", ConfigRepositoryConnector._DMConnectionProps.getProperty("autoAcceptSignerForThisConnectionOnly"));
        // Only the start of the argument line is fixed; the script must be called with the SOAP
        // connection, credentials and jython language first.
        assertTrue(Files.readString(dir.resolve("args")).startsWith(
                "-conntype SOAP -host dmgrhost -port 8879 -username admin -password adminpw -lang jython"));

        // Same setup, but the script now exits with status 1, which must make execute return
        // false.
        write(script, "#!/bin/sh\nexit 1\n");
        assertFalse(new MigrateODRs().execute());
    }

    static Element parse(Path file) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for getNamespaceURI and getLocalName to return values in
        // the assertions.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(file.toFile()).getDocumentElement();
    }
}
