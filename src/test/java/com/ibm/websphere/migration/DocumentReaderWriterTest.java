/*
 * Checks that descriptor migration carries a dynamic cluster's session affinity policy into the
 * target middleware descriptor for the cluster's server type. The source cell, target profile and
 * expected file are all built under a temporary directory, and the target location comes from
 * system properties.
 */
package com.ibm.websphere.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DocumentReaderWriterTest {

    @TempDir
    Path dir;

    /**
     * System properties are JVM-wide, so they are cleared after each test to keep them from
     * steering other tests.
     */
    @AfterEach
    void clearProperties() {
        System.clearProperty("XD_MIGRATION_TARGET_PROFILE_PATH");
        System.clearProperty("XD_MIGRATION_TARGET_CELL_NAME");
    }

    @Test
    void descriptorTakesSessionAffinityValuesOfDynamicCluster() throws Exception {
        Path source = dir.resolve("src/cells/cell1");
        // The cluster's serverindex.xml names the server type JBOSS_SERVER. That type picks which
        // descriptor directory below is rewritten.
        Path cluster = source.resolve("nodegroups/NG1/dynamicclusters/DC1");
        MigrateODRsTest.write(cluster.resolve("serverindex.xml"), "<serverEntries serverName=\"jb\" serverType=\"JBOSS_SERVER\"/>\n");
        // The policy value is split on "!@#". The test expects the first field to become
        // learnCloneIds and the second cookieNames. The ":" field does not replace
        // altCloneIdSeparator.
        MigrateODRsTest.write(cluster.resolve("dynamiccluster.xml"), "<dc>\n  <properties name=\"HttpSessionAffinityPolicyDescriptor\""
                + " value=\"true!@#MYCOOKIE!@#jsessionid!@#:\"/>\n</dc>\n");
        // The descriptor lives under the lower-cased server type, in the target cell named by the
        // properties set below.
        Path descriptor = dir.resolve("tgt/config/cells/cell1/middlewaredescriptors/jboss_server/middlewaredescriptor.xml");
        MigrateODRsTest.write(descriptor, "<md>\n"
                + "  <properties name=\"learnCloneIds\" value=\"false\" required=\"false\"/>\n"
                + "  <properties name=\"cookieNames\" value=\"JSESSIONID\" required=\"false\"/>\n"
                + "  <properties name=\"urlRewriteNames\" value=\"jsessionid\" required=\"false\"/>\n"
                + "  <properties name=\"altCloneIdSeparator\" value=\"+\" required=\"false\"/>\n</md>\n");
        System.setProperty("XD_MIGRATION_TARGET_PROFILE_PATH", dir.resolve("tgt").toString());
        System.setProperty("XD_MIGRATION_TARGET_CELL_NAME", "cell1");

        DocumentReaderWriter.migrateDescriptors(source.toString());

        // Compares the whole text, so only the two changed values may differ. Line breaks,
        // attribute order and the untouched properties must come out as written.
        assertEquals("<md>\n"
                + "  <properties name=\"learnCloneIds\" value=\"true\" required=\"false\"/>\n"
                + "  <properties name=\"cookieNames\" value=\"MYCOOKIE\" required=\"false\"/>\n"
                + "  <properties name=\"urlRewriteNames\" value=\"jsessionid\" required=\"false\"/>\n"
                + "  <properties name=\"altCloneIdSeparator\" value=\"+\" required=\"false\"/>\n</md>\n",
                Files.readString(descriptor));
    }
}
