/*
 * Migrates node-level configuration for a profile whose XD_MIGRATION_IS_DMGR_PROFILE value differs
 * from XD_MIGRATION_TRUE, taking every input from system properties. For source WAS versions
 * starting with 6, 7 or 8.0, it copies the source config/servers directory into config/phpservers
 * of the target. When the source version is given and does not start with 6.0.2, and the first
 * three characters of the two WAS versions differ, it looks under the node for a server.xml marked
 * as a foreign server. If one exists, updateServerIndexMWS merges selected serverEntries into the
 * target serverindex.xml, and a ConfigRepositoryConnector sends that file to the Dmgr repository.
 * Any failure returns false.
 */
package com.ibm.websphere.migration;

import com.ibm.websphere.management.repository.Document;
import com.ibm.websphere.management.repository.DocumentContentSource;
import com.ibm.websphere.management.repository.DocumentDigest;
import com.ibm.websphere.migration.helper.FileHelper;
import com.ibm.ws.install.configmanager.ijc.IJC;
import com.ibm.ws.install.configmanager.launcher.Launcher;
import com.ibm.ws.install.configmanager.logging.LoggerFactory;
import com.ibm.ws.xd.migration.utils.XDMigrationUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

public class MigrateMWSs implements IJC {

    private static final Logger LOGGER = LoggerFactory.reinitAndCreateLogger(Launcher.class);

    /**
     * Sentinel from XD_MIGRATION_NOT_DEFINED; the version, user name and password checks compare
     * against it with equals.
     */
    private String undefinedVar = System.getProperty("XD_MIGRATION_NOT_DEFINED");

    public String getOutput() {
        return null;
    }

    public String getErrorOutput() {
        return null;
    }

