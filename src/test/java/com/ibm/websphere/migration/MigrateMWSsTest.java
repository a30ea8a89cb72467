/*
 * Runs MigrateMWSs end to end on a temporary source and target profile. It checks that foreign
 * server entries are appended to the target node's serverindex.xml, copied to the deployment
 * manager repository, and that PHP server configs are copied. A second run with credentials must
 * fail for lack of client SOAP settings. A connector without a local repository root must fail
 * while initialising. All inputs reach the code as system properties.
 */
package com.ibm.websphere.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MigrateMWSsTest {

    @TempDir
    Path dir;

    @AfterEach
    void clearProperties() {
        // Removes every migration property and the repository root, whatever the test set, so a
        // later test starts from none.
        System.getProperties().keySet().removeIf(k -> k.toString().startsWith("XD_MIGRATION_")
                || k.equals("dmgr.repository.root"));
    }

    @Test
    void foreignServerEntriesGoIntoTargetServerIndexAndToDmgrOrFailTheJob() throws Exception {
        Path src = dir.resolve("src/config/cells/cell1/nodes/node1");
        // server1 has an ordinary server.xml and an APPLICATION_SERVER entry, which the assertions
        // show is not migrated.
        MigrateODRsTest.write(src.resolve("servers/server1/server.xml"), "<process:Server/>");
        // jb1's server.xml carries the foreign server type, matching the JBOSS_SERVER entry that
        // is expected to move.
        MigrateODRsTest.write(src.resolve("servers/jb1/server.xml"), "<x xmi:type=\"foreignservers:ForeignServer\"/>");
        MigrateODRsTest.write(dir.resolve("src/config/servers/php1/server.xml"), "<php/>");
        // The same text builds the source index and the expected target, so it must be copied
        // exactly, child elements included.
        String jboss = "  <serverEntries serverName=\"jb1\" serverType=\"JBOSS_SERVER\">\n"
                + "    <specialEndpoints endPointName=\"HTTP_ADDRESS\"/>\n  </serverEntries>\n";
        // The source index is only present under the _disabled name, and the run still reads its
        // entries from there.
        MigrateODRsTest.write(src.resolve("serverindex.xml_disabled"), "<serverindex:ServerIndex hostName=\"h\">\n"
                + "  <serverEntries serverName=\"server1\" serverType=\"APPLICATION_SERVER\"/>\n" + jboss
                + "</serverindex:ServerIndex>\n");
        Path tgt = dir.resolve("tgt/config/cells/cell1/nodes");
        String head = "<serverindex:ServerIndex hostName=\"h\">\n  <serverEntries serverName=\"nodeagent\"/>\n";
        MigrateODRsTest.write(tgt.resolve("node1/serverindex.xml"), head + "</serverindex:ServerIndex>\n");
        // Deliberately incomplete XML: it only has to supply the deployment manager's SOAP
        // connector host and port.
        MigrateODRsTest.write(tgt.resolve("dmgrNode/serverindex.xml"), "<serverEntries serverType=\"DEPLOYMENT_MANAGER\">\n"
                + "<specialEndpoints endPointName=\"SOAP_CONNECTOR_ADDRESS\">\n<endPoint host=\"d\" port=\"8879\"/>\n");
        Path dmgrCopy = dir.resolve("dmgr/cells/cell1/nodes/node1/serverindex.xml");
        // Pre-filled with "<old/>" so the later equality check proves the run overwrote it.
        MigrateODRsTest.write(dmgrCopy, "<old/>");
        System.setProperty("dmgr.repository.root", dir.resolve("dmgr").toString());
        // NOT_DEFINED user and password mean no credentials, so this first run does not connect to
        // the deployment manager.
        Map.ofEntries(Map.entry("XD_MIGRATION_TRUE", "true"), Map.entry("XD_MIGRATION_IS_DMGR_PROFILE", "false"),
                Map.entry("XD_MIGRATION_NOT_DEFINED", "NOT_DEFINED"),
                Map.entry("XD_MIGRATION_SOURCE_XD_VERSION", "NOT_DEFINED"),
                Map.entry("XD_MIGRATION_SOURCE_WXD_VERSION", "NOT_DEFINED"),
                Map.entry("XD_MIGRATION_SOURCE_WXDOP_VERSION", "7.0.0.3"),
                Map.entry("XD_MIGRATION_SOURCE_WAS_VERSION", "7.0.0.11"),
                Map.entry("XD_MIGRATION_TARGET_WAS_VERSION", "8.5.5.0"),
                Map.entry("XD_MIGRATION_SOURCE_PROFILE_PATH", dir.resolve("src").toString()),
                Map.entry("XD_MIGRATION_TARGET_PROFILE_PATH", dir.resolve("tgt").toString()),
                Map.entry("XD_MIGRATION_TARGET_CELL_NAME", "cell1"), Map.entry("XD_MIGRATION_TARGET_NODE_NAME", "node1"),
                Map.entry("XD_MIGRATION_USERID", "NOT_DEFINED"), Map.entry("XD_MIGRATION_PASSWORD", "NOT_DEFINED"))
                .forEach(System::setProperty);

        assertTrue(new MigrateMWSs().execute());

        String updated = Files.readString(tgt.resolve("node1/serverindex.xml"));
        // The foreign entry lands after the existing nodeagent entry and before the closing tag.
        assertEquals(head + jboss + "</serverindex:ServerIndex>\n", updated);
        assertEquals(updated, Files.readString(dmgrCopy));
        // PHP servers move from config/servers to config/phpservers with their content unchanged.
        assertEquals("<php/>", Files.readString(dir.resolve("tgt/config/phpservers/php1/server.xml")));

        // with global security on and no soap.client.props the connector cannot be made
        System.setProperty("XD_MIGRATION_USERID", "admin");
        // The password is given in the "{xor}" form, so the run decodes it before use.
        System.setProperty("XD_MIGRATION_PASSWORD", "{xor}PjsyNjEvKA==");
        assertFalse(new MigrateMWSs().execute());

        // a local repository client that cannot be created fails the initialisation, not a later call
        Properties noLocalRoot = new Properties();
        // Only cellpath is set, leaving the connector no local repository root.
        noLocalRoot.put("cellpath", dir.resolve("tgt/config/cells/cell1").toString());
        ConfigRepositoryConnector connector = new ConfigRepositoryConnector(noLocalRoot);
        assertThrows(Exception.class, connector::initializeConfigRepository);
    }
}
