package com.ibm.websphere.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.websphere.management.exception.AdminException;
import com.ibm.websphere.management.repository.ConfigRepository;
import com.ibm.websphere.management.repository.Document;
import com.ibm.websphere.management.repository.DocumentContentSource;
import com.ibm.websphere.management.repository.DocumentDigest;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigRepositoryConnectorTest {

    @TempDir
    Path dir;

    @AfterEach
    void clearProperties() {
        System.clearProperty("dmgr.repository.root");
    }

    @Test
    void dmgrRefusesDocumentWhoseDigestNoLongerMatches() throws Exception {
        String uri = "cells/cell1/nodes/node1/serverindex.xml";
        Path nodes = dir.resolve("tgt/config/cells/cell1/nodes");
        Files.createDirectories(nodes.resolve("dmgrNode"));
        Files.writeString(nodes.resolve("dmgrNode/serverindex.xml"), "<serverEntries serverType=\"DEPLOYMENT_MANAGER\">\n"
                + "<specialEndpoints endPointName=\"SOAP_CONNECTOR_ADDRESS\">\n<endPoint host=\"d\" port=\"8879\"/>\n");
        Files.createDirectories(nodes.resolve("node1"));
        Files.writeString(nodes.resolve("node1/serverindex.xml"), "<local/>");
        Path dmgrCopy = dir.resolve("dmgr/" + uri);
        Files.createDirectories(dmgrCopy.getParent());
        Files.writeString(dmgrCopy, "<dmgr/>");
        System.setProperty("dmgr.repository.root", dir.resolve("dmgr").toString());
        Properties properties = new Properties();
        properties.put("cellpath", nodes.getParent().toString());
        properties.put("gsenabled", "false");
        properties.put("was.repository.root", dir.resolve("tgt/config").toString());
        ConfigRepositoryConnector connector = new ConfigRepositoryConnector(properties);
        connector.initializeConfigRepository();
        ConfigRepository dmgr = connector.getDMConfigRepositoryHandle();

        assertEquals("8879", connector.getDmgrPort());
        DocumentDigest digest = dmgr.getDigest(uri);
        Files.writeString(dmgrCopy, "<changed/>");
        DocumentContentSource[] documents = { new DocumentContentSource(new Document(uri, digest),
                connector.getLocalConfigRepositoryHandle().extract(uri).getSource()) };
        assertThrows(AdminException.class, () -> dmgr.modify(documents));
        assertEquals("<changed/>", Files.readString(dmgrCopy));
    }
}