    public boolean execute() {
        String isTrue = System.getProperty("XD_MIGRATION_TRUE");
        LOGGER.info("MigrateMWSs: isTrue: " + isTrue);

        String isDmgrProfile = System.getProperty("XD_MIGRATION_IS_DMGR_PROFILE");
        LOGGER.info("MigrateMWSs: isDmgrProfile: " + isDmgrProfile);
        // The opposite of the health class and work class jobs: here a Dmgr profile is skipped and
        // only other profiles are migrated.
        if (isDmgrProfile.equals(isTrue)) {
            LOGGER.info("MigrateMWSs: This is a Dmgr profile therefore there is no migration needed here.");
            return true;
        }
        
        // get xd source version
        String xdSourceVersion = getSourceXDVersion();
        // The source version is read before any path work, because it decides below whether MWS
        // entries are migrated at all.
        LOGGER.info("MigrateMWSs: xdSourceVersion: " + xdSourceVersion );

        // source profile
        String sourceWASVersion = System.getProperty("XD_MIGRATION_SOURCE_WAS_VERSION");
        LOGGER.info("MigrateMWSs: sourceWASVersion: " + sourceWASVersion);
        String sourceProfilePath = System.getProperty("XD_MIGRATION_SOURCE_PROFILE_PATH");
        LOGGER.info("MigrateMWSs: sourceProfilePath: " + sourceProfilePath);
        // target profile
        String targetWASVersion = System.getProperty("XD_MIGRATION_TARGET_WAS_VERSION");
        LOGGER.info("MigrateMWSs: targetWASVersion: " + targetWASVersion);
        String targetProfilePath = System.getProperty("XD_MIGRATION_TARGET_PROFILE_PATH");
        LOGGER.info("MigrateMWSs: targetProfilePath: " + targetProfilePath);

        String cellName = System.getProperty("XD_MIGRATION_TARGET_CELL_NAME");
        LOGGER.info("MigrateMWSs: cellName: " + cellName);

        String nodeName = System.getProperty("XD_MIGRATION_TARGET_NODE_NAME");
        LOGGER.info("MigrateMWSs: nodeName: " + nodeName);
        
        String sourceConfigPath = sourceProfilePath + File.separator + "config";
        LOGGER.info("MigrateMWSs: sourceConfigPath: " + sourceConfigPath);
        String targetConfigPath = targetProfilePath + File.separator + "config";
        LOGGER.info("MigrateMWSs: targetConfigPath: " + targetConfigPath);

        boolean isXD6xor70x80x   = sourceWASVersion.startsWith("6") || sourceWASVersion.startsWith("7") || sourceWASVersion.startsWith("8.0")?true:false;
        // the phpservers directory is only migrated for source WAS versions 6.x, 7.x and 8.0.x
        if (isXD6xor70x80x) {
            String phpServersPath = sourceConfigPath + File.separator + "servers";
            // copy directory
            if (FileHelper.doesDirectoryExists(phpServersPath)) {
                // The source directory named servers is copied into a target directory named
                // phpservers, not one with the same name.
                boolean isSuccess = copyDirectory(phpServersPath, targetConfigPath + File.separator + "phpservers");
                if (!isSuccess) {
                    LOGGER.info("Copying files for /phpservers FAILED!");
                    return false;
                }
                LOGGER.info("Copying files for /phpservers COMPLETED!");
            }
            else {
                // A missing source servers directory is not an error; only a failed copy makes
                // execute return false.
                LOGGER.info("No files exists for phpservers");
            }
        }

        // MWS entries are only migrated for XD sources other than 6.0.2
        if(!xdSourceVersion.equals(undefinedVar) && !xdSourceVersion.startsWith("6.0.2")) {

            // Both node paths use the target cell and node names; e.g. source /s, cell c and node
            // n give /s/config/cells/c/nodes/n.
            String sourceNodePath = sourceProfilePath + File.separator + "config" + File.separator + "cells" + File.separator + cellName + File.separator + "nodes" + File.separator + nodeName;
            LOGGER.info("MigrateMWSs: sourceNodePath: " + sourceNodePath);
            String targetNodePath = targetProfilePath + File.separator + "config" + File.separator + "cells" + File.separator + cellName + File.separator + "nodes" + File.separator + nodeName;
            LOGGER.info("MigrateMWSs: targetNodePath: " + targetNodePath);


            if (sourceWASVersion.length() < 3 || targetWASVersion.length() < 3) {
                  LOGGER.info("MigrateMWSs: migration failed!!! unrecognized sourceWASVersion=" + sourceWASVersion + " or targetWASVersion=" + targetWASVersion);
                  return false;
            }
         
            // serverindex.xml only needs updating when the WAS version differs between
            // the source profile and the target profile.
            if(sourceWASVersion.substring(0, 3).equals(targetWASVersion.substring(0, 3))) {
                return true;
            }

            // The serverindex update and Dmgr sync run only when some server under the source node
            // has a foreign-server server.xml.
            if(doesMWSExists(sourceNodePath)) {
                boolean status = updateServerIndexMWS(sourceNodePath, targetNodePath);
                if(!status) {
                    LOGGER.info("Updating serverindex.xml for /nodes/" + nodeName + " FAILED!");
                    return false;
                }
        
                // Calculate the relative path (from the repository root) to the resource name.
                String resourceName = "cells/" + cellName + "/nodes/" + nodeName + "/serverindex.xml";
        
                // Modify the current serverindex.xml on the dmgr so the dmgr is aware of the configuration.
                LOGGER.info("MigrateMWSs: Synchronize data with dmgr");
                
                // dmgr user information
                String dmgrUserName = System.getProperty("XD_MIGRATION_USERID");
                // The password property is passed through XDMigrationUtils.decrypt, and the
                // decrypted value is what gets compared with undefinedVar below.
                String dmgrPassword = XDMigrationUtils.decrypt(System.getProperty("XD_MIGRATION_PASSWORD"));

                // These keys configure ConfigRepositoryConnector; the cell path, profile home and
                // repository root all point into the target profile.
                String cellPath = targetProfilePath + File.separator + "config" + File.separator + "cells" + File.separator + cellName;
                Properties dmgrProperties = new Properties();
                dmgrProperties.put("targetcell", cellName);
                dmgrProperties.put("cellpath", cellPath);
                dmgrProperties.put("targetphome", targetProfilePath);
                // The soap and ssl client property files are taken from the source profile's
                // properties directory, not the target's.
                String soapPropFile = sourceProfilePath + File.separator + "properties" + File.separator + "soap.client.props";
                dmgrProperties.put("soapprop", soapPropFile);
                String sslPropFile = sourceProfilePath + File.separator + "properties" + File.separator + "ssl.client.props";
                dmgrProperties.put("sslprop", sslPropFile);

                
                // Credentials are added and gsenabled set to "true" only when both the user name
                // and the decrypted password differ from undefinedVar; otherwise gsenabled is
                // "false" and no credentials are passed.
                if(!dmgrUserName.equals(undefinedVar) && !dmgrPassword.equals(undefinedVar)) {
                    dmgrProperties.put("username",dmgrUserName);
                    dmgrProperties.put("password",dmgrPassword);
                    dmgrProperties.put("gsenabled","true");
                } else {
                    dmgrProperties.put("gsenabled","false");
                }
                dmgrProperties.put("was.repository.root", targetProfilePath + File.separator + "config");
                
                ConfigRepositoryConnector configRepositoryConnector = null;
                try {
                    // A connector that cannot be created or initialized fails the job, since the
                    // Dmgr would never get the updated serverindex.xml.
                    configRepositoryConnector = new ConfigRepositoryConnector(dmgrProperties);
                    // initialize configuration management before any config is synchronized
                    configRepositoryConnector.initializeConfigRepository();
                } catch (Exception ce) {
                    // A connector that fails to build or initialize ends the job with false before
                    // any document is sent.
                    LOGGER.info(ce.toString());
                    return false;
                }
                if(configRepositoryConnector != null) {
                // update nodeagent's serverindex.xml
                String[] resourceList = new String[1];
                // The single resource is the node's serverindex.xml, named relative to the
                // repository root, e.g. cells/c/nodes/n/serverindex.xml.
                resourceList[0] = resourceName;
                    DocumentContentSource[] modifiedDocs = new DocumentContentSource[resourceList.length];
                    try {
                        for(int i=0;i<resourceList.length;i++) {
                          // Each resource pairs the digest currently held by the Dmgr repository
                          // with content extracted from the local target repository. That content
                          // is the file updateServerIndexMWS rewrote.
                          DocumentDigest  digest = configRepositoryConnector.getDMConfigRepositoryHandle().getDigest(resourceList[i]);
                          Document currentDoc = new Document(resourceList[i], digest);
                          DocumentContentSource documentContentSource = configRepositoryConnector.getLocalConfigRepositoryHandle().extract(resourceList[i]);
                          modifiedDocs[i] = new DocumentContentSource(currentDoc, documentContentSource.getSource());
                        }
                        // All documents go to the Dmgr repository in one modify call after the
                        // loop; an exception from getDigest, extract or modify fails the job.
                        configRepositoryConnector.getDMConfigRepositoryHandle().modify(modifiedDocs);
                        LOGGER.info("completed dmgr update.");
                    }
                    catch(Exception e) {
                        LOGGER.info(e.toString());
                        return false;
                    }
 
                }
            }
            else {
                LOGGER.info("MigrateMWSs: There are no MWS found on this node=" + nodeName);              
            }
        }
        else {
            LOGGER.info("MigrateMWSs: This is not WXDOP or is XD 6.0.2 therefore there is no migration needed here.");
        }

        return true;
    }

