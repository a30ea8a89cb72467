/*
 * Migrates on-demand router configuration from a source profile's cell to a target profile's cell,
 * using paths and settings taken from system properties when the object is built. execute first
 * copies cluster-level rules and rulesets. On a deployment manager profile it then reads every
 * source node's serverindex.xml for ONDEMAND_ROUTER servers and copies or creates their rules,
 * rulesets and work classes. When the dmgr flag holds any other value, it merges ODR server
 * entries into the serverindex.xml of ODR nodes whose host matches this machine and pushes that
 * file to the dmgr repository, running a wsadmin script for os390 nodes. Finally it writes default
 * HTTP work class files for each source cu that has modules, and most steps stop execute with
 * false at their first failure.
 */
package com.ibm.websphere.migration;

import com.ibm.websphere.management.repository.DocumentContentSource;
import com.ibm.websphere.management.repository.DocumentDigest;
import com.ibm.websphere.migration.helper.FileHelper;
import com.ibm.ws.install.configmanager.ijc.IJC;
import com.ibm.ws.install.configmanager.launcher.Launcher;
import com.ibm.ws.install.configmanager.logging.LoggerFactory;
import com.ibm.ws.xd.migration.utils.XDMigrationUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * IJC Class for migrating custom ondemand routers. The tasks are to: 1. Copy
 * all the native "rules" files from source to target ("nodes") and 2. Update
 * ONDEMAND_ROUTER section in serverIndex.xml from source to target. 3. Update
 * the Routing Rules/Ruletemplates from source to target
 */

public class MigrateODRs implements IJC {

    protected static final String[] NO_STRING = new String[0];
    /**
     * Shared by the static and instance methods; every message this class writes, progress or
     * failure, goes to it at info level.
     */
    private static final Logger LOGGER = LoggerFactory.reinitAndCreateLogger(Launcher.class);
    private static final String SIP_PROTOCOL = "SIP";
    private static final String HTTP_PROTOCOL = "HTTP";
    /**
     * Default rule documents are written in this order, SIP first and then HTTP, so a failure on
     * HTTP leaves the SIP files already written.
     */
    private static final String[] PROTOCOLS = { SIP_PROTOCOL, HTTP_PROTOCOL };
    /**
     * Every generated rules directory holds exactly one file with this name, joined on by
     * getRulesFile.
     */
    private static final String RULES_FILE_NAME = "rules.xml";

    /**
     * Name of the deployment manager's own node directory, which getSourceNodesList leaves out of
     * the per-node ODR walk.
     */
    private String dmgrNodeName = System
            .getProperty("XD_MIGRATION_TARGET_NODE_NAME");
    private String targetWASHome = System
            .getProperty("XD_MIGRATION_TARGET_WAS_HOME");
    private String sourceProfilePath = System
            .getProperty("XD_MIGRATION_SOURCE_PROFILE_PATH");
    private String targetProfilePath = System
            .getProperty("XD_MIGRATION_TARGET_PROFILE_PATH");
    private String sourceCellName = System
            .getProperty("XD_MIGRATION_SOURCE_CELL_NAME");
    private String targetCellName = System
            .getProperty("XD_MIGRATION_TARGET_CELL_NAME");
    private String userName = System.getProperty("XD_MIGRATION_USERID");
    /**
     * Read and passed through XDMigrationUtils.decrypt once, at construction; the result is only
     * compared against undefinedVar and handed to the config connector and the wsadmin command.
     */
    private String password = XDMigrationUtils.decrypt(System
            .getProperty("XD_MIGRATION_PASSWORD"));
    /**
     * Marker value that the launcher puts into a property it has no value for; user name, password
     * and the XD version properties are compared against it to decide whether they were given.
     */
    private String undefinedVar = System
            .getProperty("XD_MIGRATION_NOT_DEFINED");
    /**
     * "true", in any case, selects the dmgr branch of execute; any other non-null value selects
     * the custom node branch; null skips both, leaving only the cluster and cu work class steps.
     */
    private String dmgrNode = System.getProperty("XD_MIGRATION_IS_DMGR_PROFILE");

    /**
     * Field initialisers run in declaration order, so the profile and cell name fields above must
     * already hold their values here; for profile "/opt/p1" and cell "c1" on Unix this gives
     * "/opt/p1/config/cells/c1". The path is fixed at construction and later property changes are
     * not seen.
     */
    private String sourceCellPath = sourceProfilePath
            + File.separator
            + "config"
            + File.separator
            + "cells"
            + File.separator
            + sourceCellName;
    private String targetCellPath = targetProfilePath
            + File.separator
            + "config"
            + File.separator
            + "cells"
            + File.separator
            + targetCellName;

    /**
     * These six paths mirror each other between source and target, so every copy step below can
     * take a name found under a source directory and reuse it unchanged under the matching target
     * directory.
     */
    private String sourceNodePath = sourceCellPath + File.separator + "nodes";
    private String targetNodePath = targetCellPath + File.separator + "nodes";
    private String sourceClusterPath = sourceCellPath + File.separator + "clusters";
    private String targetClusterPath = targetCellPath + File.separator + "clusters";
    private String sourceCusPath = sourceCellPath + File.separator + "cus";
    private String targetCusPath = targetCellPath + File.separator + "cus";
    /**
     * Set at the top of execute, so getUpdateODRsProcNamesCmd only builds a usable command after
     * execute has started.
     */
    private String wsAdminScriptName;

    /**
     * Chosen in execute before any other step runs; it decides whether the plain or the
     * "_disabled" source serverindex.xml is read, and whether base files and the core group file
     * are copied as well.
     */
    private Boolean isSourceAndTargetSame = false;

    /**
     * No output text is collected; both getters return null and callers learn the result only from
     * execute's boolean and the log.
     */
    @Override
    public String getOutput() {
        return null;
    }

    @Override
    public String getErrorOutput() {
        return null;
    }

