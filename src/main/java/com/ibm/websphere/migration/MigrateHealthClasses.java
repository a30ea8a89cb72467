/*
 * Copies every health class directory from the source profile's cell into the same cell of the
 * target profile. This runs only when the XD_MIGRATION_IS_DMGR_PROFILE value differs from
 * XD_MIGRATION_FALSE. All inputs come from system properties read in execute. For each copied
 * directory, if the source version starts with "6.0.2", the copied healthclass.xml is parsed, and
 * countHealthActions counts its healthActions elements over the whole document.
 * updateHealthClassDocument then gives each one a stepNum, and the file is written back. The count
 * must come first because it picks the numbering rule. The first failed copy, read or write ends
 * execute with false.
 */
package com.ibm.websphere.migration;

import com.ibm.websphere.migration.helper.FileHelper;
import com.ibm.ws.install.configmanager.ijc.IJC;
import com.ibm.ws.install.configmanager.launcher.Launcher;
import com.ibm.ws.install.configmanager.logging.LoggerFactory;

import java.io.File;
import java.util.List;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MigrateHealthClasses implements IJC{

    private static final Logger LOGGER = LoggerFactory.reinitAndCreateLogger(Launcher.class);

    /**
     * Sentinel read once per instance from XD_MIGRATION_NOT_DEFINED; a version property equal to
     * it is treated as not given.
     */
    private String undefinedVar = System.getProperty("XD_MIGRATION_NOT_DEFINED");

    public String getOutput() {
        return null;
    }

    public String getErrorOutput() {
        return null;
    }

    public boolean execute() {
        String isFalse = System.getProperty("XD_MIGRATION_FALSE");
        LOGGER.info("MigrateHealthClasses: isFalse: " + isFalse);

        String isDmgrProfile = System.getProperty("XD_MIGRATION_IS_DMGR_PROFILE");
        LOGGER.info("MigrateHealthClasses: isDmgrProfile: " + isDmgrProfile);
        // Only a profile whose flag differs from the XD_MIGRATION_FALSE value is migrated; if both
        // hold the same string, execute returns true at once and copies nothing.
        if (isDmgrProfile.equals(isFalse)) {
            LOGGER.info("MigrateHealthClasses: This is not a Dmgr profile therefore there is no migration needed here.");
            return true;
        }

        // source profile
        String sourceWASVersion = System.getProperty("XD_MIGRATION_SOURCE_WAS_VERSION");
        LOGGER.info("MigrateHealthClasses: sourceWASVersion: " + sourceWASVersion);
        String sourcePath = System.getProperty("XD_MIGRATION_SOURCE_PROFILE_PATH");
        LOGGER.info("MigrateHealthClasses: sourcePath: " + sourcePath);
        // target profile
        String targetWASVersion = System.getProperty("XD_MIGRATION_TARGET_WAS_VERSION");
        LOGGER.info("MigrateHealthClasses: targetWASVersion: " + targetWASVersion);
        String targetPath = System.getProperty("XD_MIGRATION_TARGET_PROFILE_PATH");
        LOGGER.info("MigrateHealthClasses: targetPath: " + targetPath);

        String cellName = System.getProperty("XD_MIGRATION_TARGET_CELL_NAME");
        LOGGER.info("MigrateHealthClasses: cellName: " + cellName);
        
        // migrate health classes
        String sourceHealthClassesPath = sourcePath + File.separator + "config" + File.separator + "cells" + File.separator + cellName + File.separator + "healthclasses";
        LOGGER.info("MigrateHealthClasses: sourceHealthClassesPath: " + sourceHealthClassesPath);
        // The target cell name is used for both profiles, so the relative layout is kept; e.g.
        // source /a, target /b and cell c give /a/config/cells/c/healthclasses and
        // /b/config/cells/c/healthclasses.
        String targetHealthClassesPath = targetPath + File.separator + "config" + File.separator + "cells" + File.separator + cellName + File.separator + "healthclasses";
        LOGGER.info("MigrateHealthClasses: targetHealthClassesPath: " + targetHealthClassesPath);

        // Each child directory of the source healthclasses directory is one health class, and its
        // name is reused unchanged under the target directory.
        List<String> listOfHealthClasses = FileHelper.getChildrenDirName(sourceHealthClassesPath);
        for (String curHealthClass : listOfHealthClasses) {
            // copy directory health class
            String sourceDirPath = sourceHealthClassesPath + File.separator + curHealthClass;
            String targetDirPath = targetHealthClassesPath + File.separator + curHealthClass;
            try {
                LOGGER.info("MigrateHealthClasses: copying directory from " + sourceDirPath + " to " + targetDirPath);
                // A false result and an exception are handled alike: execute returns false, and
                // health classes copied in earlier iterations stay in the target.
                boolean isSuccess = FileHelper.copyDirectory(sourceDirPath, targetDirPath);
                if (!isSuccess) {
                    LOGGER.info("MigrateHealthClasses: failed to copy directory from " + sourceDirPath + " to " + targetDirPath);
                    return false;
                }
            }
            catch(Exception e) {
                LOGGER.info("MigrateHealthClasses: failed to copy directory from " + sourceDirPath + " to " + targetDirPath);
                return false;
            }
            // get xd source version
            String xdSourceVersion = getSourceXDVersion();
            LOGGER.info("MigrateHealthClasses: xdSourceVersion: " + xdSourceVersion );
            if (!xdSourceVersion.equals((undefinedVar)) && xdSourceVersion.startsWith("6.0.2")) {
                // update the copied healthclass.xml in the target
                String healthClassFile = targetDirPath + File.separator + "healthclass.xml";
                // A health class directory without healthclass.xml is still copied but left
                // unchanged.
                if (FileHelper.doesFileExists(healthClassFile)) {
                    Document document = null;
                    try {
                        LOGGER.info("MigrateHealthClasses: getting file " + healthClassFile);
                        document = FileHelper.getXMLDocument(healthClassFile);
                    }
                    catch(Exception e) {
                        LOGGER.info("MigrateHealthClasses: failed to get file " + healthClassFile);
                        return false;
                    }
                    LOGGER.info("MigrateHealthClasses: updating file " + healthClassFile);
                    // The count covers the whole document before any change, because
                    // updateHealthClassDocument chooses between its two numbering rules from it.
                    int count = countHealthActions(document);
                    LOGGER.info("MigrateHealthClasses: health actions count: " + count);
                    updateHealthClassDocument(document, count);
                    try {
                        LOGGER.info("MigrateHealthClasses: writing file " + healthClassFile);
                        // The rewrite goes to the copy in the target directory; the source file is
                        // only read.
                        FileHelper.writeXMLDocument(document, healthClassFile);
                    }
                    catch(Exception e) {
                        LOGGER.info("MigrateHealthClasses: failed to write file " + healthClassFile);
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Recursive pre-order walk that counts element nodes named healthActions (compared
     * case-insensitively) in the subtree rooted at node, including node itself and nested ones;
     * e.g. a root with two healthActions children yields 2.
     */
    private int countHealthActions(Node node) {
        int count = 0;
        if (node.getNodeType() == Node.ELEMENT_NODE ) {
            if (node.getNodeName().equalsIgnoreCase("healthActions")) {
                count++;
            }
        }
        NodeList nodeList = node.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node currentChildNode = nodeList.item(i);
            int childCount = countHealthActions(currentChildNode);
            count += childCount;
        }
        return count;
    }

    /**
     * When the document has exactly one healthActions, it gets stepNum "1" and its children are
     * not visited. Otherwise THREADDUMP and HEAPDUMP actions (any case) get "1" and every other
     * action gets "2". For example, actions RESTART and HEAPDUMP become 2 and 1.
     */
    private void updateHealthClassDocument(Node node, int count) {
        boolean foundHealthAction = false;
        if (node.getNodeType() == Node.ELEMENT_NODE ) {
            if (node.getNodeName().equalsIgnoreCase("healthActions")) {
                Element e = (Element) node;
                if (count == 1) {
                    e.setAttribute("stepNum","1");
                    foundHealthAction = true;
                }
                else {
                    // For an absent actionType, DOM getAttribute returns an empty string, which
                    // falls into the "2" branch.
                    String type = e.getAttribute("actionType");
                    if (type != null && (type.equalsIgnoreCase("THREADDUMP") || type.equalsIgnoreCase("HEAPDUMP"))) {
                        e.setAttribute("stepNum","1");
                    }
                    else {
                        e.setAttribute("stepNum","2");
                    }
                }
            }
        }
        if (!foundHealthAction) {
            NodeList nodeList = node.getChildNodes();
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node currentChildNode = nodeList.item(i);
                updateHealthClassDocument(currentChildNode, count);
            }
        }
    }

    /**
     * Returns the first of the XD, WXD and WXDOP source version properties that differs from
     * undefinedVar; the WXDOP value is returned as is, so the result may itself equal the
     * sentinel.
     */
    private String getSourceXDVersion () {
        String xdSourceVersion = System.getProperty("XD_MIGRATION_SOURCE_XD_VERSION");
        if (!xdSourceVersion.equals(undefinedVar)) {
            return xdSourceVersion;
        }
        xdSourceVersion = System.getProperty("XD_MIGRATION_SOURCE_WXD_VERSION");
        if (!xdSourceVersion.equals(undefinedVar)) {
            return xdSourceVersion;
        }
        xdSourceVersion = System.getProperty("XD_MIGRATION_SOURCE_WXDOP_VERSION");
        return xdSourceVersion;
    }

}
