/*
 * Checks that ConfigDiffUtils.updateXMLDocument applies the attribute and element diffs recorded
 * on a ServerFileDiff to a DOM. Diffs whose element key or parent key do not match any node are
 * left in the diff list. It also checks that DynamicClusterHelper.isZOSServerTemplate needs all
 * three process types, Control, Servant and Adjunct.
 */
package com.ibm.websphere.migration.diff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.websphere.migration.helper.DynamicClusterHelper;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class ConfigDiffUtilsTest {

    /**
     * With a null attribute, no key attribute is set, so the key is just an element name.
     */
    private static ConfigElementKey key(String name, String attribute, String value) {
        ConfigElementKey key = new ConfigElementKey();
        key.setName(name);
        if (attribute != null) {
            ConfigAttribute keyAttribute = new ConfigAttribute();
            keyAttribute.setName(attribute);
            keyAttribute.setValue(value);
            key.setKeyAttribute(keyAttribute);
        }
        return key;
    }

    @Test
    void updateXMLDocumentAppliesAddedRemovedAndModifiedDiffs() throws Exception {
        // The factory is not namespace-aware, so prefixed names such as process:Server and
        // xmi:type are kept as plain names and need no namespace declaration.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream((
                "<process:Server><services xmi:type=\"orb:ObjectRequestBroker\" a=\"old\" gone=\"x\">"
                + "<interceptors name=\"keep\"/><interceptors name=\"drop\"/></services>"
                + "<services xmi:type=\"other\" a=\"old\"/></process:Server>").getBytes("UTF-8")));
        ConfigElementKey server = key("process:Server", null, null);
        // Both services elements share a name, and only the xmi:type value tells the ORB element
        // from the other one.
        ConfigElementKey orb = key("services", "xmi:type", "orb:ObjectRequestBroker");
        ServerDiff diff = new ServerFileDiff();
        // an element diff without a parent key never matches and stays unapplied
        ConfigDiffUtils.addElementToDifferences(diff, key("x", null, null), null, doc.createElement("x"), 0);
        Element kept = doc.createElement("interceptors");
        kept.setAttribute("name", "keep");
        kept.setAttribute("v", "2");
        // The replacement element carries name="keep" and v="2", so the kept interceptor should
        // take on v="2".
        ConfigDiffUtils.addElementToDifferences(diff, key("interceptors", "name", "keep"), orb, kept, ConfigAttributeDiff.OPERATION_MODIFIED);
        Element added = doc.createElement("properties");
        added.setAttribute("name", "p");
        // The literal operation codes are 0 for an addition and 1 for a removal, as the attribute
        // diffs below show with their null old or new values.
        ConfigDiffUtils.addElementToDifferences(diff, key("properties", null, null), orb, added, 0);
        ConfigDiffUtils.addElementToDifferences(diff, key("interceptors", "name", "drop"), orb, doc.createElement("interceptors"), 1);
        // The element key comes first and its parent key second, so this diff targets the ORB
        // services element inside process:Server.
        ConfigDiffUtils.addAttributeToDifferences(diff, orb, server, "a", "old", "new", ConfigAttributeDiff.OPERATION_MODIFIED);
        ConfigDiffUtils.addAttributeToDifferences(diff, orb, server, "b", null, "added", 0);
        ConfigDiffUtils.addAttributeToDifferences(diff, orb, server, "gone", "x", null, 1);
        // a diff whose parent key does not match stays unapplied too
        ConfigDiffUtils.addAttributeToDifferences(diff, orb, orb, "c", null, "no", 0);

        // The expected result is a changed, b added, gone and the drop interceptor removed,
        // properties added, and the second services element left as it was.
        ConfigDiffUtils.updateXMLDocument(doc, diff);
        Element services = (Element) doc.getDocumentElement().getFirstChild();
        assertEquals("new", services.getAttribute("a"));
        assertEquals("added", services.getAttribute("b"));
        assertFalse(services.hasAttribute("gone"));
        assertFalse(services.hasAttribute("c"));
        assertEquals("keep", ((Element) services.getChildNodes().item(0)).getAttribute("name"));
        assertEquals("2", ((Element) services.getChildNodes().item(0)).getAttribute("v"));
        assertEquals("properties", services.getChildNodes().item(1).getNodeName());
        assertEquals(2, services.getChildNodes().getLength());
        assertEquals("old", ((Element) services.getNextSibling()).getAttribute("a"));
        // The two diffs that remain are the element x with no parent key and attribute c, whose
        // parent key did not match.
        assertEquals(2, diff.getConfigDiffList().size());
    }

    @Test
    void zosTemplateNeedsControlServantAndAdjunctProcesses(@TempDir Path tmp) throws Exception {
        Path file = tmp.resolve("server.xml");
        // A file that does not exist yields false, not an exception.
        assertFalse(DynamicClusterHelper.isZOSServerTemplate(file.toString()));
        Files.writeString(file, "<process:Server><processDefinitions processType=\"Control\"/>"
                + "<processDefinitions processType=\"Servant\"/></process:Server>");
        // Control and Servant alone are not enough; the next write adds Adjunct, and then the
        // check returns true.
        assertFalse(DynamicClusterHelper.isZOSServerTemplate(file.toString()));
        Files.writeString(file, "<process:Server><processDefinitions processType=\"Control\"/><processDefinitions "
                + "processType=\"Servant\"/><processDefinitions processType=\"Adjunct\"/></process:Server>");
        assertTrue(DynamicClusterHelper.isZOSServerTemplate(file.toString()));
    }
}