    /**
     * Runs the whole migration in a fixed order: cluster directories, dmgr-side per-node work,
     * custom-node serverindex push, then cu work classes. The first three stages return false on
     * failure before the next starts, so a false result can leave earlier stages already applied
     * on disk.
     */
    @Override
    public boolean execute() {

        // Only the wsadmin launcher name depends on the platform; everything else in this class
        // builds paths with File.separator.
        if (System.getProperty("os.name").startsWith("Windows"))
            wsAdminScriptName = "wsadmin.bat";
        else
            wsAdminScriptName = "wsadmin.sh";

        String sourceWasVersion = System.getProperty("XD_MIGRATION_SOURCE_WAS_VERSION");
        String targetWasVersion = System.getProperty("XD_MIGRATION_TARGET_WAS_VERSION");

        if (sourceWasVersion.startsWith(targetWasVersion.substring(0, 3))) {
            LOGGER.info("MigrateODRs: Source WAS version " + sourceWasVersion +
                    " matches target WAS version " + targetWasVersion + "VE ONLY MIGRATION");
            LOGGER.info("MigrateODRs: NON-TYPICAL MIGRATION");
            isSourceAndTargetSame = true;
        }

        //
        // Copy the directory, i.e the "rules" dir (as mentioned above).
        //
        if (!executeMigrateODRCluster()) {
            return false;
        }

        //
        // We need to do some additional work if we are at the Deployment Mgr
        // node.
        //
        if (dmgrNode != null && dmgrNode.equalsIgnoreCase("true")) {
            // Held outside the node loop, so the core group file is copied at most once for the
            // whole run, by the first ODR found in a same-version migration.
            boolean updateCoregroup = true;

            // Every node directory except the dmgr's own is examined; nodes without a
            // serverindex.xml are skipped silently.
            List<String> nodeNames = getSourceNodesList();
            for (String nodeName : nodeNames) {
                // On the dmgr the plain serverindex.xml is read whatever the version match, unlike
                // getSourceServerIndexFile, which switches to the "_disabled" copy for
                // cross-version runs.
                String sourceSIFDmgr = getSourceServerIndexFileOnDmgr(nodeName);
                //
                // Copy or Update the serverindex.xml.
                //
                if (FileHelper.doesFileExists(sourceSIFDmgr)) {
                    Document sourceSIFDocument = null;
                    try {
                        LOGGER.info("Getting file " + sourceSIFDmgr);
                        sourceSIFDocument = FileHelper
                                .getXMLDocument(sourceSIFDmgr);
                    } catch (Exception fe) {
                        LOGGER.info("Failed to get file " + sourceSIFDmgr);
                        return false;
                    }

                    // Reset for each node because updateServerIndexODR copies every
                    // ONDEMAND_ROUTER entry of the node in one pass; calling it again for a second
                    // ODR on the same node would append the same entries twice.
                    boolean updateServerindex = true;

                    //
                    // We need to look through the serverindex.xml file
                    // and find all the ON_DEMAND routers.
                    //
                    LOGGER.info("Getting a list of ODR servers from "
                            + sourceSIFDmgr);
                    // The Document itself is passed as the root node, so the recursive search
                    // covers the whole file in document order.
                    List<String> ODRServers = getODRServers(sourceSIFDocument);
                    for (String odrName : ODRServers) {
                        //
                        // We need to copy over the base files before we
                        // overwrite
                        // things with custom files.
                        //
                        if (isSourceAndTargetSame) {
                            // Base files are laid down before the rules, rulesets and work classes
                            // below, and shallowCopyDirectory never overwrites, so files already
                            // present in the target server directory are kept.
                            LOGGER.info("Copying over base files for " + odrName);
                            // A missing source server directory makes executeMigrateODRDirectory
                            // return false, which ends the whole run here.
                            if (!executeMigrateODRDirectory(nodeName, odrName)) {
                                LOGGER.info("Copying the odr server for "
                                        + "/nodes/" + nodeName + "servers/"
                                        + odrName + " FAILED!");
                                return false;
                            }

                            // Now do something with the serverindex file
                            //
                            if (updateServerindex) {
                                if (!updateServerIndexODR(nodeName)) {
                                    LOGGER.info("Updating serverindex.xml for "
                                            + "/nodes/" + nodeName + " FAILED!");
                                    return false;
                                }
                                updateServerindex = false;
                            }

                            if (updateCoregroup) {
                                // Only the DefaultCoreGroup's coregroup.xml is copied; other core
                                // groups under coregroups are not touched by this step.
                                String sourceCoreGroupFile = sourceProfilePath
                                        + File.separator
                                        + "config"
                                        + File.separator
                                        + "cells"
                                        + File.separator
                                        + sourceCellName
                                        + File.separator
                                        + "coregroups"
                                        + File.separator
                                        + "DefaultCoreGroup"
                                        + File.separator
                                        + "coregroup.xml";
                                String targetCoreGroupFile = targetProfilePath
                                        + File.separator
                                        + "config"
                                        + File.separator
                                        + "cells"
                                        + File.separator
                                        + targetCellName
                                        + File.separator
                                        + "coregroups"
                                        + File.separator
                                        + "DefaultCoreGroup"
                                        + File.separator
                                        + "coregroup.xml";

                                LOGGER.info("copying file from "
                                        + sourceCoreGroupFile + " to "
                                        + targetCoreGroupFile);
                                try {
                                    // updateCoregroup is cleared only after a successful copy; a
                                    // thrown exception ends execute with false, so no later ODR
                                    // retries it.
                                    FileHelper.copyFile(sourceCoreGroupFile,
                                            targetCoreGroupFile);
                                    updateCoregroup = false;
                                } catch (Exception e) {
                                    LOGGER.info(e.toString());
                                    return false;
                                }
                            }
                        }

                        //
                        // Copy the "rules/" directory if it exists,
                        // otherwise create the default routing and
                        // service rules.
                        //
                        if (!executeMigrateRulesDirectory(nodeName, odrName)) {
                            LOGGER.info("Copying the rules for " + "/nodes/"
                                    + nodeName + "servers/" + odrName
                                    + " FAILED!");
                            return false;
                        }

                        //
                        // we have 2 ways to migrate!
                        // 1. from directory "/ruleset" and 2. from none.
                        //
                        if (!executeMigrateRulesetDirectory(nodeName, odrName)) {
                            LOGGER.info("Copying the rulesets for "
                                    + "/nodes/" + nodeName + "servers/"
                                    + odrName + " FAILED!");
                            return false;
                        }

                        //
                        // Copy the workclasses from directory
                        // /sla/"odr-Servername" and from directory
                        // /routing/"odr-Servername".
                        //
                        if (!executeMigrateWorkClassDirectory(nodeName,
                                odrName)) {
                            LOGGER.info("Copying the workclasses for "
                                    + "/nodes/" + nodeName + "servers/"
                                    + odrName + " FAILED!");
                            return false;
                        }
                    }
                }
            }
        }

        //
        // On a custom (non-dmgr) node, add the ODR entries to this node's
        // serverindex.xml and push it to the dmgr's config repository.
        //
        HashMap<String, String> odrNodeHosts = new HashMap<String, String>();
        // Runs only on a non-dmgr profile whose flag property is set; node discovery failures end
        // execute before any file is changed.
        if (dmgrNode != null && !dmgrNode.equalsIgnoreCase("true")) {
            try {
                odrNodeHosts = getMyTargetOdrNodes();
            } catch (Exception e) {
                LOGGER.info("Could not find ODR nodes beacuse of " + e.toString());
                return false;
            }

            try {

                // The whole loop is skipped when no source XD version property was given, so only
                // the cu work class step runs for such a profile.
                if (!getSourceXDVersion().equals(undefinedVar)) {

                    Set<String> odrNodeNames = odrNodeHosts.keySet();
                    for (String odrNodeName : odrNodeNames) {

                        // Local host name and address are looked up again for each ODR node;
                        // getLocalHostName returns only the part before the first dot.
                        String myHostName = getLocalHostName();
                        String myHostAddress = getLocalHostAddress();
                        String odrNodeHostName = odrNodeHosts.get(odrNodeName);
                        // A host name that cannot be resolved throws here, which the outer catch
                        // turns into a false result for the whole run.
                        InetAddress address = InetAddress
                                .getByName(odrNodeHostName);
                        String odrNodeHostAddress = address.getHostAddress();
                        LOGGER.info("myHostName=" + myHostName + ",myHostAddress="
                                + myHostAddress + ",odrNode=" + odrNodeName
                                + ",odrHost=" + odrNodeHostName
                                + ",odrHostAddress=" + odrNodeHostAddress);

                        // Skip this node unless the ODR host matches the local machine by name, by
                        // short-name prefix or by resolved address. myHostName is already cut at
                        // the first dot, so "host1" matches an ODR host of "host1.lab.local"
                        // through startsWith. A null host name from readHostName throws here,
                        // lands in the outer catch and fails the run.
                        if (!odrNodeHostName.equals(myHostName)
                                && !odrNodeHostName.startsWith(myHostName)
                                && !odrNodeHostName.equals(myHostAddress)
                                && !odrNodeHostAddress.equals(myHostAddress)) {
                            continue;
                        }

                        // this node is ODR, need to update serverindex.xml
                        //
                        if (!updateServerIndexODR(odrNodeName)) {
                            LOGGER.info("Updating serverindex.xml for "
                                    + "/nodes/" + odrNodeName + " FAILED!");
                            return false;
                        }

                        // need to update dmgr's serverindex.xml entries for this
                        // ODR
                        String serverindexFilePath = "cells/" + targetCellName
                                + File.separator + "nodes/" + odrNodeName
                                + File.separator + "serverindex.xml";

                        // methods to update dmgr's config repo

                        // 01. migrate the descriptors
                        try {
                            // Failure of the descriptor step is only logged; the run goes on to
                            // the repository update regardless.
                            DocumentReaderWriter.migrateDescriptors(sourceCellPath);
                        } catch (Exception e) {
                            LOGGER.info(e.toString()
                                    + " (DocumentReaderWriter.migrateDescriptors)");
                        }

                        // 02. update the config repo
                        Properties properties = new Properties();
                        // Connection settings for ConfigRepositoryConnector: the cell and
                        // repository root come from the target profile, while the SOAP and SSL
                        // client property files are taken from the source profile.
                        properties.put("targetcell", targetCellName);
                        properties.put("cellpath", targetCellPath);
                        properties.put("targetphome", targetProfilePath);

                        properties.put("soapprop", sourceProfilePath
                                + File.separator + "properties" + File.separator
                                + "soap.client.props");
                        properties.put("sslprop", sourceProfilePath
                                + File.separator + "properties" + File.separator
                                + "ssl.client.props");

                        // Either credential being the undefined marker turns global security off
                        // for the connector and no credentials are passed at all; both must be
                        // given for them to be used.
                        if (userName.equals(undefinedVar)
                                || password.equals(undefinedVar)) {
                            properties.put("gsenabled", "false");
                        } else {
                            properties.put("username", userName);
                            properties.put("password", password);
                            properties.put("gsenabled", "true");
                        }
                        properties.put("was.repository.root", targetProfilePath
                                + File.separator + "config");

                        // A connector that cannot be created fails the run, since the dmgr would
                        // never get the updated serverindex.xml.
                        ConfigRepositoryConnector cfConnector = null;
                        try {
                            cfConnector = new ConfigRepositoryConnector(properties);
                        } catch (Exception e) {
                            LOGGER.info(e.toString()
                                    + " (ConfigRepositoryConnector)");
                            return false;
                        }

                        // 03. update dmgr config
                        String dmgrConnType = null;
                        String dmgrHost = null;
                        String dmgrPort = null;

                        if (cfConnector != null) {
                            // The repository is initialised before the dmgr connection type, host
                            // and port are read, as those values are later needed for the wsadmin
                            // call.
                            cfConnector.initializeConfigRepository();
                            dmgrConnType = cfConnector.getDmgrConnType();
                            dmgrHost = cfConnector.getDmgrHost();
                            dmgrPort = cfConnector.getDmgrPort();

                            // update dmgr config repo's serverindex.xml
                            //
                            String[] filenames = { serverindexFilePath };
                            // Each output document pairs the dmgr's current digest for the path
                            // with the content extracted from the local repository. A single
                            // modify call then replaces the dmgr copy. Any failure here fails the
                            // whole run, unlike the descriptor step above.
                            DocumentContentSource[] outputDocuments = new DocumentContentSource[filenames.length];
                            try {
                                for (int i = 0; i < filenames.length; i++) {
                                    // filenames[i] is relative to the repository root; for cell
                                    // "c1" and node "n1" on Unix it is
                                    // "cells/c1/nodes/n1/serverindex.xml", and the same path names
                                    // both the dmgr document and the local copy extracted.
                                    DocumentDigest dmgrDD = cfConnector
                                            .getDMConfigRepositoryHandle()
                                            .getDigest(filenames[i]);
                                    com.ibm.websphere.management.repository.Document dmgrD =
                                            new com.ibm.websphere.management.repository.Document(
                                                    filenames[i], dmgrDD);
                                    DocumentContentSource localDCS = cfConnector
                                            .getLocalConfigRepositoryHandle()
                                            .extract(filenames[i]);
                                    DocumentContentSource dmgrDCS = new DocumentContentSource(
                                            dmgrD, localDCS.getSource());
                                    outputDocuments[i] = dmgrDCS;
                                }
                                cfConnector.getDMConfigRepositoryHandle().modify(
                                        outputDocuments);
                                LOGGER.info("completed dmgr update.");

                            } catch (Exception e) {
                                LOGGER.info(e.toString()
                                        + " (dmgr config repository)");
                                return false;
                            }
                        }

                        // The proc names script runs only for nodes whose target metadata marks
                        // them as os390 and only when the connector reported all three dmgr
                        // connection values; otherwise the step is skipped without failing.
                        if (isZosNode(odrNodeName)
                                && dmgrConnType != null
                                && dmgrHost != null
                                && dmgrPort != null) {
                            // A non-zero exit code from the script, or any exception starting it,
                            // ends execute with false.
                            boolean update = executeScriptCommand(getUpdateODRsProcNamesCmd(
                                    dmgrConnType, dmgrHost, dmgrPort, odrNodeName));
                            if (!update)
                                return false;
                            else
                                LOGGER.info("completed odr Controller and Servant proc names update.");
                        }
                    }
                }

            } catch (Exception e1) {
                LOGGER.info(e1.toString());
                return false;
            }
        }

        // create default work class xml's
        // for the routing HTTP WorkClass, and the service HTTP WorkClass

        String wcName = "workclass.xml";
        // Runs on every profile type, after the node work above; each source cu is handled
        // independently and writes only under the target cus directory.
        LOGGER.info("MigrateODRs: sourceCusPath: " + sourceCusPath);
        List<String> sourceCusNames = new ArrayList<String>();
        LOGGER.info("MigrateODRs: looking for the old cus");
        // Each child directory of the source cus directory is taken as one cu name, reused
        // unchanged under targetCusPath.
        List<String> childrenDirNameUnderPath = FileHelper.getChildrenDirName(sourceCusPath);
        for (String cusName : childrenDirNameUnderPath) {

            LOGGER.info("MigrateODRs: found cu " + cusName + " in " + sourceCusPath);
            sourceCusNames.add(cusName);

            String sourceMetaPath = sourceCusPath + File.separator + cusName +
                    File.separator + "cver" + File.separator + "BASE" + File.separator + "meta";

            LOGGER.info("MigrateODRs: sourceMetaPath: " + sourceMetaPath);
            // Children of the cu's BASE meta directory are module names, except META-INF, matched
            // ignoring case.
            List<String> allMetaNames = FileHelper.getChildrenDirName(sourceMetaPath);
            List<String> moduleNames = new ArrayList<String>();

            for (String metaName : allMetaNames) {
                LOGGER.info("MigrateODRs: found meta " + cusName + " in " + sourceMetaPath);
                if (!metaName.equalsIgnoreCase("META-INF")) {
                    moduleNames.add(metaName);
                }
            }
            // if we have module names, create work classes xml's
            //
            if (moduleNames.size() > 0) {
                // With at least one module, two workclass.xml files are written: a routing one
                // directly under the cu and a service one under cver/BASE. A cu with no modules
                // gets neither.
                String wcDirName = targetCusPath + File.separator + cusName +
                        File.separator + "workclasses" + File.separator + "Default_HTTP_WC";
                String wcFileName = wcDirName + File.separator + wcName;
                Document document = null;
                try {
                    LOGGER.info("MigrateODRss: getting file " + wcFileName);
                    document = createRoutingWorkClassDocument(cusName, moduleNames);
                    if (FileHelper.createDirectory(wcDirName)) {
                        LOGGER.info("MigrateODRss: writing file " + wcFileName);
                        FileHelper.writeXMLDocument(document, wcFileName);
                    } else {
                        LOGGER.info("MigrateODRss: failed to create directory " + wcDirName);
                        return false;
                    }
                } catch (Exception fe) {
                    LOGGER.info("MigrateODRss: failed to create file " + wcFileName);
                    return false;
                }

                //create service work class xml
                //
                wcDirName = targetCusPath + File.separator + cusName + 
                        File.separator + "cver" + File.separator + "BASE" + 
                        File.separator + "workclasses" + File.separator + 
                        "Default_HTTP_WC";
                // The service work class differs from the routing one only in its matchAction and
                // xmi:id prefix; a failure here leaves the routing file already written.
                wcFileName = wcDirName + File.separator + wcName;
                try {
                    LOGGER.info("MigrateODRss: getting file " + wcFileName);
                    document = createServiceWorkClassDocument(cusName, moduleNames);
                    if (FileHelper.createDirectory(wcDirName)) {
                        LOGGER.info("MigrateODRss: writing file " + wcFileName);
                        FileHelper.writeXMLDocument(document, wcFileName);
                    } else {
                        LOGGER.info("MigrateODRss: failed to create directory " + wcDirName);
                        return false;
                    }
                } catch (Exception fe) {
                    LOGGER.info("MigrateODRss: failed to create file " + wcFileName);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * execution of migration of custom rules and rulesets
     * for ODRs within each cluster
     */
    private boolean executeMigrateODRCluster() {

        // For each cluster directory under the source cell, rules and ruleset are handled
        // separately, so a cluster lacking rules still gets its ruleset copied. Any copy failure
        // ends this method, and therefore execute, with false.
        List<String> clusterNames = getSourceClustersList();
        for (String clusterName : clusterNames) {
            //
            // Copy the rules directory.
            //
            String sourceRulesDirname = sourceClusterPath + File.separator
                    + clusterName
                    + File.separator + "rules";
            if (FileHelper.doesDirectoryExists(sourceRulesDirname)) {
                if (!copyDirectory(
                        sourceRulesDirname,
                        targetClusterPath + File.separator + clusterName
                                + File.separator + "rules")) {
                    LOGGER.info("Copying rules for /clusters/" + clusterName + " FAILED!");
                    return false;
                }
                LOGGER.info("Copying rules for /clusters/" + clusterName + " COMPLETED!");


                // we need to copy over the base files before we
                // overwrite
                // things with custom files.
                //
                if (isSourceAndTargetSame) {
                    // Base cluster files are copied after the rules directory and only when rules
                    // exist; the shallow copy skips subdirectories and keeps any file already in
                    // the target cluster directory.
                    LOGGER.info("Copying over base files for " + clusterName);
                    if (!shallowCopyDirectory(
                            sourceClusterPath + File.separator + clusterName, 
                            targetClusterPath + File.separator + clusterName)) {
                        LOGGER.info("Copying the odr cluster " 
                                + clusterName + " FAILED!");
                        return false;
                    }
                }
            } else {
                LOGGER.info("No custom rules exist for ODR cluster /clusters/" + clusterName);
            }

            //
            // Copy the ruleset directory.
            //
            String sourceRulesetDirname = sourceClusterPath + File.separator
                    + clusterName
                    + File.separator + "ruleset";
            // Ruleset copying does not depend on the rules check above; a missing ruleset
            // directory is only logged.
            if (FileHelper.doesDirectoryExists(sourceRulesetDirname)) {
                if (!copyDirectory(
                        sourceRulesetDirname,
                        targetClusterPath + File.separator + clusterName
                                + File.separator + "ruleset")) {
                    LOGGER.info("Copying rulesets for /clusters/" + clusterName + " FAILED!");
                    return false;
                }
                LOGGER.info("Copying rulesets for /clusters/" + clusterName + " COMPLETED!");
            } else {
                LOGGER.info("No custom rulesets exist for ODR cluster /clusters/" + clusterName);
            }

        }
        return true;
    }

    /**
     * Target serverindex.xml that updateServerIndexODR rewrites in place.
     */
    private String getTargetServerIndexFile(String nodename) {

        return targetNodePath + File.separator + nodename + File.separator
                + "serverindex.xml";
    }

    /**
     * Source serverindex.xml that ODR entries are read from. In a cross-version run the
     * "_disabled" copy is read, so for node "n1" the path ends
     * "nodes/n1/serverindex.xml_disabled".
     */
    private String getSourceServerIndexFile(String nodename) {

        if (isSourceAndTargetSame)
            return sourceNodePath + File.separator + nodename + File.separator
                    + "serverindex.xml";
        else
            return sourceNodePath + File.separator + nodename + File.separator
                    + "serverindex.xml_disabled";
    }

    /**
     * Used only by the dmgr branch, which always reads the plain serverindex.xml.
     */
    private String getSourceServerIndexFileOnDmgr(String nodename) {

        return sourceNodePath + File.separator + nodename + File.separator
                + "serverindex.xml";
    }

    /*
     * Routine to return a list of nodes under the source cell's nodes
     * directory. It ignores the deployment manager node.
     */
    private List<String> getSourceNodesList() {

        List<String> nodeNames = new ArrayList<String>();
        if (LOGGER != null)
            LOGGER.info("Looking for the old nodes");
        List<String> cnames = FileHelper.getChildrenDirName(sourceNodePath);
        for (String cname : cnames) {

            // Compared by exact, case-sensitive equality; when no dmgr node name property is set,
            // no directory matches and every node is returned.
            if (!cname.equals(dmgrNodeName)) {
                if (LOGGER != null)
                    LOGGER.info("Found node " + cname + " in "
                            + sourceNodePath);
                nodeNames.add(cname);
            }
        }

        return nodeNames;
    }

    private List<String> getSourceClustersList() {

        List<String> clusterNames = new ArrayList<String>();
        if (LOGGER != null)
            LOGGER.info("Looking for the old clusters");
        // Every child directory is treated as a cluster name, without any check of its contents.
        List<String> cnames = FileHelper.getChildrenDirName(sourceClusterPath);
        for (String cname : cnames) {

            if (LOGGER != null)
                LOGGER.info("Found node " + cname + " in "
                        + sourceClusterPath);
            clusterNames.add(cname);
        }
        return clusterNames;
    }

    /**
     * Maps each source node name to the host name read from its source serverindex, but only for
     * nodes whose directory contains a "routing" entry. A null or empty directory listing gives an
     * empty map, and HashMap iteration order means nodes are later processed in no fixed order.
     */
    private HashMap<String, String> getMyTargetOdrNodes() throws Exception {

        String[] subDir = ListFiles.listDirectory(sourceNodePath, null, false);

        HashMap<String, String> odrNodeHosts = new HashMap<String, String>();
        if (subDir != null && subDir.length > 0) {
            for (int i = 0; i < subDir.length; i++) {
                String fileName = sourceNodePath + File.separator + subDir[i]
                        + File.separator + "routing";
                // Presence of "routing" alone marks the node as an ODR node; its contents are not
                // examined here.
                if ((new File(fileName)).exists()) {
                    String odrHostName = "";

                    if (isSourceAndTargetSame) {                    
                        odrHostName = readHostName(sourceNodePath
                                + File.separator + subDir[i] + File.separator
                                + "serverindex.xml");
                    } else {
                        odrHostName = readHostName(sourceNodePath
                                + File.separator + subDir[i] + File.separator
                                + "serverindex.xml_disabled");
                    }
                    // The stored host may be null when readHostName finds no matching line;
                    // execute then fails at its host comparison.
                    odrNodeHosts.put(subDir[i], odrHostName);
                }
            }
        }

        return odrNodeHosts;
    }

    @SuppressWarnings("unused")
    private void copyFile(final String from, final String to) throws IOException {
        final int STREAM_BUFFERSIZE = 4096;
        InputStream fis = null;
        OutputStream fos = null;
        try {
            File fromFile = new File(from);
            fis = new FileInputStream(fromFile);
            fis = new BufferedInputStream(fis,
                    STREAM_BUFFERSIZE * 2);
            File toFile = new File(to);
            fos = new FileOutputStream(toFile);
            fos = new BufferedOutputStream(fos,
                    STREAM_BUFFERSIZE * 2);
            byte[] buf = new byte[STREAM_BUFFERSIZE];
            while (fis.available() > 0) {
                int bytes = fis.read(buf, 0, buf.length);
                fos.write(buf, 0, bytes);
            }
        } finally {
            if (fis != null) {
                fis.close();
                fis = null;
            }
            if (fos != null) {
                fos.close();
                fos = null;
            }
        }
    }

    /**
     * Turns any exception from FileHelper.copyDirectory into a logged false result, so callers
     * only check the boolean.
     */
    private static boolean copyDirectory(String sourceDirName,
            String destDirName) {
        try {
            FileHelper.copyDirectory(sourceDirName, destDirName);
            return true;
        } catch (Exception fe) {
            LOGGER.info(fe.toString());
            return false;
        }
    }

    //copies the files directly under srcDir to dstDir, skipping files
    //that already exist there. If dstDir does not exist, it will be created.
    private static boolean shallowCopyDirectory(String sourceDir, String destDir) {
        boolean success = false;
        LOGGER.info("srcDir=" + sourceDir + ", destDir=" + destDir);
        try {
            File sourceDirFile = new File(sourceDir);
            if (!sourceDirFile.exists()) {
                return success;
            }

            if (!sourceDirFile.isDirectory()) {
                return success;
            }

            // The result of createDirectory is not checked; a directory that cannot be created
            // shows up as an exception from copyFile, caught below.
            FileHelper.createDirectory(destDir);

            String[] files = sourceDirFile.list();
            for (int i = 0; i < files.length; ++i) {
                String fileName = files[i];
                String oldFile = sourceDir + File.separator + fileName;
                File oldFileEntry = new File(oldFile);
                // Only plain files at the top level are copied; subdirectories such as rules or
                // ruleset are handled by their own copy steps.
                if (!oldFileEntry.isDirectory()) {
                    String newFile = destDir + File.separator + fileName;
                    LOGGER.info("processing newFile=" + newFile);
                    // An existing target file is never replaced, which lets this run after the
                    // custom copies without undoing them. For example, with source files a.xml and
                    // b.xml and target already holding b.xml, only a.xml is copied.
                    if (!FileHelper.doesFileExists(newFile)) {
                        FileHelper.copyFile(oldFile, newFile);
                    }
                }
            }

            success = true;
        } catch (Exception fe) {
            LOGGER.info(fe.toString());
        }
        return success;
    }

    /**
     * Cut at the first dot so that execute can match an ODR host given as a fully qualified name
     * by prefix: "host1.lab.local" becomes "host1".
     */
    private String getLocalHostName() throws Exception {
        String hostName = InetAddress.getLocalHost().getHostName();

        // index must be above zero, so a name starting with a dot, or containing none, is returned
        // whole.
        int index = hostName.indexOf(".");
        if (index > 0) {
            hostName = hostName.substring(0, index);
        }

        return hostName;
    }

    /**
     * Returns the textual address of the local host, compared in execute against both the ODR host
     * string and its resolved address.
     */
    private String getLocalHostAddress() throws Exception {
        return InetAddress.getLocalHost().getHostAddress();
    }

    /**
     * Scans the file line by line rather than parsing XML, returning the first hostName value
     * found on a line that also holds "<serverindex". The attribute must sit on the same line as
     * that tag; otherwise the result is null.
     */
    private String readHostName(String serverIndexFile) throws Exception {
        boolean done = false;
        String line = null;
        String hostName = null;
        try (BufferedReader br = new BufferedReader(new FileReader(serverIndexFile))) {
            while ((line = br.readLine()) != null) {
                // Both checks must pass on the same line, so hostName attributes on other elements
                // are ignored.
                if (line.contains("<serverindex") && line.contains("hostName")) {
                    String[] lines = line.split(" ");
                    for (int j = 0; j < lines.length; j++) {
                        if (lines[j].startsWith("hostName")) {
                            // Splitting a token on quotes puts the value at index 1:
                            // hostName="odr1.lab" gives "hostName=", "odr1.lab", and the value
                            // "odr1.lab" is taken.
                            hostName = lines[j].split("\"")[1];
                            done = true;
                            break;
                        }
                    }
                }
                if (done) {
                    break;
                }
            }
        }
        return hostName;
    }

    /**
     * Copies every serverEntries block of type ONDEMAND_ROUTER from the source serverindex into
     * the target one, inserted just before its closing serverindex line. With no such block the
     * target is left unchanged and true is returned; any I/O error gives false.
     */
    private boolean updateServerIndexODR(String nodename) {

        try {
            String odrServerIndexFile = getSourceServerIndexFile(nodename);
            String servIndexFile = getTargetServerIndexFile(nodename);
            boolean serverEntries = false;

            BufferedReader br = new BufferedReader(new FileReader(
                    odrServerIndexFile));
            StringBuffer strBufForEntries = new StringBuffer();
            String line = null;

            // find all the serverEntries sections we can lookup
            while ((line = br.readLine()) != null) {
                // Once inside a block every line is kept until one containing "</serverEntries",
                // so nested elements are copied verbatim with their original indentation.
                if (serverEntries) {
                    // continue
                    strBufForEntries.append(line).append("\n");

                    // end of serverEntries section?
                    if (line.contains("</serverEntries")) {
                        serverEntries = false;
                    }
                } else {
                    // start new serverEntries section if this is it.
                    if (line.contains("<serverEntries")
                            && line.contains("serverType=\"ONDEMAND_ROUTER")) {
                        // A block begins only on a line holding both the serverEntries tag and the
                        // ONDEMAND_ROUTER type, so the attribute must be on the tag's first line.
                        strBufForEntries.append(line).append("\n");
                        serverEntries = true;
                    }
                }
            }
            br.close();

            // The target is rewritten only when something was collected, and then as a whole
            // through DocumentReaderWriter.writeDocument.
            if (strBufForEntries.length() > 0) {
                br = new BufferedReader(new FileReader(servIndexFile));
                StringBuffer strBuf = new StringBuffer();
                while ((line = br.readLine()) != null) {
                    // The collected entries go before the entire line that holds the closing tag,
                    // so all of them end up as the last children of serverindex.
                    if (line.contains("</serverindex")) {
                        // before we close "serverindex", insert the list of
                        // ON_DEMAND serverEntries
                        strBuf.append(strBufForEntries);
                    }
                    strBuf.append(line).append("\n");
                }
                br.close();

                DocumentReaderWriter.writeDocument(servIndexFile,
                        strBuf.toString());
            }
            return true;
        } catch (Exception e) {
            LOGGER.info("updateServerIndexODR: failed to write file, exception: " + e);
            return false;
        }
    }

    /**
     * Parse the document for servers with serverType="ONDEMAND_ROUTER".
     * 
     * @param node The node to search, including its descendants.
     * 
     * @return List of Strings which contains the servers that have
     *         serverType="ONDEMAND_ROUTER".
     */
    private static List<String> getODRServers(Node node) {

        List<String> odrs = new ArrayList<String>();
        // Matches the element name and serverType value ignoring case, then recurses into every
        // child whatever the match, so nested serverEntries are found too.
        if (node.getNodeType() == Node.ELEMENT_NODE
                && node.getNodeName().equalsIgnoreCase("serverEntries")) {
            Element element = (Element) node;
            String serverType = element.getAttribute("serverType");
            if (serverType != null
                    && serverType.equalsIgnoreCase("ONDEMAND_ROUTER")) {
                String serverName = element.getAttribute("serverName");
                if (serverName != null) {
                    odrs.add(serverName);
                }
            }
        }

        // Results from each child are appended in child order, giving document order overall.
        NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            odrs.addAll(getODRServers(childNodes.item(i)));
        }
        return odrs;
    }

    /**
     * The path helpers below build parallel source and target paths under nodes/<node>; server
     * rules and rulesets live under servers/<odr>, while work classes live under routing/<odr> and
     * sla/<odr>.
     */
    private String getSourceODRDirectory(String nodeName, String odrName) {

        return sourceNodePath + File.separator + nodeName + File.separator
                + "servers" + File.separator + odrName;
    }

    private String getTargetODRDirectory(String nodeName, String odrName) {

        return targetNodePath + File.separator + nodeName + File.separator
                + "servers" + File.separator + odrName;
    }

    private String getSourceRulesDirectory(String nodeName, String odrName) {

        return sourceNodePath + File.separator + nodeName + File.separator
                + "servers" + File.separator + odrName + File.separator
                + "rules";
    }

    private String getTargetRulesDirectory(String nodeName, String odrName) {

        return targetNodePath + File.separator + nodeName + File.separator
                + "servers" + File.separator + odrName + File.separator
                + "rules";
    }

    private String getSourceRulesetDirectory(String nodeName, String odrName) {

        return sourceNodePath + File.separator + nodeName + File.separator
                + "servers" + File.separator + odrName + File.separator
                + "ruleset";
    }

    private String getSourceRoutingWorkClassDirectory(String nodeName,
            String odrName) {

        return sourceNodePath + File.separator + nodeName + File.separator
                + "routing" + File.separator + odrName + File.separator
                + "workclasses";
    }

    private String getSourceSLAWorkClassDirectory(String nodeName,
            String odrName) {

        return sourceNodePath + File.separator + nodeName + File.separator
                + "sla" + File.separator + odrName + File.separator
                + "workclasses";
    }

    private String getTargetRoutingWorkClassDirectory(String nodeName,
            String odrName) {

        return targetNodePath + File.separator + nodeName + File.separator
                + "routing" + File.separator + odrName + File.separator
                + "workclasses";
    }

    private String getTargetSLAWorkClassDirectory(String nodeName,
            String odrName) {

        return targetNodePath + File.separator + nodeName + File.separator
                + "sla" + File.separator + odrName + File.separator
                + "workclasses";
    }

    private String getTargetRulesetDirectory(String nodeName, String odrName) {

        return targetNodePath + File.separator + nodeName + File.separator
                + "servers" + File.separator + odrName + File.separator
                + "ruleset";
    }

    /**
     * For node "n1", ODR "odr1" and protocol "HTTP" on Unix this ends
     * "nodes/n1/servers/odr1/rules/routing_HTTP_serverRequest".
     */
    private String getTargetRoutingRulesDirectory(String nodeName,
            String odrName, String protocol) {

        return targetNodePath + File.separator + nodeName + File.separator
                + "servers" + File.separator + odrName + File.separator
                + "rules" + File.separator + "routing_" + protocol
                + "_serverRequest";
    }

    private String getTargetServiceRulesDirectory(String nodeName,
            String odrName, String protocol) {

        return targetNodePath + File.separator + nodeName + File.separator
                + "servers" + File.separator + odrName + File.separator
                + "rules" + File.separator + "service_" + protocol
                + "_serverRequest";
    }

    /**
     * Gives the rules.xml path inside one of the protocol rule directories above.
     */
    private String getRulesFile(String dirName) {

        return dirName + File.separator + RULES_FILE_NAME;
    }

    /**
     * execution of migration for ODRs
     */
    private boolean executeMigrateODRDirectory(String nodeName, String odrName) {

        String methodName = "executeMigrateODRDirectory";
        String srcDirName = getSourceODRDirectory(nodeName, odrName);
        // Only called in a same-version migration; a missing server directory is treated as an
        // error, unlike the rules and rulesets steps.
        if (FileHelper.doesDirectoryExists(srcDirName)) {

            return shallowCopyDirectory(srcDirName,
                    getTargetODRDirectory(nodeName, odrName));

        } else {

            LOGGER.info(methodName + ": No directory exists for " + "/nodes/"
                    + nodeName + "/servers/" + odrName);
            return false;
        }
    }

    /**
     * execution of migration of custom rules: copies the rules directory if
     * present, otherwise creates default routing and service rules
     */
    private boolean executeMigrateRulesDirectory(String nodeName, String odrName) {

        String srcDirName = getSourceRulesDirectory(nodeName, odrName);
        // An existing rules directory is copied whole and no defaults are written; only when it is
        // absent are default routing and service rules created.
        if (FileHelper.doesDirectoryExists(srcDirName)) {

            return copyDirectory(srcDirName,
                    getTargetRulesDirectory(nodeName, odrName));

        } else {

            // Routing defaults are written before service defaults; together they produce four
            // rules.xml files, one per protocol for each kind.
            if (!createRoutingRuleDocuments(nodeName, odrName)) {
                return false;
            }
            if (!createServiceRuleDocuments(nodeName, odrName)) {
                return false;
            }
        }

        return true;
    }

    /**
     * execution of migration of rulesets
     */
    private boolean executeMigrateRulesetDirectory(String nodename, String servername) {

        String methodName = "executeMigrateRulesetDirectory";
        String srcDirName = getSourceRulesetDirectory(nodename, servername);
        // A missing ruleset directory is not an error; the method then only logs and returns true.
        if (FileHelper.doesDirectoryExists(srcDirName)) {

            return copyDirectory(srcDirName, getTargetRulesetDirectory(nodename,
                    servername));

        } else {

            LOGGER.info(methodName + ": No rulesets exist for " + "/nodes/"
                    + nodename + "/servers/" + servername);
            return true;
        }
    }

    /**
     * execution of migration of the routing and sla workclasses directories
     */
    private boolean executeMigrateWorkClassDirectory(String nodeName,
            String odrName) {

        String methodName = "executeMigrateWorkClassDirectory";
        // Routing work classes are copied before SLA ones, and a failed routing copy means the SLA
        // copy is not attempted.
        String srcRoutingWCDirName = getSourceRoutingWorkClassDirectory(nodeName, odrName);
        String tarRoutingWCDirName = getTargetRoutingWorkClassDirectory(nodeName, odrName);
        String srcSlaWCDirName = getSourceSLAWorkClassDirectory(nodeName, odrName);
        String tarSlaWCDirName = getTargetSLAWorkClassDirectory(nodeName, odrName);

        // copy from source to target cell
        if (!copyDirectory(srcRoutingWCDirName, tarRoutingWCDirName)) {
            return false;
        }
        if (!copyDirectory(srcSlaWCDirName, tarSlaWCDirName)) {
            return false;
        }

        return true;
    }

    /**
     * Writes one service rules.xml per protocol under the target server's rules directory; the
     * first directory or write failure stops the loop and returns false.
     */
    private boolean createServiceRuleDocuments(String nodeName, String odrName) {

        String methodName = "createServiceRuleDocuments";
        for (int i = 0; i < PROTOCOLS.length; i++) {
            String dirName = getTargetServiceRulesDirectory(nodeName, odrName,
                    PROTOCOLS[i]);
            String fileName = getRulesFile(dirName);
            try {
                Document document = createServiceRuleDocument(PROTOCOLS[i]);
                if (FileHelper.createDirectory(dirName)) {
                    LOGGER.info(methodName + ": writing file " + fileName);
                    FileHelper.writeXMLDocument(document, fileName);
                } else {
                    LOGGER.info(methodName + ": failed to create directory "
                            + dirName);
                    return false;
                }
            } catch (Exception e) {
                LOGGER.info(methodName + ": failed to create file " + fileName);
                return false;
            }
        }

        return true;
    }

    /**
     * Same flow as createServiceRuleDocuments, but writing routing rules into the
     * routing_<protocol>_serverRequest directories.
     */
    private boolean createRoutingRuleDocuments(String nodeName, String odrName) {

        String methodName = "createRoutingRuleDocuments";
        for (int i = 0; i < PROTOCOLS.length; i++) {
            String dirName = getTargetRoutingRulesDirectory(nodeName, odrName,
                    PROTOCOLS[i]);
            String fileName = getRulesFile(dirName);
            try {
                Document document = createRoutingRuleDocument(PROTOCOLS[i]);
                if (FileHelper.createDirectory(dirName)) {
                    LOGGER.info(methodName + ": writing file " + fileName);
                    FileHelper.writeXMLDocument(document, fileName);
                } else {
                    LOGGER.info(methodName + ": failed to create directory "
                            + dirName);
                    return false;
                }
            } catch (Exception e) {
                LOGGER.info(methodName + ": failed to create file " + fileName);
                return false;
            }
        }

        return true;
    }

    /**
     * Builds an in-memory document whose only content is a root rules element; nothing is written
     * to disk here.
     */
    private static Document createRoutingRuleDocument(String protocol)
            throws Exception {

        DocumentBuilder builder = null;

        String matchAction = "WRR";
        if (protocol.equals(HTTP_PROTOCOL)) {
            matchAction = "WLOR";
        }

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        builder = factory.newDocumentBuilder();
        Document document = builder.newDocument();

        String xminsURI = "http://www.omg.org/XMI";
        // The prefixed element name is passed as plain text, so the namespace declarations are
        // added as ordinary attributes below, while xmi:id and xmi:version go through
        // setAttributeNS with the XMI URI.
        Element rules = document.createElement("rules:Rules");
        rules.setAttribute("matchAction", "permit:" + matchAction
                + ":module=*/*/*/*");
        rules.setAttribute("name", "routing_" + protocol + "_serverRequest");
        rules.setAttributeNS(xminsURI, "xmi:id", "routing_" + protocol
                + "_serverRequest");
        rules.setAttributeNS(xminsURI, "xmi:version", "2.0");
        rules.setAttribute("xmlns:rules", "http:///rules.ecore");
        rules.setAttribute("xmlns:xmi", xminsURI);
        document.appendChild(rules);

        return document;
    }

    private static Document createServiceRuleDocument(String protocol)
            throws Exception {

        DocumentBuilder builder = null;

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        builder = factory.newDocumentBuilder();

        String xminsURI = "http://www.omg.org/XMI";
        Document document = builder.newDocument();
        Element rule = document.createElement("rules:Rules");
        // Every service rule document has the same matchAction, Default_TC; only name and xmi:id
        // carry the protocol, as "service_SIP_serverRequest" or "service_HTTP_serverRequest".
        rule.setAttribute("matchAction", "Default_TC");
        rule.setAttribute("name", "service_" + protocol + "_serverRequest");
        rule.setAttributeNS(xminsURI, "xmi:id", "service_" + protocol
                + "_serverRequest");
        rule.setAttributeNS(xminsURI, "xmi:version", "2.0");
        rule.setAttribute("xmlns:rules", "http:///rules.ecore");
        rule.setAttribute("xmlns:xmi", xminsURI);
        document.appendChild(rule);
        return document;
    }

	/**
	 * Runs a command and reports success only when it exits with code 0; a failure to start or
	 * read the process also gives false.
	 */
	private static boolean executeScriptCommand(List<String> command) {

        String methodName = "executeScriptCommand";
        Process proc = null;
        int result = 0;
        try {
            // keep the password out of the log
            LOGGER.info(methodName + ": executing command: "
                    + String.join(" ", command).replaceAll("-password \\S+", "-password ****"));
            // The list is handed to ProcessBuilder with no shell in between, so a path or host
            // containing spaces stays a single argument.
            proc = new ProcessBuilder(command).redirectErrorStream(true).start();

            // Standard output, with standard error merged into it, is read to its end before
            // waitFor, so the child cannot stall on a full pipe. Each line is logged.
            InputStream in = proc.getInputStream();
            InputStreamReader reader = new InputStreamReader(in);
            BufferedReader breader = new BufferedReader(reader);

            boolean done = false;
            while (!done) {
                String line = breader.readLine();
                if (line == null) {
                    done = true;
                    continue;
                }
                LOGGER.info(methodName + ": " + line);
            }

            // Waiting starts only after the output has reached end of stream, so exitValue is read
            // from a finished process.
            proc.waitFor();
            result = proc.exitValue();
            LOGGER.info(methodName + ": result= " + result);
            return result == 0;
        } catch (Exception e) {
            LOGGER.info(e.toString());
            return false;
        }
    }

	/**
	 * Tries three source version properties in a fixed order and returns the first that is not the
	 * undefined marker; the last one is returned as is, marker or not, so the caller's comparison
	 * decides. A missing property makes equals throw, which execute's outer catch turns into
	 * false.
	 */
	private String getSourceXDVersion() {

        String version = System
                .getProperty("XD_MIGRATION_SOURCE_XD_VERSION");
        if (!version.equals(undefinedVar)) {
            return version;
        }

        version = System.getProperty("XD_MIGRATION_SOURCE_WXD_VERSION");
        if (!version.equals(undefinedVar)) {
            return version;
        }

        version = System.getProperty("XD_MIGRATION_SOURCE_WXDOP_VERSION");
        return version;
    }

    /**
     * Reads the node's target node-metadata.properties and looks for the os390 setting as a plain
     * substring. A file that cannot be read is logged and the node is treated as not os390.
     */
    private boolean isZosNode(String nodeName) {

        boolean isZosNode = false;
        try {
            String fileName = targetNodePath + File.separator + nodeName
                    + File.separator + "node-metadata.properties";
            String content = FileHelper.getDocumentAsString(fileName);
            if (content.indexOf("com.ibm.websphere.nodeOperatingSystem=os390") != -1) {
                isZosNode = true;
            }
        } catch (Exception e) {
            LOGGER.info(e.toString());
        }
        LOGGER.info(nodeName + " isZosNode=" + isZosNode);
        return isZosNode;
    }

    /**
     * Builds a wsadmin call against the dmgr as an argument list, for example ".../bin/wsadmin.sh
     * -conntype SOAP -host h -port 8879 -lang jython -f .../updateODRsProcNames.py node1". The
     * credentials arguments are left out unless both user and password were supplied.
     */
    private List<String> getUpdateODRsProcNamesCmd(String dmgrConnType,
                                             String dmgrHost,
                                             String dmgrPort, String nodeName) {
        // The script path and credentials are added as separate list items, matching
        // executeScriptCommand's use of ProcessBuilder.
        List<String> cmd = new ArrayList<String>();

        cmd.addAll(Arrays.asList(targetProfilePath + File.separator + "bin" + File.separator + wsAdminScriptName,
                "-conntype", dmgrConnType, "-host", dmgrHost, "-port", dmgrPort));

        // Credentials are added only when neither is the undefined marker, the same rule as the
        // connector's gsenabled setting.
        if (!userName.equals(undefinedVar)
                && !password.equals(undefinedVar)) {
            cmd.addAll(Arrays.asList("-username", userName, "-password", password));
        }

        cmd.addAll(Arrays.asList("-lang", "jython", "-f"));

        File file = new File(targetWASHome +
                             File.separator +
                             "profileTemplates" +
                             File.separator +
                             "management" +
                             File.separator +
                             "actions" +
                             File.separator +
                             "scripts" +
                             File.separator +
                             "updateODRsProcNames.py");

        String strFile = file.toString();
        // The fallback path is used without checking that it exists; if it does not, wsadmin fails
        // and executeScriptCommand returns false.
        if (!file.exists()) {
            // fall back to the cell/dmgr profile template location
            strFile = targetWASHome +
                      File.separator +
                      "profileTemplates" +
                      File.separator +
                      "cell" +
                      File.separator +
                      "dmgr" +
                      File.separator +
                      "actions" +
                      File.separator +
                      "scripts" +
                      File.separator +
                      "updateODRsProcNames.py";
        }

        // The node name is the script's only positional argument after the script file.
        cmd.add(strFile);
        cmd.add(nodeName);
        return cmd;
    }

    /**
     * Builds the routing work class for a cu, whose matchAction is "permit:" followed by the cu
     * name, with one child element per module in list order.
     */
    private Document createRoutingWorkClassDocument(String cusName,
                                                    List<String> moduleNames) throws Exception {

        DocumentBuilder builder = null;

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        builder = factory.newDocumentBuilder();
        Document document = builder.newDocument();

        String xminsURI = "http://www.omg.org/XMI";
        Element rules = document.createElement("workClass:WorkClass");
        rules.setAttribute("matchAction", "permit:" + cusName);
        rules.setAttribute("name", "Default_HTTP_WC");
        rules.setAttribute("description", "");
        rules.setAttributeNS(xminsURI, "xmi:id", "Default_HTTP_WC");
        rules.setAttributeNS(xminsURI, "xmi:version", "2.0");
        rules.setAttribute("xmlns:workClass", "http:///workClass.ecore");
        rules.setAttribute("xmlns:xmi", xminsURI);
        // One workClassModules child per module, each with its own xmi:id. The id has the form
        // "Default_HTTP_WC:!:<cu>:!:<module>", so cu "app1" with module "web.war" gives
        // "Default_HTTP_WC:!:app1:!:web.war".
        int index = 0;
        for (String moduleName : moduleNames) {
            Element module = document.createElement("workClassModules");
            // The counter starts at 0 for each document, so three modules get the suffixes _0, _1
            // and _2 after the fixed prefix.
            module.setAttributeNS(xminsURI, "xmi:id", "WorkClassModule_1865871863671_" + index++);
            module.setAttribute("moduleName", moduleName);
            module.setAttribute("matchExpression", "*");
            module.setAttribute("id", "Default_HTTP_WC:!:" + cusName + ":!:" + moduleName);
            rules.appendChild(module);
        }
        document.appendChild(rules);

        return document;
    }

    /**
     * Same structure as the routing work class, but with matchAction Default_TC and a different
     * xmi:id prefix for the module elements.
     */
    private Document createServiceWorkClassDocument(String cusName, 
                                                    List<String> moduleNames) throws Exception {

        DocumentBuilder builder = null;

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        builder = factory.newDocumentBuilder();
        Document document = builder.newDocument();
        String xminsURI = "http://www.omg.org/XMI";
        Element rule = document.createElement("workClass:WorkClass");
        rule.setAttribute("matchAction", "Default_TC");
        rule.setAttribute("name", "Default_HTTP_WC");
        rule.setAttribute("description", "");
        rule.setAttributeNS(xminsURI, "xmi:id", "Default_HTTP_WC");
        rule.setAttributeNS(xminsURI, "xmi:version", "2.0");
        rule.setAttribute("xmlns:workClass", "http:///workClass.ecore");
        rule.setAttribute("xmlns:xmi", xminsURI);
        int index = 0;
        for (String moduleName : moduleNames) {
            Element module = document.createElement("workClassModules");
            // The counter restarts at 0, so the routing and service documents for one cu have
            // matching suffixes but distinct ids through their prefixes.
            module.setAttributeNS(xminsURI, "xmi:id", "WorkClassModule_1865871863672_" + index++);
            module.setAttribute("moduleName", moduleName);
            module.setAttribute("matchExpression", "*");
            module.setAttribute("id", "Default_HTTP_WC:!:" + cusName + ":!:" + moduleName);
            rule.appendChild(module);
        }
        document.appendChild(rule);

        return document;
    }
}