    /**
     * Checks the child directories of the node's servers directory in order and stops at the first
     * server.xml that isMWSServer accepts; no child directories gives false.
     */
    private boolean doesMWSExists(String nodePath) {
        boolean foundMWS = false;
        LOGGER.info("MigrateMWSs: looking for the MWS server on this node=" + nodePath);
        String serversPath = nodePath + File.separator + "servers";

        List<String> listOfServers = FileHelper.getChildrenDirName(serversPath);
        for (String curServer : listOfServers) {
            LOGGER.info("MigrateMWSs: serverName= " + curServer);
            String serverXmlPath = serversPath + File.separator + curServer + File.separator + "server.xml";
            if (isMWSServer(serverXmlPath)) {
                LOGGER.info("MigrateMWSs: serverName= " + curServer + " is a MWS");
                foundMWS = true;
                break;
            }
        }
        LOGGER.info("MigrateMWSs: foundMWS= " + foundMWS);
        return foundMWS;
    }

    /**
     * Uses a text search rather than XML parsing: a server.xml counts only when it contains
     * xmi:type="foreignservers:ForeignServer" verbatim; a missing file or a read exception gives
     * false.
     */
    private boolean isMWSServer(String filePath) {
        boolean isMWS = false;
        if (FileHelper.doesFileExists(filePath)) {
            String docString = null;
            try {
                docString = FileHelper.getDocumentAsString(filePath);
            }
            catch(Exception e) {
                return isMWS;
            }
            if (docString != null && docString.indexOf("xmi:type=\"foreignservers:ForeignServer\"") != -1) {
                isMWS = true;
            }
        }
        return isMWS;
    }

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

    /**
     * Returns false when the helper throws or reports a failed copy by returning false.
     */
    private static boolean copyDirectory(String copyFrom, String copyTo) {
        try {
            return FileHelper.copyDirectory(copyFrom, copyTo);
        }
        catch(Exception e) {
            LOGGER.info(e.toString());
            return false;
        }
    }

    /**
     * On the target side, the live serverindex.xml of the node directory is always used.
     */
    private String getTargetServerIndexFile(String nodePath) {
        return nodePath + File.separator + "serverindex.xml";
    }

    private String getSourceServerIndexFile(String nodePath) {
        String sourceWASVersion = System.getProperty("XD_MIGRATION_SOURCE_WAS_VERSION");
        String targetWASVersion = System.getProperty("XD_MIGRATION_TARGET_WAS_VERSION");
        if(sourceWASVersion.startsWith(targetWASVersion.substring(0, 3))) {
            return nodePath + File.separator + "serverindex.xml";
        }
        else {
            return nodePath + File.separator + "serverindex.xml_disabled";
        }
    }

    /**
     * Line-based merge that collects the serverEntries whose serverType is one of nine listed
     * kinds from the source serverindex. It rewrites the target file with those lines inserted
     * before its closing serverindex line. It returns false on any exception and true otherwise,
     * including when nothing matched and the target was left alone.
     */
    private boolean updateServerIndexMWS(String sourceNodePath, String targetNodePath){
        try {
            String sourceServerIndexFile = getSourceServerIndexFile(sourceNodePath);
            String targetServerIndexFile = getTargetServerIndexFile(targetNodePath);
            BufferedReader inputFileReader = new BufferedReader(new FileReader(sourceServerIndexFile)); 
            boolean isMultiLine = false;
            StringBuffer mwsServerList = new StringBuffer();
            String currentLine;
            while((currentLine = inputFileReader.readLine()) != null) {
                // Inside a multi-line entry, every line is kept until one contains the closing
                // serverEntries tag, so the entry's child elements travel with it.
                if (isMultiLine) {
                    mwsServerList.append(currentLine).append("\n");
                    if (currentLine.contains("</serverEntries")) {
                        isMultiLine = false;
                    }
                    continue;
                }
                // Only the opening line is checked for serverType, so the attribute must sit on
                // the same line as <serverEntries to be matched.
                if (!currentLine.contains("<serverEntries")) continue;
                if (currentLine.contains("serverType=\"JBOSS_SERVER")
                        || currentLine.contains("serverType=\"APACHE_SERVER")
                        || currentLine.contains("serverType=\"TOMCAT_SERVER")
                        || currentLine.contains("serverType=\"LIBERTY_SERVER")
                        || currentLine.contains("serverType=\"WEBLOGIC_SERVER")
                        || currentLine.contains("serverType=\"PHP_SERVER")
                        || currentLine.contains("serverType=\"WASAPP_SERVER")
                        || currentLine.contains("serverType=\"WASCE_SERVER")
                        || currentLine.contains("serverType=\"CUSTOMHTTP_SERVER")) {
                    mwsServerList.append(currentLine).append("\n");
                    // An opening line ending in "/>" is a complete entry; otherwise the lines that
                    // follow belong to it.
                    if (!currentLine.endsWith("/>")) {
                        isMultiLine = true;
                    }
                }
            }
            inputFileReader.close();

            // With no matching entries, the target file is not rewritten.
            if(mwsServerList.length() > 0) {

                BufferedReader targetFileReader = new BufferedReader(new FileReader(targetServerIndexFile));
                StringBuffer newTargetServerIndex = new StringBuffer();
                
                // insert the collected server entries before the closing serverindex tag
                while((currentLine = targetFileReader.readLine()) != null) {
                    // The entries go in front of the line holding </serverindex; e.g. target lines
                    // A, B and the closing line with collected entry E produce A, B, E, closing
                    // line. Every output line ends with "\n".
                    if (currentLine.contains("</serverindex")) {
                        newTargetServerIndex.append(mwsServerList);
                    }
                    newTargetServerIndex.append(currentLine).append("\n");
                }
                targetFileReader.close();
                // The rebuilt text replaces the whole target serverindex.xml through
                // DocumentReaderWriter.writeDocument.
                DocumentReaderWriter.writeDocument(targetServerIndexFile, newTargetServerIndex.toString());
            }
        }
        catch(Exception e) {
            LOGGER.info("updateServerIndexMWS: failed to write file, exception: " + e);
            return false;
        }
        return true;
    }

}
