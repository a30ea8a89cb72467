/*
 * Migrates the dynamic clusters of a deployment manager profile whose source product version
 * starts with 6.0.2. execute reads every setting from system properties and finds each cluster
 * under the source cell's nodegroups/<group>/dynamicclusters directories. It copies each cluster
 * to the target cell's dynamicclusters directory and rewrites the copied dynamiccluster.xml with a
 * membership policy naming the original node group. When the first three characters of the source
 * and target WAS versions differ, setupDynamicClusterDiffList602To61 builds a ServerFileDiff for
 * the cluster's server template in a z/OS or a distributed variant, ConfigDiffUtils applies it,
 * and a 7.0 target gets a further helper pass. The undefinedVar sentinel is shared by execute and
 * getSourceXDVersion, and the first copy, parse, upgrade or write failure ends the run with false.
 */
package com.ibm.websphere.migration;

import com.ibm.websphere.migration.diff.ConfigAttribute;
import com.ibm.websphere.migration.diff.ConfigDiffUtils;
import com.ibm.websphere.migration.diff.ConfigElementKey;
import com.ibm.websphere.migration.diff.ServerDiff;
import com.ibm.websphere.migration.diff.ServerFileDiff;
import com.ibm.websphere.migration.helper.DynamicClusterHelper;
import com.ibm.websphere.migration.helper.FileHelper;
import com.ibm.ws.install.configmanager.ijc.IJC;
import com.ibm.ws.install.configmanager.launcher.Launcher;
import com.ibm.ws.install.configmanager.logging.LoggerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Runs as an IJC step: the caller invokes execute and reads its boolean result. True covers both a
 * completed migration and the early exits where nothing needs migrating, so a true result alone
 * does not show whether any file was touched; only the log tells the two apart.
 */
public class MigrateDynamicClusters602 implements IJC{

    /**
     * One static logger shared by every instance and created when the class is loaded. Progress,
     * skip reasons and the cause of every false result are reported only through it, since
     * getOutput and getErrorOutput return null, so these info messages are the one trace a failed
     * migration leaves.
     */
    private static final Logger LOGGER = LoggerFactory.reinitAndCreateLogger(Launcher.class);
    
    /**
     * Sentinel taken from the XD_MIGRATION_NOT_DEFINED property when the object is built; a
     * version property equal to it counts as not set. execute and getSourceXDVersion both compare
     * against it with equals. If the property is absent the field is null, and equals(null) is
     * false for any version string, so no version is then treated as unset.
     */
    private String undefinedVar = System.getProperty("XD_MIGRATION_NOT_DEFINED");
	
    /**
     * Nothing to do here beyond the field initialisers, which run as part of construction;
     * undefinedVar is captured at that moment, so a later change to the system property has no
     * effect on this instance.
     */
    public MigrateDynamicClusters602()
    {
    }

    /**
     * Returns null: execute collects no output text, and everything it reports goes to LOGGER
     * instead.
     */
    public String getOutput()
    {
        return null;
    }

    /**
     * Returns null for the same reason; failures are logged by execute and signalled only through
     * its false result.
     */
    public String getErrorOutput()
    {
        return null;
    }

    /**
     * Returns true when there is nothing to migrate or when every cluster has been handled, and
     * false at the first failure. Each cluster goes through a fixed order: copy the directory,
     * rewrite dynamiccluster.xml inside the copy, then upgrade the copy's server template. The
     * later steps read the files the copy created, so the copy has to come first. A false result
     * leaves the clusters handled before it in place at the target, and the 6.1 clean-up after the
     * loop runs only if the loop finishes.
     */
    public boolean execute() {
		
		// The dmgr flag is compared with this property's value instead of a literal, so the
		// launcher decides which string stands for false.
		String falseValue = System.getProperty("XD_MIGRATION_FALSE");
		LOGGER.info("MigrateDynamicClusters602: isFalse: " + falseValue);
		
		String isDmgrProfile = System.getProperty("XD_MIGRATION_IS_DMGR_PROFILE");
		LOGGER.info("MigrateDynamicClusters602: isDmgrProfile: " + isDmgrProfile);
		// Migration is skipped only when the flag string equals the false value exactly; any other
		// string, including a different spelling or case of false, is handled as a deployment
		// manager profile and carries on.
		if (isDmgrProfile.equals(falseValue)) {
			//This is not a Dmgr therefore there is no migration.
			LOGGER.info("MigrateDynamicClusters602: This is not a Dmgr profile therefore there is no migration needed here.");
			return true;
		}
		
		// Resolved from the XD, WXD and WXD OP version properties in that order; see
		// getSourceXDVersion for how the sentinel steers the choice.
		String xdSourceVersion = getSourceXDVersion();
		LOGGER.info("MigrateDynamicClusters602: xdSourceVersion: " + xdSourceVersion);
		if ((xdSourceVersion.equals(undefinedVar)) || (!xdSourceVersion.startsWith("6.0.2"))) {
			//This is not xd 6.0.2 therefore there is no migration.
			LOGGER.info("MigrateDynamicClusters602: This is not XD 6.0.2 therefore there is no migration needed here.");
			return true;
		}
		
		// Only the first three characters of this and the target WAS version are compared per
		// cluster, and both are also tested with startsWith for 6.1 (clean-up) and the target for
		// 7.0 (second template pass).
		String sourceWASVersion = System.getProperty("XD_MIGRATION_SOURCE_WAS_VERSION");
		LOGGER.info("MigrateDynamicClusters602: sourceWASVersion: " + sourceWASVersion);

		// Root of the source profile; the node group tree is read under its config/cells/<cell>
		// directory and is only read, never written, in this method.
		String sourcePath = System.getProperty("XD_MIGRATION_SOURCE_PROFILE_PATH");
		LOGGER.info("MigrateDynamicClusters602: sourcePath: " + sourcePath);

		String targetWASVersion = System.getProperty("XD_MIGRATION_TARGET_WAS_VERSION");
		LOGGER.info("MigrateDynamicClusters602: targetWASVersion: " + targetWASVersion);
		
		// Root of the target profile; copies, rewritten XML and the 6.1 clean-up all happen under
		// this path.
		String targetPath = System.getProperty("XD_MIGRATION_TARGET_PROFILE_PATH");
		LOGGER.info("MigrateDynamicClusters602: targetPath: " + targetPath);

		// The same target cell name is used to build both the source and the target paths, so the
		// cell directory must have the same name in both profiles for the clusters to be found.
		String cellName = System.getProperty("XD_MIGRATION_TARGET_CELL_NAME");
		LOGGER.info("MigrateDynamicClusters602: cellName: " + cellName);
		
		// Directory names under config/cells/<cell>. NODEGROUPS and DYNAMICCLUSTERS are used again
		// after the loop to build the node-group level directory that the 6.1 clean-up deletes.
		final String NODEGROUPS = "nodegroups";
		final String DYNAMICCLUSTERS = "dynamicclusters";
		final String CELLS = "cells";
		
		//Example source: /usr/WebSphere/AppServer/profiles/DefaultProfileND/config/cells/Cell01/nodegroups
		String sourceNodeGroupPath = sourcePath + File.separator + "config" + File.separator + CELLS + File.separator + cellName + File.separator + NODEGROUPS;
		LOGGER.info("MigrateDynamicClusters602: sourceNodeGroupPath: " + sourceNodeGroupPath);

		//Example target: /usr/DeploymentManagerProfile/config/cells/Cell01/dynamicclusters
		String targetDynamicClusterPath = targetPath + File.separator + "config" + File.separator + CELLS + File.separator + cellName + File.separator + DYNAMICCLUSTERS;
		// With source /p1, target /p2 and cell C1, the two paths are
		// /p1/config/cells/C1/nodegroups (read) and /p2/config/cells/C1/dynamicclusters (written).
		LOGGER.info("MigrateDynamicClusters602: targetDynamicClusterPath: " + targetDynamicClusterPath);

		//build old dynamic clusters list
		List oldDynamicClustersList = buildOldDynamicClustersList(sourceNodeGroupPath);
		
		//This is the xml tag name for thread pools.
		final String THREADPOOLS = "threadPools";
		
		// Iterates the entries built by buildOldDynamicClustersList in the order they were found,
		// group by group. An empty list skips the loop entirely, and the method then returns true
		// after the optional 6.1 clean-up.
		for (Iterator iter = oldDynamicClustersList.iterator(); iter.hasNext();) {

			NodeGroupDynamicClusterObject ngd = (NodeGroupDynamicClusterObject)iter.next();

			String sourceDynamicClusterPath = ngd.getDynamicClusterPath();
			// The target directory is named after the cluster alone, dropping the node group
			// level: .../nodegroups/NG1/dynamicclusters/DC1 in the source becomes
			// .../dynamicclusters/DC1 in the target. Two groups holding clusters of the same name
			// would therefore copy into the same target directory.
			String targetDynamicClusterFileName = targetDynamicClusterPath + File.separator + ngd.getDynamicClusterName();
			
			//copy directory from source to target.
			try {
				LOGGER.info("MigrateDynamicClusters602: copying directory from " + sourceDynamicClusterPath + " to " + targetDynamicClusterFileName);
				// A false return and a thrown exception are handled the same way: both log the
				// paths and stop the whole run at once, so clusters later in the list are neither
				// copied nor updated.
				boolean result = FileHelper.copyDirectory(sourceDynamicClusterPath, targetDynamicClusterFileName);
				if (!result)
				{
					LOGGER.info("MigrateDynamicClusters602: failed to copy directory from " + sourceDynamicClusterPath + " to " + targetDynamicClusterFileName);
					return false;  //no need to continue
				}
			}
			catch (Exception e) {
				LOGGER.info("MigrateDynamicClusters602: failed to copy directory from " + sourceDynamicClusterPath + " to " + targetDynamicClusterFileName);
				return false;  //no need to continue
			}
			
			//update dynamiccluster.xml file.
			String dynamicClusterXMLFileName = targetDynamicClusterFileName + File.separator + "dynamiccluster.xml";
			// Checks the copied file, not the source. A missing dynamiccluster.xml is not treated
			// as an error: the rewrite is skipped and the server template step below still runs
			// for this cluster.
			if (FileHelper.doesFileExists(dynamicClusterXMLFileName)) {
				Document dom = null;
				
				try {
					LOGGER.info("MigrateDynamicClusters602: getting file " + dynamicClusterXMLFileName);
					// A parse failure ends the run before this cluster's XML is changed, although
					// the directory copy made above stays at the target.
					dom = FileHelper.getXMLDocument(dynamicClusterXMLFileName);
				}
				catch(Exception e) {
					LOGGER.info("MigrateDynamicClusters602: failed to get file " + dynamicClusterXMLFileName);
					return false;  //no need to continue
				}
				
				LOGGER.info("MigrateDynamicClusters602: updating file " + dynamicClusterXMLFileName);
				
				// Edits the parsed tree in memory only; nothing reaches disk until
				// writeXMLDocument below. The node group name is the source directory the cluster
				// was found in, which is how the group membership survives moving the cluster out
				// of the node group tree.
				updateDynamicClusterDocument(dom, ngd.getNodeGroupName());
				
				try {
					LOGGER.info("MigrateDynamicClusters602: writing file " + dynamicClusterXMLFileName);
					// Overwrites the copied dynamiccluster.xml in place with the edited tree; a
					// write failure ends the run with the copy already present but not updated.
					FileHelper.writeXMLDocument(dom, dynamicClusterXMLFileName);
				}
				catch(Exception e) {
					LOGGER.info("MigrateDynamicClusters602: failed to write file " + dynamicClusterXMLFileName);
					return false;  //no need to continue
				}
			}			
			
			// Versions shorter than three characters, such as an empty string, cannot be compared
			// and end the run with false. The check is made per cluster, after the copy and
			// rewrite, so the first cluster is already at the target when it fails.
			if ((sourceWASVersion.length() >= 3) && (targetWASVersion.length() >= 3)) {
				if (!(sourceWASVersion.substring(0, 3)).equals(targetWASVersion.substring(0, 3))) {
					//Source and target WAS versions differ, so the server template has to be migrated.

					String dynamicClusterXML = targetDynamicClusterPath + File.separator + ngd.getDynamicClusterName() + 
							File.separator + "servers" + File.separator + ngd.getDynamicClusterName() + File.separator + "server.xml";
					// For cluster DC1 the template path is
					// .../dynamicclusters/DC1/servers/DC1/server.xml inside the copy. Its z/OS
					// status is read before parsing and decides both which branch of the diff
					// builder runs and whether the WebContainer pool id is looked up.
					boolean isZOS = DynamicClusterHelper.isZOSServerTemplate(dynamicClusterXML);
					
					try {
						LOGGER.info("MigrateDynamicClusters602: getting file " + dynamicClusterXML);
						Document dom = FileHelper.getXMLDocument(dynamicClusterXML);
						
						//Get and save the xmi ids of the old thread pools.
						Properties savedThreadPoolNameObjects = new Properties();

						String threadPoolName = "SIBFAPThreadPool";
						// The xmi:id of the existing SIBFAPThreadPool under threadPools is kept so
						// the new outbound SIB channels can point their threadPool attribute at
						// it. Properties is a Hashtable, so a null id passed to put raises
						// NullPointerException, which the catch below turns into a false result.
						String threadPoolNameXmiId = DynamicClusterHelper.getXmiIDByName(dom, THREADPOOLS, threadPoolName);
                        LOGGER.info("MigrateDynamicClusters602: " + threadPoolName + "=" + threadPoolNameXmiId);
						savedThreadPoolNameObjects.put(threadPoolName,threadPoolNameXmiId);
						
						// z/OS templates also need the WebContainer pool id, which the z/OS branch
						// puts on the TCP_1 to TCP_4 inbound channels; the distributed branch does
						// not read it.
						if (isZOS) {
							LOGGER.info("MigrateDynamicClusters602: this is z/OS dynamic cluster = " + ngd.getDynamicClusterName() );
							threadPoolName = "WebContainer";
							threadPoolNameXmiId = DynamicClusterHelper.getXmiIDByName(dom, THREADPOOLS, threadPoolName);
                            LOGGER.info("MigrateDynamicClusters602: " + threadPoolName + "=" + threadPoolNameXmiId);
							savedThreadPoolNameObjects.put(threadPoolName,threadPoolNameXmiId);
						}
						
						// Builds the list of additions only; elements are created from dom but not
						// attached, so the tree is unchanged until updateXMLDocument applies the
						// diff.
						ServerDiff diff = setupDynamicClusterDiffList602To61(dom, savedThreadPoolNameObjects, isZOS);
						
						LOGGER.info("MigrateDynamicClusters602: updating file " + dynamicClusterXML);
						// The returned tree is the one written and passed on; dom itself is not
						// written after this point, so later steps must use newDom.
						Document newDom = ConfigDiffUtils.updateXMLDocument(dom, diff);
						
						LOGGER.info("MigrateDynamicClusters602: writing file " + dynamicClusterXML);
						FileHelper.writeXMLDocument(newDom, dynamicClusterXML);
						
						// A 7.0 target gets a second pass that lifts the already upgraded tree
						// from 6.1 to 7.0 level, written over the same file; any other target,
						// such as 6.1, stops after the first write.
						if (targetWASVersion.startsWith("7.0")) {
							LOGGER.info("MigrateDynamicClusters602: updating server.xml to ND 7.0 level");
							Document newDom2 = DynamicClusterHelper.updatedDCServerTemplateDocument61To70(newDom, isZOS);
							LOGGER.info("MigrateDynamicClusters: writing file " + dynamicClusterXML);
							FileHelper.writeXMLDocument(newDom2, dynamicClusterXML);
						}
					}
					catch(Exception e) {
						// Any failure in the pool lookups, diff building, applying or either write
						// ends the run. If it happens after the first write, server.xml is left at
						// the 6.1 level on disk.
						LOGGER.info("MigrateDynamicClusters602: failed to migrate file " + dynamicClusterXML);
						return false;  //no need to continue
					}
				}
			} else {
				// Reached when either WAS version is shorter than three characters; the run stops
				// with false and later clusters are not processed.
				LOGGER.info("MigrateDynamicClusters602: migration failed!!! unrecognized sourceWASVersion=" + 
						sourceWASVersion + " or targetWASVersion=" + targetWASVersion);
				return false;
			}
		}
		
		//If this is 6.1 delete old directory
		if ((sourceWASVersion.startsWith("6.1")) && (targetWASVersion.startsWith("6.1"))) {
			// Runs only when both versions start with 6.1 and the loop above finished. It walks
			// the same cluster list, so a group holding several clusters is visited once per
			// cluster; after the first deletion the existence check below skips the repeats.
			for (Iterator iter = oldDynamicClustersList.iterator(); iter.hasNext();) {
	
				NodeGroupDynamicClusterObject ngd = (NodeGroupDynamicClusterObject)iter.next();
	
				//example /usr/DeploymentManagerProfile/config/cells/Cell01/nodegroups/DefaultNodeGroup/dynamicclusters
				String dynamicClusterNodeGroupDirectory = targetPath + File.separator + "config" + File.separator + CELLS + 
						File.separator + cellName + File.separator + NODEGROUPS + File.separator + ngd.getNodeGroupName() + 
						File.separator + DYNAMICCLUSTERS;
				
				// The path is built from the target profile, nodegroups/<group>/dynamicclusters,
				// so it removes the node-group level directory inside the target, not anything in
				// the source. A missing directory is skipped without error.
				if (FileHelper.doesDirectoryExists(dynamicClusterNodeGroupDirectory)) {
					LOGGER.info("MigrateDynamicClusters602: deleting old dynamic cluster directory " + dynamicClusterNodeGroupDirectory);
					// A failed delete stops with false; the migrated copies under the cell's
					// dynamicclusters directory stay as they are.
					if (!FileHelper.deleteDir(new File(dynamicClusterNodeGroupDirectory))) {
						LOGGER.info("MigrateDynamicClusters602: failed to delete old dynamic cluster directory " + dynamicClusterNodeGroupDirectory);
						return false;  //no need to continue
					}
				}
			}
		}
		
		// Reached only when every cluster was copied and rewritten and, where the versions
		// required it, its template was upgraded and any 6.1 clean-up succeeded.
		return true;
    }
    
    /**
     * Walks two directory levels: each child of the nodegroups directory is a node group, and each
     * child of that group's dynamicclusters directory is one cluster. For
     * nodegroups/NG1/dynamicclusters holding DC1 and DC2 it yields (NG1, DC1,
     * .../NG1/dynamicclusters/DC1) and (NG1, DC2, .../NG1/dynamicclusters/DC2). Only directory
     * names are used; nothing inside a cluster is read here.
     */
    private List buildOldDynamicClustersList(String sourceNodeGroupPath) {
    	
        // Raw list of NodeGroupDynamicClusterObject entries; the caller casts each element back,
        // so only that type may be added.
        List oldDynamicClusters = new ArrayList();

        LOGGER.info("MigrateDynamicClusters602: looking for the old dynamic clusters");
		// Every subdirectory of nodegroups is taken as a node group name, with no filtering by
		// content.
		List nodeGroupDirList = FileHelper.getChildrenDirName(sourceNodeGroupPath);
		for (Iterator it = nodeGroupDirList.iterator(); it.hasNext();) {
			String nodeGroupName = (String)it.next();

			//Get a list of dynamic cluster directories that may contain old dynamic clusters.
			String nodeGroupDynamicClusterPath = sourceNodeGroupPath + File.separator + nodeGroupName + File.separator + "dynamicclusters";
			// A group whose dynamicclusters directory has no subdirectories contributes no
			// entries, so only groups that actually hold clusters reach the list.
			List dyanmicClusterDirList = FileHelper.getChildrenDirName(nodeGroupDynamicClusterPath);
			for (Iterator itr = dyanmicClusterDirList.iterator(); itr.hasNext();) {
				String dynamicClusterName = (String)itr.next();

				// The stored path is the full source directory, later used as the copy source; the
				// two names are used to build target paths and the membership policy.
				NodeGroupDynamicClusterObject ngd = new NodeGroupDynamicClusterObject(nodeGroupName,dynamicClusterName,(nodeGroupDynamicClusterPath + File.separator + dynamicClusterName)); 
				LOGGER.info("MigrateDynamicClusters602: found dynamic cluster " + dynamicClusterName + " in node group " + nodeGroupName);
				oldDynamicClusters.add(ngd);
			}
		}
		// The count covers all groups together; zero means execute will copy nothing.
		LOGGER.info("MigrateDynamicClusters602: total old dynamic clusters found = " + oldDynamicClusters.size());
		
		return oldDynamicClusters;
    }
    
    /**
     * Depth-first walk from the given node, normally the Document itself, whose children are
     * visited because it is not an element. The first element named dynamiccluster:DynamicCluster,
     * compared ignoring case, on each branch gets its attributes set and its subtree is not
     * entered; sibling branches are still searched, so every such element not nested inside
     * another is updated. For node group DefaultNodeGroup the policy becomes node_nodegroup =
     * 'DefaultNodeGroup'.
     */
    private void updateDynamicClusterDocument(Node node, String nodeGroupName) {
		boolean updated = false;
		if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equalsIgnoreCase("dynamiccluster:DynamicCluster")) {
			Element dynamicClusterElement = (Element) node;
			// setAttribute replaces any value already present, so running this twice on the same
			// file gives the same result; the group name is placed between single quotes as given.
			dynamicClusterElement.setAttribute("membershipPolicy", "node_nodegroup = '" + nodeGroupName + "'");
			dynamicClusterElement.setAttribute("serverType", "APPLICATION_SERVER");
			// The isolation group is set to an empty string and strict isolation to false, so
			// every migrated cluster ends up with no isolation settings whatever the copied file
			// held.
			dynamicClusterElement.setAttribute("isolationGroup", "");
			dynamicClusterElement.setAttribute("strictIsolationEnabled", "false");
			updated = true;
		}
		//Only descend into children until the dynamic cluster element is found.
		if (!updated) {
			NodeList childNodes = node.getChildNodes();
			// getLength is re-read each pass, which is fine because this walk only sets attributes
			// and never adds or removes child nodes.
			for (int i = 0; i < childNodes.getLength(); i++) {
				updateDynamicClusterDocument(childNodes.item(i), nodeGroupName);
			}
		}
    }
    
	/**
	 * Value holder for one discovered cluster: the node group it was found in, its directory name
	 * and its full source path. It is a non-static inner class, so each instance belongs to an
	 * enclosing migration object. The fields are set only by the constructor and have no setters.
	 */
	public class NodeGroupDynamicClusterObject {
		private String nodeGroupName = null;
		private String dynamicClusterName = null;
		private String dynamicClusterPath = null;
		
		public NodeGroupDynamicClusterObject(String nodeGroupName, String dynamicClusterName, String dynamicClusterPath) {
			this.nodeGroupName = nodeGroupName;
			this.dynamicClusterName = dynamicClusterName;
			this.dynamicClusterPath = dynamicClusterPath;
		}
		
		public String getNodeGroupName() {
			return nodeGroupName;
		}
		
		public String getDynamicClusterName() {
			return dynamicClusterName;
		}
		
		/**
		 * Full directory in the source profile, used only as the copy source; target paths are
		 * built from the cluster name instead.
		 */
		public String getDynamicClusterPath() {
			return dynamicClusterPath;
		}
	}
	
	/**
	 * Builds, but does not apply, the changes that bring a 6.0.2 server template to 6.1 level.
	 * Each change is a new element created from xmldoc, left unattached, plus a key naming the
	 * element and a parent key, usually services or components narrowed by an xmi:type key
	 * attribute. xmi:id values are fixed strings and chain elements refer to channels by those
	 * ids, so an id change has to be carried into every chain that lists it.
	 */
	private ServerDiff setupDynamicClusterDiffList602To61(Document xmldoc, Properties threadPoolNameObjects, boolean isZOS) {
		
		// Namespace URI for the xmi prefix; setAttributeNS with the qualified names xmi:type and
		// xmi:id binds those attributes to it, so they serialise as xmi attributes.
		final String XMI_NAMESPACE = "http://www.omg.org/XMI";
		final String PROCESS_SERVER = "process:Server";
		String parentName = null;
		String attrName = null;
		String attrValue = null;
		String itemName = null;
		String nsPrefix = null;
		String elementNS = null;
		Element issElement = null;
		// Reassigned to a new ConfigAttribute before each parent key uses it, so every key set
		// earlier keeps its own attribute object instead of sharing one that later blocks change.
		ConfigAttribute keyAttribute = null;

		ServerFileDiff diffs = new ServerFileDiff();
		
		// The source template's SIBFAPThreadPool xmi:id saved by execute; both branches put it on
		// the SIB_TCP_RMQ_OUT and SIB_TCP_RMQ_SSL_OUT outbound channels so they share the existing
		// pool.
		String wasThreadPoolSIBFAPThreadPool = (String) threadPoolNameObjects.get("SIBFAPThreadPool");
		
		// Branches on the z/OS flag from execute. Both branches add the namespaces, the diagnostic
		// service, SIP and SIB outbound channels and chains, thread pools and the portlet and SIP
		// components; the z/OS branch also adds web container, HTTP and ORB listener channels and
		// chains, more ORB properties, interceptors and plugins.
		if (!isZOS) {
			//Add new or changed items for processing servers.
			
			//**
			//Add namespace, appServerSchemaVer=6.1
			//**
			attrName = "xmlns:applicationserver.sipcontainer";
			// Each namespace declaration is an attribute change on the process:Server root, keyed
			// by the root name alone with no parent key and a null prefix; the four declarations
			// differ only in attribute name and URI.
			attrValue = "www.ibm.com/websphere/appserver/schemas/7.0/applicationserver.sipcontainer.xmi";
			parentName = PROCESS_SERVER;
			itemName = parentName;
			issElement = xmldoc.createElement(parentName);
			ConfigElementKey key1 = new ConfigElementKey();
			key1.setName(parentName);
			ConfigDiffUtils.addAttributeToDifferences(diffs, key1, null, attrName, nsPrefix, 
					attrValue, 0);
			
			//**
			//Add namespace, appServerSchemaVer=6.1
			//**
			attrName = "xmlns:diagnosticproviderservice";
			attrValue = "http://www.ibm.com/websphere/appserver/schemas/5.0/diagnosticproviderservice.xmi";
			parentName = PROCESS_SERVER;
			itemName = parentName;
			issElement = xmldoc.createElement(parentName);
			ConfigElementKey key2 = new ConfigElementKey();
			key2.setName(parentName);
			ConfigDiffUtils.addAttributeToDifferences(diffs, key2, null, attrName, nsPrefix, 
					attrValue, 0);
			
			//**
			//Add namespace, appServerSchemaVer=6.1
			//**
			attrName = "xmlns:portletcontainer";
			attrValue = "http://www.ibm.com/websphere/appserver/schemas/6.0/portletcontainer.xmi";
			parentName = PROCESS_SERVER;
			itemName = parentName;
			issElement = xmldoc.createElement(parentName);
			ConfigElementKey key3 = new ConfigElementKey();
			key3.setName(parentName);
			ConfigDiffUtils.addAttributeToDifferences(diffs, key3, null, 
					attrName, nsPrefix, attrValue,
					0);
			
			//**
			//Add namespace, appServerSchemaVer=6.1
			//**
			attrName = "xmlns:sibresources";
			// The sibresources prefix declared here is the one used by the xmi:type of the
			// RMQOutboundChannel entries added further down, so the two must stay in step.
			attrValue = "http://www.ibm.com/websphere/appserver/schemas/6.0/sibresources.xmi";
			parentName = PROCESS_SERVER;
			itemName = parentName;
			issElement = xmldoc.createElement(parentName);
			ConfigElementKey key4 = new ConfigElementKey();
			key4.setName(parentName);
			ConfigDiffUtils.addAttributeToDifferences(diffs, key4, null, 
					attrName, nsPrefix, attrValue,
					0);
			
			//**
			//Add DiagnosticProviderService
			//**
			itemName = "services";
			// Unlike the other services entries, this one's parent key is process:Server itself
			// with no key attribute, so it is added as a new services child of the root rather
			// than inside an existing service.
			elementNS = "diagnosticproviderservice:DiagnosticProviderService";
			Element childElement = xmldoc.createElement(itemName);
			childElement.setAttributeNS(XMI_NAMESPACE, "xmi:type", elementNS);
			childElement.setAttributeNS(XMI_NAMESPACE, "xmi:id", "DiagnosticProviderService_1165871863671");
			childElement.setAttribute("enable", "true");
			childElement.setAttribute("startupStateCollectionSpec", ".*:.*=0");
			ConfigElementKey diagnosticProviderKey = new ConfigElementKey();
			diagnosticProviderKey.setName("services");

			ConfigElementKey diagnosticParentKey = new ConfigElementKey();
			diagnosticParentKey.setName(PROCESS_SERVER);

			ConfigDiffUtils.addElementToDifferences(diffs, 
					diagnosticProviderKey, diagnosticParentKey, childElement, 
					0);

			//add property
			itemName = "properties";
			Element orbPropertyElem = xmldoc.createElement(itemName);
			// The parent key is services narrowed by xmi:type orb:ObjectRequestBroker, so the
			// property lands under the ORB service and not under any other services element. The
			// distributed branch sets registerServerIORWithLSD to true; the z/OS branch sets the
			// same property to false.
			orbPropertyElem.setAttributeNS(XMI_NAMESPACE, "xmi:id",	"Property_1165871863678");
			orbPropertyElem.setAttribute("name", "com.ibm.websphere.management.registerServerIORWithLSD");
			orbPropertyElem.setAttribute("value", "true");

			ConfigElementKey orbPropertyKey = new ConfigElementKey();
			orbPropertyKey.setName(itemName);
			// setup the parent key to match the ORB service - services[@xmi:type="orb:ObjectRequestBroker"]
			ConfigElementKey orbParentKey = new ConfigElementKey();
			orbParentKey.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("orb:ObjectRequestBroker");
			orbParentKey.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, orbPropertyKey,
					orbParentKey, orbPropertyElem, 0);

			
			
			//**
			//Add the ActivityServiceServerInterceptor - orb:ObjectRequestBroker/interceptors
			//**
			itemName = "interceptors";
			// A new interceptor under the ORB service with id Interceptor_1165871863681; the z/OS
			// branch adds the same interceptor class under its own id, Interceptor_1165871864969.
			Element iioprestartElem = xmldoc.createElement(itemName);
			iioprestartElem.setAttributeNS(XMI_NAMESPACE, "xmi:id", "Interceptor_1165871863681");
			iioprestartElem.setAttribute("name",
					"com.ibm.ws.activity.remote.cos.ActivityServiceServerInterceptor");
			ConfigElementKey interceptorKey = new ConfigElementKey();
			interceptorKey.setName(itemName);
			// setup the parent key to match the ORB service
			ConfigElementKey interceptorParentKey = new ConfigElementKey();
			interceptorParentKey.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("orb:ObjectRequestBroker");
			interceptorParentKey.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, interceptorKey, 
					interceptorParentKey, iioprestartElem,
					0);
			
			
			//**
			//Modify request interceptor (append to new value)
			//**
			itemName = "interceptors";
			// This element has no xmi:id, and its own key carries a name attribute equal to the
			// element's name, so the key identifies an interceptor by that name under the ORB
			// service. It is also the only entry in this method passed 1 rather than 0 as the last
			// argument.
			Element webInterceptor = xmldoc.createElement(itemName);
			webInterceptor.setAttribute("name",
					"com.ibm.ws.activity.ActivityServiceServerInterceptor");
			ConfigElementKey webIntKey = new ConfigElementKey();
			webIntKey.setName(itemName);
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("name");
			keyAttribute
					.setValue("com.ibm.ws.activity.ActivityServiceServerInterceptor");
			webIntKey.setKeyAttribute(keyAttribute);
			ConfigElementKey webIntParentKey = new ConfigElementKey();
			// need to setup the parent to match 
			// services[@xmi:type='orb:ObjectRequestBroker']
			webIntParentKey.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("orb:ObjectRequestBroker");
			webIntParentKey.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, webIntKey,
					webIntParentKey, webInterceptor, 1);

			
			//**
			//Add TCPInboundChannel (new channel)
			//**
			itemName = "transportChannels";
			// Id TCPInboundChannel_1165871863676 opens the SIPCInboundDefault chain below, with
			// SIP_DEFAULTHOST as its endpoint; renaming the id means editing that chain's
			// transportChannels string too.
			Element tcpinElement1 = xmldoc.createElement(itemName);
			tcpinElement1.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"channelservice.channels:TCPInboundChannel");
			tcpinElement1.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"TCPInboundChannel_1165871863676");
			tcpinElement1.setAttribute("name", "TCP_8");
			tcpinElement1.setAttribute("discriminationWeight", "0");
			tcpinElement1.setAttribute("endPointName", "SIP_DEFAULTHOST");
			tcpinElement1.setAttribute("maxOpenConnections", "20000");
			tcpinElement1.setAttribute("inactivityTimeout", "60");
			ConfigElementKey tcpinKey = new ConfigElementKey();
			tcpinKey.setName(itemName);

			// setup the parent key to match the TransportChannelService
			ConfigElementKey tcpinParentKey = new ConfigElementKey();
			// Every transport channel and chain in both branches uses this same parent key shape,
			// services with xmi:type channelservice:TransportChannelService, built afresh for each
			// entry.
			tcpinParentKey.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			tcpinParentKey.setKeyAttribute(keyAttribute);

			ConfigDiffUtils.addElementToDifferences(diffs, tcpinKey,

			tcpinParentKey, tcpinElement1, 0);

			
			//**
			//Add TCPInboundChannel 1 (new channel)
			//**
			itemName = "transportChannels";
			// TCP_9, id ending 677, opens the SIPCInboundDefaultSecure chain and is bound to the
			// SIP_DEFAULTHOST_SECURE endpoint, the secure counterpart of TCP_8.
			Element tcpinElement2 = xmldoc.createElement(itemName);
			tcpinElement2.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"channelservice.channels:TCPInboundChannel");
			tcpinElement2.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"TCPInboundChannel_1165871863677");
			tcpinElement2.setAttribute("name", "TCP_9");
			tcpinElement2.setAttribute("discriminationWeight", "0");
			tcpinElement2.setAttribute("endPointName", "SIP_DEFAULTHOST_SECURE");
			tcpinElement2.setAttribute("maxOpenConnections", "20000");
			tcpinElement2.setAttribute("inactivityTimeout", "60");
			ConfigElementKey tcpinKey2 = new ConfigElementKey();
			tcpinKey2.setName(itemName);

			// setup the parent key to match the TransportChannelService
			ConfigElementKey tcpinParentKey2 = new ConfigElementKey();
			tcpinParentKey2.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			tcpinParentKey2.setKeyAttribute(keyAttribute);

			ConfigDiffUtils.addElementToDifferences(diffs, tcpinKey2,
					tcpinParentKey2, tcpinElement2, 0);

			
			//**
			//Add a transportChannel 2 (new channel)
			//**
			itemName = "transportChannels";
			// SSL_5, id SSLInboundChannel_1165871863674, sits between TCP_9 and SIP_2 in the
			// secure SIP chain; its weight of 1 lies between the TCP channels at 0 and the SIP
			// channels at 10.
			Element sslinChElement = xmldoc.createElement(itemName);
			sslinChElement.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"channelservice.channels:SSLInboundChannel");
			sslinChElement.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"SSLInboundChannel_1165871863674");
			sslinChElement.setAttribute("name", "SSL_5");
			sslinChElement.setAttribute("discriminationWeight", "1");
			ConfigElementKey sslinChKey = new ConfigElementKey();
			sslinChKey.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey sslinChParentKey = new ConfigElementKey();
			sslinChParentKey.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			sslinChParentKey.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, sslinChKey,

			sslinChParentKey, sslinChElement, 0);

			
			
			//**
			//Add transport channel 3 (new channel)
			//**
			itemName = "transportChannels";
			// SIP_1, SIP_2 and SIP_3, ids ending 671, 672 and 673, feed the plain, secure and UDP
			// SIP chains respectively, each with discrimination weight 10.
			Element sipinChElement = xmldoc.createElement(itemName);
			sipinChElement.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"channelservice.channels:SIPInboundChannel");
			sipinChElement.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"SIPInboundChannel_1165871863671");
			sipinChElement.setAttribute("name", "SIP_1");
			sipinChElement.setAttribute("discriminationWeight", "10");
			ConfigElementKey sipinChKey = new ConfigElementKey();
			sipinChKey.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey sipinChParentKey = new ConfigElementKey();
			sipinChParentKey.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			sipinChParentKey.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, sipinChKey,

			sipinChParentKey, sipinChElement, 0);
			
			
			
			//**
			//Add transport channel 4 (new channel)
			//**
			itemName = "transportChannels";
			Element sipinChElement2 = xmldoc.createElement(itemName);
			sipinChElement2.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"channelservice.channels:SIPInboundChannel");
			sipinChElement2.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"SIPInboundChannel_1165871863672");
			sipinChElement2.setAttribute("name", "SIP_2");
			sipinChElement2.setAttribute("discriminationWeight", "10");
			ConfigElementKey sipinChKey2 = new ConfigElementKey();
			sipinChKey2.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey sipinChParentKey2 = new ConfigElementKey();
			sipinChParentKey2.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			sipinChParentKey2.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, sipinChKey2,

			sipinChParentKey2, sipinChElement2, 0);
			
			
			
			//**
			//Add transport channel 5 (new channel)
			//**
			itemName = "transportChannels";
			Element sipinChElement3 = xmldoc.createElement(itemName);
			sipinChElement3.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"channelservice.channels:SIPInboundChannel");
			sipinChElement3.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"SIPInboundChannel_1165871863673");
			sipinChElement3.setAttribute("name", "SIP_3");
			sipinChElement3.setAttribute("discriminationWeight", "10");
			ConfigElementKey sipinChKey3 = new ConfigElementKey();
			sipinChKey3.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey sipinChParentKey3 = new ConfigElementKey();
			sipinChParentKey3.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			sipinChParentKey3.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, sipinChKey3,

			sipinChParentKey3, sipinChElement3, 0);
			
			
			
			//**
			//Add transport channel 6 (new channel)
			//**
			itemName = "transportChannels";
			// SIPCC_1 to SIPCC_3 close the three SIP chains and reuse the id endings 671, 672 and
			// 673 of the matching SIP channels; the different type prefix keeps the ids distinct.
			// Their weight is 100.
			Element sipcontChElement = xmldoc.createElement(itemName);
			sipcontChElement.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"channelservice.channels:SIPContainerInboundChannel");
			sipcontChElement.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"SIPContainerInboundChannel_1165871863671");
			sipcontChElement.setAttribute("name", "SIPCC_1");
			sipcontChElement.setAttribute("discriminationWeight", "100");
			ConfigElementKey sipcontChKey = new ConfigElementKey();
			sipcontChKey.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey sipcontChParentKey = new ConfigElementKey();
			sipcontChParentKey.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			sipcontChParentKey.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, sipcontChKey,

			sipcontChParentKey, sipcontChElement, 0);
			
			
			
			//**
			//Add transport channel 7 (new channel)
			//**
			itemName = "transportChannels";
			Element sipcontChElement2 = xmldoc.createElement(itemName);
			sipcontChElement2.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"channelservice.channels:SIPContainerInboundChannel");
			sipcontChElement2.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"SIPContainerInboundChannel_1165871863672");
			sipcontChElement2.setAttribute("name", "SIPCC_2");
			sipcontChElement2.setAttribute("discriminationWeight", "100");
			ConfigElementKey sipcontChKey2 = new ConfigElementKey();
			sipcontChKey2.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey sipcontChParentKey2 = new ConfigElementKey();
			sipcontChParentKey2.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			sipcontChParentKey2.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, sipcontChKey2,

			sipcontChParentKey2, sipcontChElement2, 0);
			
			
			
			//**
			//Add transport channel 8 (new channel)
			//**
			itemName = "transportChannels";
			Element sipcontChElement3 = xmldoc.createElement(itemName);
			sipcontChElement3.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"channelservice.channels:SIPContainerInboundChannel");
			sipcontChElement3.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"SIPContainerInboundChannel_1165871863673");
			sipcontChElement3.setAttribute("name", "SIPCC_3");
			sipcontChElement3.setAttribute("discriminationWeight", "100");
			ConfigElementKey sipcontChKey3 = new ConfigElementKey();
			sipcontChKey3.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey sipcontChParentKey3 = new ConfigElementKey();
			sipcontChParentKey3.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			sipcontChParentKey3.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, sipcontChKey3,

			sipcontChParentKey3, sipcontChElement3, 0);
			
			
			
			//**
			//Add transport channel 10 (new channel)
			//**
			itemName = "transportChannels";
			// UDP_1, id UDPInboundChannel_1165871863671, opens SIPCInboundDefaultUDP and shares
			// the SIP_DEFAULTHOST endpoint with TCP_8, so that endpoint is served over both TCP
			// and UDP.
			Element udpinChElement10 = xmldoc.createElement(itemName);
			udpinChElement10.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"channelservice.channels:UDPInboundChannel");
			udpinChElement10.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"UDPInboundChannel_1165871863671");
			udpinChElement10.setAttribute("name", "UDP_1");
			udpinChElement10.setAttribute("discriminationWeight", "0");
			udpinChElement10.setAttribute("endPointName", "SIP_DEFAULTHOST");

			ConfigElementKey udpinChKey10 = new ConfigElementKey();
			udpinChKey10.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey udpinChParentKey10 = new ConfigElementKey();
			udpinChParentKey10.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			udpinChParentKey10.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, udpinChKey10,

			udpinChParentKey10, udpinChElement10, 0);
			
			
			
			//**
			//Add transport channel 11 (new channel)
			//**
			itemName = "transportChannels";
			// TCPOutboundChannel_1165871863677 is the last channel of OutboundBasicWMQClient. It
			// shares the 677 ending with TCP_9's inbound id, but the type prefix keeps the two ids
			// apart.
			Element tcpoutChElement11 = xmldoc.createElement(itemName);
			tcpoutChElement11.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"channelservice.channels:TCPOutboundChannel");
			tcpoutChElement11.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"TCPOutboundChannel_1165871863677");
			tcpoutChElement11.setAttribute("name", "SIB_TCP_RMQ_OUT");
			// threadPool holds the xmi:id read from the template being upgraded rather than a
			// fixed id, so the reference matches whatever id that file gave its SIBFAPThreadPool.
			tcpoutChElement11.setAttribute("threadPool", wasThreadPoolSIBFAPThreadPool);
			ConfigElementKey tcpoutChKey11 = new ConfigElementKey();
			tcpoutChKey11.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey tcpoutChParentKey11 = new ConfigElementKey();
			tcpoutChParentKey11.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			tcpoutChParentKey11.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, tcpoutChKey11,

			tcpoutChParentKey11, tcpoutChElement11, 0);
			
			
			
			//**
			//Add transport channel 12 (new channel)
			//**
			itemName = "transportChannels";
			// TCPOutboundChannel_1165871863678 is the last channel of OutboundSecureWMQClient and
			// takes the same pool reference as SIB_TCP_RMQ_OUT.
			Element tcpoutChElement12 = xmldoc.createElement(itemName);
			tcpoutChElement12.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"channelservice.channels:TCPOutboundChannel");
			tcpoutChElement12.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"TCPOutboundChannel_1165871863678");
			tcpoutChElement12.setAttribute("name", "SIB_TCP_RMQ_SSL_OUT");
			tcpoutChElement12.setAttribute("threadPool", wasThreadPoolSIBFAPThreadPool);
			ConfigElementKey tcpoutChKey12 = new ConfigElementKey();
			tcpoutChKey12.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey tcpoutChParentKey12 = new ConfigElementKey();
			tcpoutChParentKey12.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			tcpoutChParentKey12.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, tcpoutChKey12,

			tcpoutChParentKey12, tcpoutChElement12, 0);
			
			
			
			//**
			//Add transport channel 13 (new channel)
			//**
			itemName = "transportChannels";
			// SSLOutboundChannel_1165871863674 is the middle channel of OutboundSecureWMQClient;
			// it shares its ending with SSL_5's inbound id but not its type prefix.
			Element sslOutChElement13 = xmldoc.createElement(itemName);
			sslOutChElement13.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"channelservice.channels:SSLOutboundChannel");
			sslOutChElement13.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"SSLOutboundChannel_1165871863674");
			sslOutChElement13.setAttribute("name", "SIB_SSL_RMQ_SSL_OUT");
			ConfigElementKey sslOutChKey13 = new ConfigElementKey();
			sslOutChKey13.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey sslOutChParentKey13 = new ConfigElementKey();
			sslOutChParentKey13.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			sslOutChParentKey13.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, sslOutChKey13,

			sslOutChParentKey13, sslOutChElement13, 0);
			
			
			
			//**
			//Add transport channel 14 (new channel)
			//**
			itemName = "transportChannels";
			// RMQOutboundChannel_1165871863671 opens OutboundSecureWMQClient; its xmi:type uses
			// the sibresources prefix declared among the namespace entries above.
			Element rmqOutChElement14 = xmldoc.createElement(itemName);
			rmqOutChElement14.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"sibresources:RMQOutboundChannel");
			rmqOutChElement14.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"RMQOutboundChannel_1165871863671");
			rmqOutChElement14.setAttribute("name", "SIB_RMQ_RMQ_SSL_OUT");
			ConfigElementKey rmqOutChKey14 = new ConfigElementKey();
			rmqOutChKey14.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey rmqOutChParentKey14 = new ConfigElementKey();
			rmqOutChParentKey14.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			rmqOutChParentKey14.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, rmqOutChKey14,

			rmqOutChParentKey14, rmqOutChElement14, 0);
			
			
			
			//**
			//Add transport channel 15 (new channel)
			//**
			itemName = "transportChannels";
			// RMQOutboundChannel_1165871863672 opens OutboundBasicWMQClient, the plain counterpart
			// of the secure chain.
			Element rmqOutChElement15 = xmldoc.createElement(itemName);
			rmqOutChElement15.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"sibresources:RMQOutboundChannel");
			rmqOutChElement15.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"RMQOutboundChannel_1165871863672");
			rmqOutChElement15.setAttribute("name", "SIB_RMQ_RMQ_OUT");
			ConfigElementKey rmqOutChKey15 = new ConfigElementKey();
			rmqOutChKey15.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey rmqOutChParentKey15 = new ConfigElementKey();
			rmqOutChParentKey15.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			rmqOutChParentKey15.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, rmqOutChKey15,
					rmqOutChParentKey15, rmqOutChElement15, 0);
			
			
			
			//**
			//Add chain (new chain)
			//**
			itemName = "chains";
			// transportChannels lists channel ids in order separated by single spaces: TCP_8
			// (676), SIP_1 (671), SIPCC_1 (671). Every id listed is one this branch adds, so the
			// chain and its channels are meant to be applied together.
			Element sipinchain1 = xmldoc.createElement(itemName);
			sipinchain1.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"Chain_1165871863677");
			sipinchain1.setAttribute("name", "SIPCInboundDefault");
			sipinchain1.setAttribute("enable", "true");
			sipinchain1
					.setAttribute("transportChannels",
							"TCPInboundChannel_1165871863676 SIPInboundChannel_1165871863671 SIPContainerInboundChannel_1165871863671");
			ConfigElementKey sipinchain1Key = new ConfigElementKey();
			sipinchain1Key.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey sipinchain1ParentKey = new ConfigElementKey();
			sipinchain1ParentKey.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			sipinchain1ParentKey.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, sipinchain1Key,
					sipinchain1ParentKey, sipinchain1, 0);
			
			
			
			//**
			//Add chain (new chain)
			//**
			itemName = "chains";
			// Four channels in order: TCP_9 (677), SSL_5 (674), SIP_2 (672), SIPCC_2 (672); SSL
			// sits between TCP and SIP, the only difference from the plain chain besides the ids.
			Element sipinchain2 = xmldoc.createElement(itemName);
			sipinchain2.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"Chain_1165871863678");
			sipinchain2.setAttribute("name", "SIPCInboundDefaultSecure");
			sipinchain2.setAttribute("enable", "true");
			sipinchain2
					.setAttribute("transportChannels",
							"TCPInboundChannel_1165871863677 SSLInboundChannel_1165871863674 SIPInboundChannel_1165871863672 SIPContainerInboundChannel_1165871863672");
			ConfigElementKey sipinchain2Key = new ConfigElementKey();
			sipinchain2Key.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey sipinchain2ParentKey = new ConfigElementKey();
			sipinchain2ParentKey.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			sipinchain2ParentKey.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, sipinchain2Key,
					sipinchain2ParentKey, sipinchain2, 0);
			
			
			
			//**
			//Add chain (new chain)
			//**
			itemName = "chains";
			// UDP variant of the SIP chain: UDP_1 (671), SIP_3 (673), SIPCC_3 (673).
			Element udpinchannel = xmldoc.createElement(itemName);
			udpinchannel.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"Chain_1165871863679");
			udpinchannel.setAttribute("name", "SIPCInboundDefaultUDP");
			udpinchannel.setAttribute("enable", "true");
			udpinchannel
					.setAttribute("transportChannels",
							"UDPInboundChannel_1165871863671 SIPInboundChannel_1165871863673 SIPContainerInboundChannel_1165871863673");
			ConfigElementKey udpinchainKey = new ConfigElementKey();
			udpinchainKey.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey udpinchainParentKey = new ConfigElementKey();
			udpinchainParentKey.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			udpinchainParentKey.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, udpinchainKey,
					udpinchainParentKey, udpinchannel, 0);
			
			
			
			//**
			//Add chain (new chain)
			//**
			itemName = "chains";
			// The two outbound chains set no enable attribute, unlike the three inbound SIP
			// chains. Order is the RMQ channel ending 672, then the TCP outbound channel ending
			// 677.
			Element outrmqchain = xmldoc.createElement(itemName);
			outrmqchain.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"Chain_1165871863690");
			outrmqchain.setAttribute("name", "OutboundBasicWMQClient");
			outrmqchain
					.setAttribute("transportChannels",
							"RMQOutboundChannel_1165871863672 TCPOutboundChannel_1165871863677");
			ConfigElementKey outrmqchainKey = new ConfigElementKey();
			outrmqchainKey.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey outrmqchainParentKey = new ConfigElementKey();
			outrmqchainParentKey.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			outrmqchainParentKey.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, outrmqchainKey,
					outrmqchainParentKey, outrmqchain, 0);
			
			
			
			//**
			//Add chain (new chain)
			//**
			itemName = "chains";
			// Three outbound channels in order: RMQ (671), SSL outbound (674), TCP outbound (678),
			// the secure form of the basic chain above.
			Element outsecurermqchain = xmldoc.createElement(itemName);
			outsecurermqchain.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"Chain_1165871863691");
			outsecurermqchain.setAttribute("name", "OutboundSecureWMQClient");
			outsecurermqchain
					.setAttribute("transportChannels",
							"RMQOutboundChannel_1165871863671 SSLOutboundChannel_1165871863674 TCPOutboundChannel_1165871863678");
			ConfigElementKey outsecurermqchainKey = new ConfigElementKey();
			outsecurermqchainKey.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey outsecurermqchainParentKey = new ConfigElementKey();
			outsecurermqchainParentKey.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			outsecurermqchainParentKey.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, outsecurermqchainKey,
					outsecurermqchainParentKey, outsecurermqchain, 0);
			
			
			
			//**
			//Add ThreadPool
			//**
			itemName = "threadPools";
			// The parent key narrows services to the ThreadPoolManager. This ORB.thread.pool
			// entry, 10 to 50 threads, inactivity timeout 3500 and not growable, is added only in
			// the distributed branch.
			Element tpmwoodelem = xmldoc.createElement(itemName);
			tpmwoodelem.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"ThreadPool_1165871863676");
			tpmwoodelem.setAttribute("minimumSize", "10");
			tpmwoodelem.setAttribute("maximumSize", "50");
			tpmwoodelem.setAttribute("inactivityTimeout", "3500");
			tpmwoodelem.setAttribute("isGrowable", "false");
			tpmwoodelem.setAttribute("name", "ORB.thread.pool");
			ConfigElementKey tpmwoodKey = new ConfigElementKey();
			tpmwoodKey.setName(itemName);
			// setup the parent key
			ConfigElementKey tpmwoodParentKey = new ConfigElementKey();
			tpmwoodParentKey.setName("services");
			// setup the parent key to match the ThreadPoolManager
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("threadpoolmanager:ThreadPoolManager");
			tpmwoodParentKey.setKeyAttribute(keyAttribute);
			ConfigDiffUtils
					.addElementToDifferences(diffs, tpmwoodKey,
							tpmwoodParentKey, tpmwoodelem,
							0);
			
			
			
			//**
			//Add ThreadPool 1
			//**
			itemName = "threadPools";
			// SIBFAPInboundThreadPool with 4 to 50 threads; the z/OS branch adds the same pool
			// with the same sizes under id ThreadPool_1165871864970.
			Element tpmwoodelem1 = xmldoc.createElement(itemName);
			tpmwoodelem1.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"ThreadPool_1165871863674");
			tpmwoodelem1.setAttribute("minimumSize", "4");
			tpmwoodelem1.setAttribute("maximumSize", "50");
			tpmwoodelem1.setAttribute("name", "SIBFAPInboundThreadPool");
			tpmwoodelem1.setAttribute("description", "Service integration bus FAP inbound channel thread pool");
			ConfigElementKey tpmwoodKey2 = new ConfigElementKey();
			tpmwoodKey2.setName(itemName);
			// setup the parent key
			ConfigElementKey tpmwoodParentKey2 = new ConfigElementKey();
			tpmwoodParentKey2.setName("services");
			// setup the parent key to match the ThreadPoolManager
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("threadpoolmanager:ThreadPoolManager");
			tpmwoodParentKey2.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, tpmwoodKey2,
					tpmwoodParentKey2, tpmwoodelem1, 0);

			
			
			//**
			//Add ThreadPool 2
			//**
			itemName = "threadPools";
			// TCPChannel.DCS with 4 to 20 threads here; the z/OS branch adds a pool of the same
			// name with a minimum of 5.
			Element tpmwoodelem2 = xmldoc.createElement(itemName);
			tpmwoodelem2.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"ThreadPool_1165871863673");
			tpmwoodelem2.setAttribute("minimumSize", "4");
			tpmwoodelem2.setAttribute("maximumSize", "20");
			tpmwoodelem2.setAttribute("name", "TCPChannel.DCS");
			ConfigElementKey tpmwoodKey3 = new ConfigElementKey();
			tpmwoodKey3.setName(itemName);
			// setup the parent key
			ConfigElementKey tpmwoodParentKey3 = new ConfigElementKey();
			tpmwoodParentKey3.setName("services");
			// setup the parent key to match the ThreadPoolManager
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("threadpoolmanager:ThreadPoolManager");
			tpmwoodParentKey3.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, tpmwoodKey3,
					tpmwoodParentKey3, tpmwoodelem2, 0);

			
			
			//**
			//Add component
			//**
			itemName = "components";
			// Components use parent key components with xmi:type
			// applicationserver:ApplicationServer, so the portlet container is placed inside the
			// application server component rather than directly under the server.
			Element componentElem2 = xmldoc.createElement(itemName);
			componentElem2.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"portletcontainer:PortletContainer");
			componentElem2.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"PortletContainer_1165871863671");
			ConfigElementKey componentKey2 = new ConfigElementKey();
			componentKey2.setName(itemName);

			// setup the parent key to component applicationserver:ApplicationServer
			ConfigElementKey componentParentKey2 = new ConfigElementKey();
			componentParentKey2.setName("components");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("applicationserver:ApplicationServer");
			componentParentKey2.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, componentKey2,
					componentParentKey2, componentElem2, 0);

			
			
			//**
			//Add a component
			//**
			itemName = "components";
			// The SIP container's xmi:type uses the applicationserver.sipcontainer prefix declared
			// by the first namespace entry above.
			Element componentElem3 = xmldoc.createElement(itemName);
			componentElem3.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"applicationserver.sipcontainer:SIPContainer");
			componentElem3.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"SIPContainer_1165871863671");
			// name is an empty string; the remaining attributes are fixed limits and statistics
			// periods, identical in the z/OS branch.
			componentElem3.setAttribute("name", "");
			componentElem3.setAttribute("maxAppSessions", "120000");
			componentElem3.setAttribute("maxMessageRate", "5000");
			componentElem3.setAttribute("maxDispatchQueueSize", "3200");
			componentElem3.setAttribute("maxResponseTime", "0");
			componentElem3.setAttribute("statAveragePeriod", "1000");
			componentElem3.setAttribute("statUpdateRange", "10000");

			ConfigElementKey componentKey3 = new ConfigElementKey();
			componentKey3.setName(itemName);

			// setup the parent key to component applicationserver:ApplicationServer
			ConfigElementKey componentParentKey3 = new ConfigElementKey();
			componentParentKey3.setName("components");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("applicationserver:ApplicationServer");
			componentParentKey3.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, componentKey3,
					componentParentKey3, componentElem3, 0);

		} else {
			//Add new or changed items for zOS processing servers.
			
			
			//**
			//Add namespace, appServerSchemaVer=6.1
			//**
			attrName = "xmlns:applicationserver.sipcontainer";
			// The z/OS branch starts with the same four namespace declarations as the distributed
			// branch, keyed the same way on the process:Server root.
			attrValue = "www.ibm.com/websphere/appserver/schemas/7.0/applicationserver.sipcontainer.xmi";
			parentName = PROCESS_SERVER;
			// The WebContainer pool id read just below exists only because execute looked it up
			// for z/OS templates; it is applied to TCP_1 through TCP_4.
			itemName = parentName;
			//modification for WAS zOS 6.1
			String wasThreadPoolWebContainer = (String) threadPoolNameObjects.get("WebContainer");

			issElement = xmldoc.createElement(parentName);
			ConfigElementKey key1 = new ConfigElementKey();
			key1.setName(parentName);
			ConfigDiffUtils.addAttributeToDifferences(diffs, key1, null, attrName, nsPrefix, 
					attrValue, 0);
			
			
			//**
			//Add namespace, appServerSchemaVer=6.1
			//**
			attrName = "xmlns:diagnosticproviderservice";
			attrValue = "http://www.ibm.com/websphere/appserver/schemas/5.0/diagnosticproviderservice.xmi";
			parentName = PROCESS_SERVER;
			itemName = parentName;
			issElement = xmldoc.createElement(parentName);
			ConfigElementKey key2 = new ConfigElementKey();
			key2.setName(parentName);
			ConfigDiffUtils.addAttributeToDifferences(diffs, key2, null, attrName, nsPrefix, 
					attrValue, 0);

			
			//**
			//Add namespace, appServerSchemaVer=6.1
			//**
			attrName = "xmlns:portletcontainer";
			attrValue = "http://www.ibm.com/websphere/appserver/schemas/6.0/portletcontainer.xmi";
			parentName = PROCESS_SERVER;
			itemName = parentName;
			issElement = xmldoc.createElement(parentName);
			ConfigElementKey key3 = new ConfigElementKey();
			key3.setName(parentName);
			ConfigDiffUtils.addAttributeToDifferences(diffs, key3, null, 
					attrName, nsPrefix, attrValue,
					0);
			
			
			//**
			//Add namespace, appServerSchemaVer=6.1
			//**
			attrName = "xmlns:sibresources";
			attrValue = "http://www.ibm.com/websphere/appserver/schemas/6.0/sibresources.xmi";
			parentName = PROCESS_SERVER;
			itemName = parentName;
			issElement = xmldoc.createElement(parentName);
			ConfigElementKey key4 = new ConfigElementKey();
			key4.setName(parentName);
			ConfigDiffUtils.addAttributeToDifferences(diffs, key4, null, 
					attrName, nsPrefix, attrValue,
					0);
			
			
			//**
			//Add DiagnosticProviderService
			//**
			itemName = "services";
			// Same diagnostic provider entry and id as the distributed branch; only one branch
			// runs per template, so the shared id does not clash.
			elementNS = "diagnosticproviderservice:DiagnosticProviderService";
			Element childElement = xmldoc.createElement(itemName);
			childElement.setAttributeNS(XMI_NAMESPACE, "xmi:type", elementNS);
			childElement.setAttributeNS(XMI_NAMESPACE, "xmi:id", "DiagnosticProviderService_1165871863671");
			childElement.setAttribute("enable", "true");
			childElement.setAttribute("startupStateCollectionSpec", ".*:.*=0");
			ConfigElementKey diagnosticProviderKey = new ConfigElementKey();
			diagnosticProviderKey.setName("services");

			ConfigElementKey diagnosticParentKey = new ConfigElementKey();
			diagnosticParentKey.setName(PROCESS_SERVER);

			ConfigDiffUtils.addElementToDifferences(diffs, 
					diagnosticProviderKey, diagnosticParentKey, childElement, 
					0);

			
			//**
			//Add property 1 for the object request broker service
			//**
			itemName = "properties";
			// First of five properties added under the ORB service, ids ending 975 to 978 and 983;
			// this one names the z/OS chain manager class.
			Element orbPropertyElem = xmldoc.createElement(itemName);
			orbPropertyElem.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"Property_1165871864975");
			orbPropertyElem.setAttribute("name",
					"com.ibm.ws.iiop.channel.ChainManager");
			orbPropertyElem.setAttribute("value",
					"com.ibm.ws390.ziop.ZIOPChainManager");
			ConfigElementKey orbPropertyKey = new ConfigElementKey();
			orbPropertyKey.setName(itemName);
			// setup the parent key to match the ORB service - services[@xmi:type="orb:ObjectRequestBroker"]
			ConfigElementKey orbParentKey = new ConfigElementKey();
			orbParentKey.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("orb:ObjectRequestBroker");
			orbParentKey.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, orbPropertyKey,
					orbParentKey, orbPropertyElem, 0);

			
			//**
			//Add property 2 for the object request broker service
			//**
			itemName = "properties";
			// Marks the IIOP channel as server managed; parent key again narrows services to the
			// ORB service.
			Element iioppropElem = xmldoc.createElement(itemName);
			iioppropElem.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"Property_1165871864976");
			iioppropElem.setAttribute("name",
					"com.ibm.ws.iiop.channel.ServerManaged");
			iioppropElem.setAttribute("value", "true");
			ConfigElementKey iioppropKey = new ConfigElementKey();
			iioppropKey.setName(itemName);
			// setup the parent key to match the ORB service - services[@xmi:type="orb:ObjectRequestBroker"]
			ConfigElementKey iiopParentKey = new ConfigElementKey();
			iiopParentKey.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("orb:ObjectRequestBroker");
			iiopParentKey.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, iioppropKey,
					iiopParentKey, iioppropElem, 0);
			
			
			//**
			//Add property 3 for the object request broker service
			//**
			itemName = "properties";
			// Sets the ORB transport mode to ChannelFramework, matching the ORB inbound channel
			// chains added later in this branch.
			Element iioppropElem2 = xmldoc.createElement(itemName);
			iioppropElem2.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"Property_1165871864977");
			iioppropElem2.setAttribute("name", "com.ibm.CORBA.TransportMode");
			iioppropElem2.setAttribute("value", "ChannelFramework");
			ConfigElementKey iiopprop2Key = new ConfigElementKey();
			iiopprop2Key.setName(itemName);
			// setup the parent key to match the ORB service - services[@xmi:type="orb:ObjectRequestBroker"]
			ConfigElementKey iiopParentKey2 = new ConfigElementKey();
			iiopParentKey2.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("orb:ObjectRequestBroker");
			iiopParentKey2.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, iiopprop2Key,
					iiopParentKey2, iioppropElem2, 0);

			
			
			//**
			//Add property 4 for the object request broker service
			//**
			itemName = "properties";
			// Turns inbound tunnelling off for the IIOP channel.
			Element iioppropElem4 = xmldoc.createElement(itemName);
			iioppropElem4.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"Property_1165871864978");
			iioppropElem4.setAttribute("name",
					"com.ibm.ws.iiop.channel.EnableInboundTunneling");
			iioppropElem4.setAttribute("value", "false");
			ConfigElementKey iioppropKey4 = new ConfigElementKey();
			iioppropKey4.setName(itemName);
			// setup the parent key to match the ORB service - services[@xmi:type="orb:ObjectRequestBroker"]
			ConfigElementKey iiopParentKey4 = new ConfigElementKey();
			iiopParentKey4.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("orb:ObjectRequestBroker");
			iiopParentKey4.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, iioppropKey4,

			iiopParentKey4, iioppropElem4, 0);

			
			//**
			//Add property 5 for the object request broker service
			//**
			itemName = "properties";
			// Same property as the single ORB property in the distributed branch, but with value
			// false here.
			Element iioppropElem5 = xmldoc.createElement(itemName);
			iioppropElem5.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"Property_1165871864983");
			iioppropElem5.setAttribute("name",
					"com.ibm.websphere.management.registerServerIORWithLSD");
			iioppropElem5.setAttribute("value", "false");
			ConfigElementKey iioppropKey5 = new ConfigElementKey();
			iioppropKey5.setName(itemName);
			// setup the parent key to match the ORB service - services[@xmi:type="orb:ObjectRequestBroker"]
			ConfigElementKey iiopParentKey5 = new ConfigElementKey();
			iiopParentKey5.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("orb:ObjectRequestBroker");
			iiopParentKey5.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, iioppropKey5,
					iiopParentKey5, iioppropElem5, 0);

			
			
			//**
			//Add interceptor - orb:ObjectRequestBroker/interceptors
			//**
			itemName = "interceptors";
			// Seven interceptors follow, ids ending 968 to 974, each under the ORB service with
			// only an id and a class name.
			Element iioprestartElem = xmldoc.createElement(itemName);
			iioprestartElem.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"Interceptor_1165871864968");
			iioprestartElem.setAttribute("name",
					"com.ibm.ws390.orb.WS390IORInterceptor");
			ConfigElementKey iiopiceptioKey = new ConfigElementKey();
			iiopiceptioKey.setName(itemName);
			// setup the parent key to match the ORB service
			ConfigElementKey iiopParentKey2o = new ConfigElementKey();
			iiopParentKey2o.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("orb:ObjectRequestBroker");
			iiopParentKey2o.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, iiopiceptioKey,
					iiopParentKey2o, iioprestartElem, 0);

			
			
			//**
			//Add interceptor - orb:ObjectRequestBroker/interceptors
			//**
			itemName = "interceptors";
			Element iioprestartElem2 = xmldoc.createElement(itemName);
			iioprestartElem2.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"Interceptor_1165871864969");
			iioprestartElem2
					.setAttribute("name",
							"com.ibm.ws.activity.remote.cos.ActivityServiceServerInterceptor");
			ConfigElementKey iiopiceptioKey2 = new ConfigElementKey();
			iiopiceptioKey2.setName(itemName);
			// setup the parent key to match the ORB service
			ConfigElementKey iiopParentKey2a = new ConfigElementKey();
			iiopParentKey2a.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("orb:ObjectRequestBroker");
			iiopParentKey2a.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, iiopiceptioKey2,
					iiopParentKey2a, iioprestartElem2, 0);
			
			
			//**
			//Add interceptor - orb:ObjectRequestBroker/interceptors
			//**
			itemName = "interceptors";
			Element iioprestartElem3 = xmldoc.createElement(itemName);
			iioprestartElem3.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"Interceptor_1165871864970");
			iioprestartElem3
					.setAttribute("name",
							"com.ibm.ISecurityLocalObjectBaseL13Impl.SecurityComponentFactory");
			ConfigElementKey iiopiceptioKey3 = new ConfigElementKey();
			iiopiceptioKey3.setName(itemName);
			// setup the parent key to match the ORB service
			ConfigElementKey iiopParentKey3a = new ConfigElementKey();
			iiopParentKey3a.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("orb:ObjectRequestBroker");
			iiopParentKey3a.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, iiopiceptioKey3,
					iiopParentKey3a, iioprestartElem3, 0);
			
			
			//**
			//Add interceptor - orb:ObjectRequestBroker/interceptors
			//**
			itemName = "interceptors";
			Element iioprestartElem4 = xmldoc.createElement(itemName);
			iioprestartElem4.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"Interceptor_1165871864971");
			iioprestartElem4
					.setAttribute("name",
							"com.ibm.ISecurityLocalObjectBaseL13Impl.CSIClientRIForCFW");
			ConfigElementKey iiopiceptioKey4 = new ConfigElementKey();
			iiopiceptioKey4.setName(itemName);
			// setup the parent key to match the ORB service
			ConfigElementKey iiopParentKey4a = new ConfigElementKey();
			iiopParentKey4a.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("orb:ObjectRequestBroker");
			iiopParentKey4a.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, iiopiceptioKey4,
					iiopParentKey4a, iioprestartElem4, 0);

			
			
			//**
			//Add interceptor - orb:ObjectRequestBroker/interceptors
			//**
			itemName = "interceptors";
			Element iioprestartElem5 = xmldoc.createElement(itemName);
			iioprestartElem5.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"Interceptor_1165871864972");
			iioprestartElem5
					.setAttribute("name",
							"com.ibm.ISecurityLocalObjectBaseL13Impl.CSIServerRIForCFW");
			ConfigElementKey iiopiceptioKey5 = new ConfigElementKey();
			iiopiceptioKey5.setName(itemName);
			// setup the parent key to match the ORB service
			ConfigElementKey iiopParentKey5a = new ConfigElementKey();
			iiopParentKey5a.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("orb:ObjectRequestBroker");
			iiopParentKey5a.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, iiopiceptioKey5,
					iiopParentKey5a, iioprestartElem5, 0);

			
			
			//**
			//Add interceptor - orb:ObjectRequestBroker/interceptors
			//**
			itemName = "interceptors";
			Element iioprestartElem6 = xmldoc.createElement(itemName);
			iioprestartElem6.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"Interceptor_1165871864973");
			iioprestartElem6.setAttribute("name",
					"com.ibm.ws390.orb.ORBServerInterceptor");
			ConfigElementKey iiopiceptioKey6 = new ConfigElementKey();
			iiopiceptioKey6.setName(itemName);
			// setup the parent key to match the ORB service
			ConfigElementKey iiopParentKey6a = new ConfigElementKey();
			iiopParentKey6a.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("orb:ObjectRequestBroker");
			iiopParentKey6a.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, iiopiceptioKey6,
					iiopParentKey6a, iioprestartElem6, 0);

			
			
			//**
			//Add interceptor - orb:ObjectRequestBroker/interceptors
			//**
			itemName = "interceptors";
			Element iioprestartElem7 = xmldoc.createElement(itemName);
			iioprestartElem7.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"Interceptor_1165871864974");
			iioprestartElem7
					.setAttribute("name",
							"com.ibm.ws.Transaction.JTS.TxInterceptorInitializer");
			ConfigElementKey iiopiceptioKey7 = new ConfigElementKey();
			iiopiceptioKey7.setName(itemName);
			// setup the parent key to match the ORB service
			ConfigElementKey iiopParentKey7a = new ConfigElementKey();
			iiopParentKey7a.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("orb:ObjectRequestBroker");
			iiopParentKey7a.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, iiopiceptioKey7,
					iiopParentKey7a, iioprestartElem7, 0);

			
			
			//**
			//Add plugin 21 for the object request broker service
			//**
			itemName = "plugins";
			// Three ORB plugins follow, ids ORBPlugin_1165871864971 to 973, placed under the ORB
			// service like the properties and interceptors.
			Element plugin21Elem = xmldoc.createElement(itemName);
			plugin21Elem.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"ORBPlugin_1165871864971");
			plugin21Elem.setAttribute("name",
					"com.ibm.ws390.ziop.ZIOPChannelTransport");
			ConfigElementKey plugin21Key = new ConfigElementKey();
			plugin21Key.setName(itemName);
			// setup the parent key to match the ORB service - services[@xmi:type="orb:ObjectRequestBroker"]
			ConfigElementKey plugin21ParentKey = new ConfigElementKey();
			plugin21ParentKey.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("orb:ObjectRequestBroker");
			plugin21ParentKey.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, plugin21Key,
					plugin21ParentKey, plugin21Elem, 0);

			
			
			//**
			//Add plugin 22 for the object request broker service
			//**
			itemName = "plugins";
			Element plugin22Elem = xmldoc.createElement(itemName);
			plugin22Elem.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"ORBPlugin_1165871864972");
			plugin22Elem.setAttribute("name",
					"com.ibm.ws390.ziop.ZIOPMessagePlugin");
			ConfigElementKey plugin22Key = new ConfigElementKey();
			plugin22Key.setName(itemName);
			// setup the parent key to match the ORB service - services[@xmi:type="orb:ObjectRequestBroker"]
			ConfigElementKey plugin22ParentKey = new ConfigElementKey();
			plugin22ParentKey.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("orb:ObjectRequestBroker");
			plugin22ParentKey.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, plugin22Key,
					plugin22ParentKey, plugin22Elem, 0);
			
			
			//**
			//Add plugin 23 for the object request broker service
			//**
			itemName = "plugins";
			Element plugin23Elem = xmldoc.createElement(itemName);
			plugin23Elem.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"ORBPlugin_1165871864973");
			plugin23Elem.setAttribute("name",
					"com.ibm.ws390.orb.WS390PropertyManager");
			ConfigElementKey plugin23Key = new ConfigElementKey();
			plugin23Key.setName(itemName);
			// setup the parent key to match the ORB service - services[@xmi:type="orb:ObjectRequestBroker"]
			ConfigElementKey plugin23ParentKey = new ConfigElementKey();
			plugin23ParentKey.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("orb:ObjectRequestBroker");
			plugin23ParentKey.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, plugin23Key,
					plugin23ParentKey, plugin23Elem, 0);

			
			
			//**
			//Add transport channel 24 (new channel)
			//**
			itemName = "transportChannels";
			// TCP_1 to TCP_4 are bound to the web container admin and default endpoints, plain and
			// secure, and take the WebContainer pool id. They open the four WC chains below, ids
			// ending 968 to 971.
			Element tcpinElement1 = xmldoc.createElement(itemName);
			tcpinElement1.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"channelservice.channels:TCPInboundChannel");
			tcpinElement1.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"TCPInboundChannel_1165871864968");
			tcpinElement1.setAttribute("name", "TCP_1");
			tcpinElement1.setAttribute("endPointName", "WC_adminhost");
			tcpinElement1.setAttribute("maxOpenConnections", "20000");
			tcpinElement1.setAttribute("inactivityTimeout", "60");
			//modification for WAS zOS 6.1
			tcpinElement1.setAttribute("threadPool", wasThreadPoolWebContainer);

			ConfigElementKey tcpinKey = new ConfigElementKey();
			tcpinKey.setName(itemName);

			// setup the parent key to match the TransportChannelService
			ConfigElementKey tcpinParentKey = new ConfigElementKey();
			tcpinParentKey.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			tcpinParentKey.setKeyAttribute(keyAttribute);

			ConfigDiffUtils.addElementToDifferences(diffs, tcpinKey,

			tcpinParentKey, tcpinElement1, 0);

			
			
			//**
			//Add transport channel 25 (new channel)
			//**
			itemName = "transportChannels";
			// TCP_2, id ending 969, opens WCInboundDefault on the WC_defaulthost endpoint.
			Element tcpinElement1ad = xmldoc.createElement(itemName);
			tcpinElement1ad.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"channelservice.channels:TCPInboundChannel");
			tcpinElement1ad.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"TCPInboundChannel_1165871864969");
			tcpinElement1ad.setAttribute("name", "TCP_2");
			tcpinElement1ad.setAttribute("endPointName", "WC_defaulthost");
			tcpinElement1ad.setAttribute("maxOpenConnections", "20000");
			tcpinElement1ad.setAttribute("inactivityTimeout", "60");
			//modification for WAS zOS 6.1
			tcpinElement1ad.setAttribute("threadPool", wasThreadPoolWebContainer);

			ConfigElementKey tcpinKeyad = new ConfigElementKey();
			tcpinKeyad.setName(itemName);

			// setup the parent key to match the TransportChannelService
			ConfigElementKey tcpinParentKeyad = new ConfigElementKey();
			tcpinParentKeyad.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			tcpinParentKeyad.setKeyAttribute(keyAttribute);

			ConfigDiffUtils.addElementToDifferences(diffs, tcpinKeyad,

			tcpinParentKeyad, tcpinElement1ad, 0);

			
			
			//**
			//Add transport channel 26 (new channel)
			//**
			itemName = "transportChannels";
			// TCP_3, id ending 970, opens WCInboundAdminSecure on the secure admin endpoint.
			Element tcpinElement1ad1 = xmldoc.createElement(itemName);
			tcpinElement1ad1.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"channelservice.channels:TCPInboundChannel");
			tcpinElement1ad1.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"TCPInboundChannel_1165871864970");
			tcpinElement1ad1.setAttribute("name", "TCP_3");
			tcpinElement1ad1.setAttribute("endPointName", "WC_adminhost_secure");
			tcpinElement1ad1.setAttribute("maxOpenConnections", "20000");
			tcpinElement1ad1.setAttribute("inactivityTimeout", "60");
			//modification for WAS zOS 6.1
			tcpinElement1ad1.setAttribute("threadPool", wasThreadPoolWebContainer);

			ConfigElementKey tcpinKeyad1 = new ConfigElementKey();
			tcpinKeyad1.setName(itemName);

			// setup the parent key to match the TransportChannelService
			ConfigElementKey tcpinParentKeyad1 = new ConfigElementKey();
			tcpinParentKeyad1.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			tcpinParentKeyad1.setKeyAttribute(keyAttribute);

			ConfigDiffUtils.addElementToDifferences(diffs, tcpinKeyad1,

			tcpinParentKeyad1, tcpinElement1ad1, 0);

			
			
			//**
			//Add transport channel 27 (new channel)
			//**
			itemName = "transportChannels";
			// TCP_4, id ending 971, opens WCInboundDefaultSecure on the secure default endpoint.
			Element tcpinElement1ad2 = xmldoc.createElement(itemName);
			tcpinElement1ad2.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"channelservice.channels:TCPInboundChannel");
			tcpinElement1ad2.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"TCPInboundChannel_1165871864971");
			tcpinElement1ad2.setAttribute("name", "TCP_4");
			tcpinElement1ad2.setAttribute("endPointName", "WC_defaulthost_secure");
			tcpinElement1ad2.setAttribute("maxOpenConnections", "20000");
			tcpinElement1ad2.setAttribute("inactivityTimeout", "60");
			//modification for WAS zOS 6.1
			tcpinElement1ad2.setAttribute("threadPool", wasThreadPoolWebContainer);

			ConfigElementKey tcpinKeyad2 = new ConfigElementKey();
			tcpinKeyad2.setName(itemName);

			// setup the parent key to match the TransportChannelService
			ConfigElementKey tcpinParentKeyad2 = new ConfigElementKey();
			tcpinParentKeyad2.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			tcpinParentKeyad2.setKeyAttribute(keyAttribute);

			ConfigDiffUtils.addElementToDifferences(diffs, tcpinKeyad2,

			tcpinParentKeyad2, tcpinElement1ad2, 0);

			
			
			//**
			//Add transport channel 28 (new channel)
			//**
			itemName = "transportChannels";
			// TCP_8 with id ending 973 opens SIPCInboundDefault; unlike TCP_1 to TCP_4 it has no
			// threadPool attribute.
			Element tcpinElement2ad = xmldoc.createElement(itemName);
			tcpinElement2ad.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"channelservice.channels:TCPInboundChannel");
			tcpinElement2ad.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"TCPInboundChannel_1165871864973");
			tcpinElement2ad.setAttribute("name", "TCP_8");
			tcpinElement2ad.setAttribute("discriminationWeight", "0");
			tcpinElement2ad.setAttribute("endPointName", "SIP_DEFAULTHOST");
			tcpinElement2ad.setAttribute("maxOpenConnections", "20000");
			tcpinElement2ad.setAttribute("inactivityTimeout", "60");

			ConfigElementKey tcpinKey2ad = new ConfigElementKey();
			tcpinKey2ad.setName(itemName);

			// setup the parent key to match the TransportChannelService
			ConfigElementKey tcpinParentKey2ad = new ConfigElementKey();
			tcpinParentKey2ad.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			tcpinParentKey2ad.setKeyAttribute(keyAttribute);

			ConfigDiffUtils.addElementToDifferences(diffs, tcpinKey2ad,

			tcpinParentKey2ad, tcpinElement2ad, 0);

			
			
			//**
			//Add transport channel 29 (new channel)
			//**
			itemName = "transportChannels";
			// TCP_9, id ending 974, opens SIPCInboundDefaultSecure, again with no threadPool
			// attribute.
			Element tcpinElement3ad = xmldoc.createElement(itemName);
			tcpinElement3ad.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"channelservice.channels:TCPInboundChannel");
			tcpinElement3ad.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"TCPInboundChannel_1165871864974");
			tcpinElement3ad.setAttribute("name", "TCP_9");
			tcpinElement3ad.setAttribute("discriminationWeight", "0");
			tcpinElement3ad.setAttribute("endPointName", "SIP_DEFAULTHOST_SECURE");
			tcpinElement3ad.setAttribute("maxOpenConnections", "20000");
			tcpinElement3ad.setAttribute("inactivityTimeout", "60");

			ConfigElementKey tcpinKey3ad = new ConfigElementKey();
			tcpinKey3ad.setName(itemName);

			// setup the parent key to match the TransportChannelService
			ConfigElementKey tcpinParentKey3ad = new ConfigElementKey();
			tcpinParentKey3ad.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			tcpinParentKey3ad.setKeyAttribute(keyAttribute);

			ConfigDiffUtils.addElementToDifferences(diffs, tcpinKey3ad,

			tcpinParentKey3ad, tcpinElement3ad, 0);

			
			
			//**
			//Add a transportChannel 30 (new channel)
			//**
			itemName = "transportChannels";
			// SSL inbound ids are used as follows: SSL_1 (968) in WCInboundAdminSecure, SSL_2
			// (969) in WCInboundDefaultSecure, SSL_5 (971) in the secure SIP chain and
			// ORB_SSL_LISTENER (972) in the secure ORB chain.
			Element sslinChElementad = xmldoc.createElement(itemName);
			sslinChElementad.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"channelservice.channels:SSLInboundChannel");
			sslinChElementad.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"SSLInboundChannel_1165871864968");
			sslinChElementad.setAttribute("name", "SSL_1");
			sslinChElementad.setAttribute("discriminationWeight", "1");
			ConfigElementKey sslinChKeyad = new ConfigElementKey();
			sslinChKeyad.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey sslinChParentKeyad = new ConfigElementKey();
			sslinChParentKeyad.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			sslinChParentKeyad.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, sslinChKeyad,

			sslinChParentKeyad, sslinChElementad, 0);

			
			
			//**
			//Add a transportChannel 31 (new channel)
			//**
			itemName = "transportChannels";
			// SSL_2, id ending 969, is the SSL step of WCInboundDefaultSecure.
			Element sslinChElementad2 = xmldoc.createElement(itemName);
			sslinChElementad2.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"channelservice.channels:SSLInboundChannel");
			sslinChElementad2.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"SSLInboundChannel_1165871864969");
			sslinChElementad2.setAttribute("name", "SSL_2");
			sslinChElementad2.setAttribute("discriminationWeight", "1");
			ConfigElementKey sslinChKeyad2 = new ConfigElementKey();
			sslinChKeyad2.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey sslinChParentKeyad2 = new ConfigElementKey();
			sslinChParentKeyad2.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			sslinChParentKeyad2.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, sslinChKeyad2,

			sslinChParentKeyad2, sslinChElementad2, 0);

			
			
			//**
			//Add a transportChannel 32 (new channel)
			//**
			itemName = "transportChannels";
			// SSL_5 here has id ending 971, unlike the distributed branch's 674, so the z/OS SIP
			// secure chain lists this id.
			Element sslinChElementad3 = xmldoc.createElement(itemName);
			sslinChElementad3.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"channelservice.channels:SSLInboundChannel");
			sslinChElementad3.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"SSLInboundChannel_1165871864971");
			sslinChElementad3.setAttribute("name", "SSL_5");
			sslinChElementad3.setAttribute("discriminationWeight", "1");
			ConfigElementKey sslinChKeyad3 = new ConfigElementKey();
			sslinChKeyad3.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey sslinChParentKeyad3 = new ConfigElementKey();
			sslinChParentKeyad3.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			sslinChParentKeyad3.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, sslinChKeyad3,

			sslinChParentKeyad3, sslinChElementad3, 0);

			
			//**
			//Add a transportChannel 33 (new channel)
			//**
			itemName = "transportChannels";
			// HTTP_1 to HTTP_4, ids ending 968 to 971, share every setting: keep-alive on, 100
			// persistent requests, read and write timeouts of 60, persistent timeout 30 and
			// logging off. Each follows the TCP step, or the SSL step, in its WC chain.
			Element httpinchannelelem = xmldoc.createElement(itemName);
			httpinchannelelem.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"channelservice.channels:HTTPInboundChannel");
			httpinchannelelem.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"HTTPInboundChannel_1165871864968");
			httpinchannelelem.setAttribute("name", "HTTP_1");
			httpinchannelelem.setAttribute("discriminationWeight", "10");
			httpinchannelelem.setAttribute("maximumPersistentRequests", "100");
			httpinchannelelem.setAttribute("keepAlive", "true");
			httpinchannelelem.setAttribute("readTimeout", "60");
			httpinchannelelem.setAttribute("writeTimeout", "60");
			httpinchannelelem.setAttribute("persistentTimeout", "30");
			httpinchannelelem.setAttribute("enableLogging", "false");
			ConfigElementKey httpinKeyad = new ConfigElementKey();
			httpinKeyad.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey httpinParentKeyad = new ConfigElementKey();
			httpinParentKeyad.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			httpinParentKeyad.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, httpinKeyad,

			httpinParentKeyad, httpinchannelelem, 0);

			
			
			//**
			//Add a transportChannel 36 (new channel)
			//**
			itemName = "transportChannels";
			// HTTP_2, id ending 969, belongs to WCInboundDefault.
			Element httpinchannelelem3 = xmldoc.createElement(itemName);
			httpinchannelelem3.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"channelservice.channels:HTTPInboundChannel");
			httpinchannelelem3.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"HTTPInboundChannel_1165871864969");
			httpinchannelelem3.setAttribute("name", "HTTP_2");
			httpinchannelelem3.setAttribute("discriminationWeight", "10");
			httpinchannelelem3.setAttribute("maximumPersistentRequests", "100");
			httpinchannelelem3.setAttribute("keepAlive", "true");
			httpinchannelelem3.setAttribute("readTimeout", "60");
			httpinchannelelem3.setAttribute("writeTimeout", "60");
			httpinchannelelem3.setAttribute("persistentTimeout", "30");
			httpinchannelelem3.setAttribute("enableLogging", "false");
			ConfigElementKey httpinKeyad3 = new ConfigElementKey();
			httpinKeyad3.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey httpinParentKeyad3 = new ConfigElementKey();
			httpinParentKeyad3.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			httpinParentKeyad3.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, httpinKeyad3,

			httpinParentKeyad3, httpinchannelelem3, 0);

			
			
			//**
			//Add a transportChannel 37 (new channel)
			//**
			itemName = "transportChannels";
			Element httpinchannelelem4 = xmldoc.createElement(itemName);
			httpinchannelelem4.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"channelservice.channels:HTTPInboundChannel");
			httpinchannelelem4.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"HTTPInboundChannel_1165871864970");
			httpinchannelelem4.setAttribute("name", "HTTP_3");
			httpinchannelelem4.setAttribute("discriminationWeight", "10");
			httpinchannelelem4.setAttribute("maximumPersistentRequests", "100");
			httpinchannelelem4.setAttribute("keepAlive", "true");
			httpinchannelelem4.setAttribute("readTimeout", "60");
			httpinchannelelem4.setAttribute("writeTimeout", "60");
			httpinchannelelem4.setAttribute("persistentTimeout", "30");
			httpinchannelelem4.setAttribute("enableLogging", "false");
			ConfigElementKey httpinKeyad4 = new ConfigElementKey();
			httpinKeyad4.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey httpinParentKeyad4 = new ConfigElementKey();
			httpinParentKeyad4.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			httpinParentKeyad4.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, httpinKeyad4,

			httpinParentKeyad4, httpinchannelelem4, 0);

			
			
			//**
			//Add a transportChannel 38 (new channel)
			//**
			itemName = "transportChannels";
			Element httpinchannelelem5 = xmldoc.createElement(itemName);
			httpinchannelelem5.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"channelservice.channels:HTTPInboundChannel");
			httpinchannelelem5.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"HTTPInboundChannel_1165871864971");
			httpinchannelelem5.setAttribute("name", "HTTP_4");
			httpinchannelelem5.setAttribute("discriminationWeight", "10");
			httpinchannelelem5.setAttribute("maximumPersistentRequests", "100");
			httpinchannelelem5.setAttribute("keepAlive", "true");
			httpinchannelelem5.setAttribute("readTimeout", "60");
			httpinchannelelem5.setAttribute("writeTimeout", "60");
			httpinchannelelem5.setAttribute("persistentTimeout", "30");
			httpinchannelelem5.setAttribute("enableLogging", "false");
			ConfigElementKey httpinKeyad5 = new ConfigElementKey();
			httpinKeyad5.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey httpinParentKeyad5 = new ConfigElementKey();
			httpinParentKeyad5.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			httpinParentKeyad5.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, httpinKeyad5,

			httpinParentKeyad5, httpinchannelelem5, 0);

			
			
			//**
			//Add a transportChannel 41 (new channel)
			//**
			itemName = "transportChannels";
			// WCC_1 to WCC_4, ids ending 968 to 971, close the four WC chains; each has weight 1
			// and a write buffer of 32768.
			Element wccinChElementad = xmldoc.createElement(itemName);
			wccinChElementad.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"channelservice.channels:WebContainerInboundChannel");
			wccinChElementad.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"WebContainerInboundChannel_1165871864968");
			wccinChElementad.setAttribute("name", "WCC_1");
			wccinChElementad.setAttribute("discriminationWeight", "1");
			wccinChElementad.setAttribute("writeBufferSize", "32768");

			// add child property 1
			Element wccPropElem = xmldoc.createElement("properties");
			wccPropElem.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"Property_1165871864984");
			wccPropElem.setAttribute("name", "disableRequestMessageChunking");
			wccPropElem.setAttribute("value", "false");
			wccPropElem.setAttribute("required", "false");
			// The property is attached to the channel before the channel is registered. It is
			// carried into the diff as a child of WCC_1 rather than as a separate change. WCC_3
			// gets the same property under its own id (…985) below; WCC_2 and WCC_4 get none.
			wccinChElementad.appendChild(wccPropElem);

			ConfigElementKey wccinChKeyad = new ConfigElementKey();
			wccinChKeyad.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey wccinChParentKeyad = new ConfigElementKey();
			wccinChParentKeyad.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			wccinChParentKeyad.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, wccinChKeyad,

			wccinChParentKeyad, wccinChElementad, 0);

			
			
			//**
			//Add a transportChannel 42 (new channel)
			//**
			itemName = "transportChannels";
			// WCC_2 has no child property, so it is registered as a bare channel element.
			Element wccinChElementad1 = xmldoc.createElement(itemName);
			wccinChElementad1.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"channelservice.channels:WebContainerInboundChannel");
			wccinChElementad1.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"WebContainerInboundChannel_1165871864969");
			wccinChElementad1.setAttribute("name", "WCC_2");
			wccinChElementad1.setAttribute("discriminationWeight", "1");
			wccinChElementad1.setAttribute("writeBufferSize", "32768");

			ConfigElementKey wccinKeyad1 = new ConfigElementKey();
			wccinKeyad1.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey wccinParentKeyad1 = new ConfigElementKey();
			wccinParentKeyad1.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			wccinParentKeyad1.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, wccinKeyad1,

			wccinParentKeyad1, wccinChElementad1, 0);

			
			
			//**
			//Add a transportChannel 43 (new channel)
			//**
			itemName = "transportChannels";
			// WCC_3, id ending 970, closes WCInboundAdminSecure.
			Element wccinChElementad2 = xmldoc.createElement(itemName);
			wccinChElementad2.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"channelservice.channels:WebContainerInboundChannel");
			wccinChElementad2.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"WebContainerInboundChannel_1165871864970");
			wccinChElementad2.setAttribute("name", "WCC_3");
			wccinChElementad2.setAttribute("discriminationWeight", "1");
			wccinChElementad2.setAttribute("writeBufferSize", "32768");

			// add child property 1
			Element wccPropElemad2 = xmldoc.createElement("properties");
			wccPropElemad2.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"Property_1165871864985");
			wccPropElemad2.setAttribute("name", "disableRequestMessageChunking");
			wccPropElemad2.setAttribute("value", "false");
			wccPropElemad2.setAttribute("required", "false");
			wccinChElementad2.appendChild(wccPropElemad2);

			ConfigElementKey wccinKeyad2 = new ConfigElementKey();
			wccinKeyad2.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey wccinParentKeyad2 = new ConfigElementKey();
			wccinParentKeyad2.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			wccinParentKeyad2.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, wccinKeyad2,

			wccinParentKeyad2, wccinChElementad2, 0);

			
			
			//**
			//Add a transportChannel 44 (new channel)
			//**
			itemName = "transportChannels";
			Element wccinChElementad3 = xmldoc.createElement(itemName);
			wccinChElementad3.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"channelservice.channels:WebContainerInboundChannel");
			wccinChElementad3.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"WebContainerInboundChannel_1165871864971");
			wccinChElementad3.setAttribute("name", "WCC_4");
			wccinChElementad3.setAttribute("discriminationWeight", "1");
			wccinChElementad3.setAttribute("writeBufferSize", "32768");

			ConfigElementKey wccinKeyad3 = new ConfigElementKey();
			wccinKeyad3.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey wccinParentKeyad3 = new ConfigElementKey();
			wccinParentKeyad3.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			wccinParentKeyad3.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, wccinKeyad3,

			wccinParentKeyad3, wccinChElementad3, 0);

			
			
			//**
			//Add a transportChannel 45 (new channel)
			//**
			itemName = "transportChannels";
			// SIP_1 to SIP_3 each carry a channelChainProtocolType property, TCP, TLS and UDP in
			// that order, matching the plain, secure and UDP SIP chains that list them.
			Element SIPTchannelelem = xmldoc.createElement(itemName);
			SIPTchannelelem.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"channelservice.channels:SIPInboundChannel");
			SIPTchannelelem.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"SIPInboundChannel_1165871864968");
			SIPTchannelelem.setAttribute("name", "SIP_1");
			SIPTchannelelem.setAttribute("discriminationWeight", "10");

			// add child property 1
			Element SIPTPropelem1 = xmldoc.createElement("properties");
			SIPTPropelem1.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"Property_1165871864986");
			// The property is appended as a child before registration, so it travels with the
			// channel element rather than as a separate change.
			SIPTPropelem1.setAttribute("name", "channelChainProtocolType");
			SIPTPropelem1.setAttribute("value", "TCP");
			SIPTPropelem1.setAttribute("required", "false");
			SIPTchannelelem.appendChild(SIPTPropelem1);
			ConfigElementKey SIPTKey = new ConfigElementKey();
			SIPTKey.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey SIPTParentKey = new ConfigElementKey();
			SIPTParentKey.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			SIPTParentKey.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, SIPTKey,

			SIPTParentKey, SIPTchannelelem, 0);

			
			
			//**
			//Add a transportChannel 46 (new channel)
			//**
			itemName = "transportChannels";
			// SIP_2, id ending 969, is marked TLS and sits after SSL_5 in the secure SIP chain.
			Element SIPTchannelelem2 = xmldoc.createElement(itemName);
			SIPTchannelelem2.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"channelservice.channels:SIPInboundChannel");
			SIPTchannelelem2.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"SIPInboundChannel_1165871864969");
			SIPTchannelelem2.setAttribute("name", "SIP_2");
			SIPTchannelelem2.setAttribute("discriminationWeight", "10");

			// add child property 1
			Element SIPTPropelem2 = xmldoc.createElement("properties");
			SIPTPropelem2.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"Property_1165871864987");
			SIPTPropelem2.setAttribute("name", "channelChainProtocolType");
			SIPTPropelem2.setAttribute("value", "TLS");
			SIPTPropelem2.setAttribute("required", "false");
			SIPTchannelelem2.appendChild(SIPTPropelem2);
			ConfigElementKey SIPTKey2 = new ConfigElementKey();
			SIPTKey2.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey SIPTParentKey2 = new ConfigElementKey();
			SIPTParentKey2.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			SIPTParentKey2.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, SIPTKey2,
					SIPTParentKey2, SIPTchannelelem2, 0);

			
			
			//**
			//Add a transportChannel 47 (new channel)
			//**
			itemName = "transportChannels";
			// SIP_3, id ending 970, is marked UDP and sits after UDP_1 in the UDP SIP chain.
			Element SIPTchannelelem3 = xmldoc.createElement(itemName);
			SIPTchannelelem3.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"channelservice.channels:SIPInboundChannel");
			SIPTchannelelem3.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"SIPInboundChannel_1165871864970");
			SIPTchannelelem3.setAttribute("name", "SIP_3");
			SIPTchannelelem3.setAttribute("discriminationWeight", "10");

			// add child property 1
			Element SIPTPropelem3 = xmldoc.createElement("properties");
			SIPTPropelem3.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"Property_1165871864988");
			SIPTPropelem3.setAttribute("name", "channelChainProtocolType");
			SIPTPropelem3.setAttribute("value", "UDP");
			SIPTPropelem3.setAttribute("required", "false");
			SIPTchannelelem3.appendChild(SIPTPropelem3);
			ConfigElementKey SIPTKey3 = new ConfigElementKey();
			SIPTKey3.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey SIPTParentKey3 = new ConfigElementKey();
			SIPTParentKey3.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			SIPTParentKey3.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, SIPTKey3,

			SIPTParentKey3, SIPTchannelelem3, 0);

			
			
			//**
			//Add a transportChannel 48 (new channel)
			//**
			itemName = "transportChannels";
			// SIPCC_1 to SIPCC_3, ids ending 968 to 970, close the three z/OS SIP chains with
			// weight 100.
			Element SIPTchannelelemcont = xmldoc.createElement(itemName);
			SIPTchannelelemcont.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"channelservice.channels:SIPContainerInboundChannel");
			SIPTchannelelemcont.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"SIPContainerInboundChannel_1165871864968");
			SIPTchannelelemcont.setAttribute("name", "SIPCC_1");
			SIPTchannelelemcont.setAttribute("discriminationWeight", "100");

			ConfigElementKey SIPTKeycont = new ConfigElementKey();
			SIPTKeycont.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey SIPTParentKeycont = new ConfigElementKey();
			SIPTParentKeycont.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			SIPTParentKeycont.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, SIPTKeycont,

			SIPTParentKeycont, SIPTchannelelemcont, 0);

			
			
			//**
			//Add a transportChannel 49 (new channel)
			//**
			itemName = "transportChannels";
			Element SIPTchannelelem2cont = xmldoc.createElement(itemName);
			SIPTchannelelem2cont.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"channelservice.channels:SIPContainerInboundChannel");
			SIPTchannelelem2cont.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"SIPContainerInboundChannel_1165871864969");
			SIPTchannelelem2cont.setAttribute("name", "SIPCC_2");
			SIPTchannelelem2cont.setAttribute("discriminationWeight", "100");

			ConfigElementKey SIPTKey2cont = new ConfigElementKey();
			SIPTKey2cont.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey SIPTParentKey2cont = new ConfigElementKey();
			SIPTParentKey2cont.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			SIPTParentKey2cont.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, SIPTKey2cont,
					SIPTParentKey2cont, SIPTchannelelem2cont, 0);

			
			
			//**
			//Add a transportChannel 50 (new channel)
			//**
			itemName = "transportChannels";
			Element SIPTchannelelem3cont = xmldoc.createElement(itemName);
			SIPTchannelelem3cont.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"channelservice.channels:SIPContainerInboundChannel");
			SIPTchannelelem3cont.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"SIPContainerInboundChannel_1165871864970");
			SIPTchannelelem3cont.setAttribute("name", "SIPCC_3");
			SIPTchannelelem3cont.setAttribute("discriminationWeight", "100");

			ConfigElementKey SIPTKey3cont = new ConfigElementKey();
			SIPTKey3cont.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey SIPTParentKey3cont = new ConfigElementKey();
			SIPTParentKey3cont.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			SIPTParentKey3cont.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, SIPTKey3cont,

			SIPTParentKey3cont, SIPTchannelelem3cont, 0);

			
			
			//**
			//Add a transportChannel 51 (new channel)
			//**
			itemName = "transportChannels";
			// UDP_1, id ending 968, opens the z/OS UDP SIP chain on the SIP_DEFAULTHOST endpoint.
			Element udpchannelelem = xmldoc.createElement(itemName);
			udpchannelelem.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"channelservice.channels:UDPInboundChannel");
			udpchannelelem.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"UDPInboundChannel_1165871864968");
			udpchannelelem.setAttribute("name", "UDP_1");
			udpchannelelem.setAttribute("discriminationWeight", "0");
			udpchannelelem.setAttribute("endPointName", "SIP_DEFAULTHOST");

			ConfigElementKey udpinKey = new ConfigElementKey();
			udpinKey.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey udpinParentKey = new ConfigElementKey();
			udpinParentKey.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			udpinParentKey.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, udpinKey,

			udpinParentKey, udpchannelelem, 0);

			
			
			//**
			//Add a transportChannel 52 (new channel)
			//**
			itemName = "transportChannels";
			// ORB_TCP_LISTENER, id TCPInboundChannel_1165871864975, on the ORB_LISTENER_ADDRESS
			// endpoint, opens ORBInboundListener together with ORB_IIOP_LISTENER below.
			Element orbtcpinel1 = xmldoc.createElement(itemName);
			orbtcpinel1.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"channelservice.channels:TCPInboundChannel");
			orbtcpinel1.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"TCPInboundChannel_1165871864975");
			orbtcpinel1.setAttribute("name", "ORB_TCP_LISTENER");
			orbtcpinel1.setAttribute("endPointName", "ORB_LISTENER_ADDRESS");
			orbtcpinel1.setAttribute("maxOpenConnections", "20000");
			orbtcpinel1.setAttribute("inactivityTimeout", "60");

			ConfigElementKey tcpinKey1 = new ConfigElementKey();
			tcpinKey1.setName(itemName);

			// setup the parent key to match the TransportChannelService
			ConfigElementKey tcpinParentKey1 = new ConfigElementKey();
			tcpinParentKey1.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			tcpinParentKey1.setKeyAttribute(keyAttribute);

			ConfigDiffUtils.addElementToDifferences(diffs, tcpinKey1,

			tcpinParentKey1, orbtcpinel1, 0);

			
			
			//**
			//Add a transportChannel 53 (new channel)
			//**
			itemName = "transportChannels";
			// ORB_IIOP_LISTENER, id ORBInboundChannel_1165871864968, is the second and last
			// channel of ORBInboundListener.
			Element orbinchannelelem = xmldoc.createElement(itemName);
			orbinchannelelem.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"channelservice.channels:ORBInboundChannel");
			orbinchannelelem.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"ORBInboundChannel_1165871864968");
			orbinchannelelem.setAttribute("name", "ORB_IIOP_LISTENER");

			ConfigElementKey orbinKey = new ConfigElementKey();
			orbinKey.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey orbinParentKey = new ConfigElementKey();
			orbinParentKey.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			orbinParentKey.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, orbinKey,
					orbinParentKey, orbinchannelelem, 0);

			
			
			//**
			//Add a transportChannel 54 (new channel)
			//**
			itemName = "transportChannels";
			// ORB_TCP_SECURE, id ending 976, opens ORBSecureInboundListener, followed by the SSL
			// channel ending 972 and the ORB channel ending 969.
			Element orbtcpinel2 = xmldoc.createElement(itemName);
			orbtcpinel2.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"channelservice.channels:TCPInboundChannel");
			orbtcpinel2.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"TCPInboundChannel_1165871864976");
			orbtcpinel2.setAttribute("name", "ORB_TCP_SECURE");
			orbtcpinel2.setAttribute("endPointName", "ORB_SSL_LISTENER_ADDRESS");
			orbtcpinel2.setAttribute("maxOpenConnections", "20000");
			orbtcpinel2.setAttribute("inactivityTimeout", "60");

			ConfigElementKey tcpinKey2 = new ConfigElementKey();
			tcpinKey2.setName(itemName);

			// setup the parent key to match the TransportChannelService
			ConfigElementKey tcpinParentKey2 = new ConfigElementKey();
			tcpinParentKey2.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			tcpinParentKey2.setKeyAttribute(keyAttribute);

			ConfigDiffUtils.addElementToDifferences(diffs, tcpinKey2,

			tcpinParentKey2, orbtcpinel2, 0);

			
			
			//**
			//Add a transportChannel 55 (new channel)
			//**
			itemName = "transportChannels";
			// Despite its variable name this is an SSLInboundChannel, ORB_SSL_LISTENER, and it is
			// the middle step of the secure ORB chain.
			Element orbsiplistelem1 = xmldoc.createElement(itemName);
			orbsiplistelem1.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"channelservice.channels:SSLInboundChannel");
			orbsiplistelem1.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"SSLInboundChannel_1165871864972");
			orbsiplistelem1.setAttribute("name", "ORB_SSL_LISTENER");
			orbsiplistelem1.setAttribute("discriminationWeight", "1");

			ConfigElementKey orbsipKey = new ConfigElementKey();
			orbsipKey.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey orbsipsslParentKey = new ConfigElementKey();
			orbsipsslParentKey.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			orbsipsslParentKey.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, orbsipKey,

			orbsipsslParentKey, orbsiplistelem1, 0);

			
			
			//**
			//Add a transportChannel 56 (new channel)
			//**
			itemName = "transportChannels";
			// ORB_SECURE_IIOP_LISTENER, id ORBInboundChannel_1165871864969, closes
			// ORBSecureInboundListener.
			Element orbinchannelelem2 = xmldoc.createElement(itemName);
			orbinchannelelem2.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"channelservice.channels:ORBInboundChannel");
			orbinchannelelem2.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"ORBInboundChannel_1165871864969");
			orbinchannelelem2.setAttribute("name", "ORB_SECURE_IIOP_LISTENER");

			ConfigElementKey orbinKey2 = new ConfigElementKey();
			orbinKey2.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey orbinParentKey2 = new ConfigElementKey();
			orbinParentKey2.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			orbinParentKey2.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, orbinKey2,

			orbinParentKey2, orbinchannelelem2, 0);

			
			
			//**
			//Add a transportChannel 57 (new channel)
			//**
			itemName = "transportChannels";
			// The z/OS SIB outbound TCP channels use ids ending 974 and 975 instead of the
			// distributed 677 and 678, and the chains below refer to these values.
			Element tcpoutChElement11ad = xmldoc.createElement(itemName);
			tcpoutChElement11ad.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"channelservice.channels:TCPOutboundChannel");
			tcpoutChElement11ad.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"TCPOutboundChannel_1165871864974");
			tcpoutChElement11ad.setAttribute("name", "SIB_TCP_RMQ_OUT");
			//modification for WAS zOS 6.1
			tcpoutChElement11ad.setAttribute("threadPool", wasThreadPoolSIBFAPThreadPool);
			ConfigElementKey tcpoutChKey11ad = new ConfigElementKey();
			tcpoutChKey11ad.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey tcpoutChParentKey11ad = new ConfigElementKey();
			tcpoutChParentKey11ad.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			tcpoutChParentKey11ad.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, tcpoutChKey11ad,

			tcpoutChParentKey11ad, tcpoutChElement11ad, 0);

			
			
			//**
			//Add a transportChannel 58 (new channel)
			//**
			itemName = "transportChannels";
			// TCP outbound channel ending 975 closes OutboundSecureWMQClient and shares the
			// SIBFAPThreadPool reference with SIB_TCP_RMQ_OUT.
			Element tcpoutChElement12ad = xmldoc.createElement(itemName);
			tcpoutChElement12ad.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"channelservice.channels:TCPOutboundChannel");
			tcpoutChElement12ad.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"TCPOutboundChannel_1165871864975");
			tcpoutChElement12ad.setAttribute("name", "SIB_TCP_RMQ_SSL_OUT");
			//modification for WAS zOS 6.1
			tcpoutChElement12ad.setAttribute("threadPool", wasThreadPoolSIBFAPThreadPool);
			ConfigElementKey tcpoutChKey12ad = new ConfigElementKey();
			tcpoutChKey12ad.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey tcpoutChParentKey12ad = new ConfigElementKey();
			tcpoutChParentKey12ad.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			tcpoutChParentKey12ad.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, tcpoutChKey12ad,

			tcpoutChParentKey12ad, tcpoutChElement12ad, 0);

			
			
			//**
			//Add a transportChannel 59 (new channel)
			//**
			itemName = "transportChannels";
			// SSL outbound channel ending 971 is the middle step of OutboundSecureWMQClient in
			// this branch.
			Element sslOutChElement13ad = xmldoc.createElement(itemName);
			sslOutChElement13ad.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"channelservice.channels:SSLOutboundChannel");
			sslOutChElement13ad.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"SSLOutboundChannel_1165871864971");
			sslOutChElement13ad.setAttribute("name", "SIB_SSL_RMQ_SSL_OUT");
			ConfigElementKey sslOutChKey13ad = new ConfigElementKey();
			sslOutChKey13ad.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey sslOutChParentKey13ad = new ConfigElementKey();
			sslOutChParentKey13ad.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			sslOutChParentKey13ad.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, sslOutChKey13ad,

			sslOutChParentKey13ad, sslOutChElement13ad, 0);

			
			
			//**
			//Add a transportChannel 60 (new channel)
			//**
			itemName = "transportChannels";
			// RMQ channel ending 968 opens the secure outbound chain; the one ending 969 below
			// opens the basic chain.
			Element rmqOutChElement14ad = xmldoc.createElement(itemName);
			rmqOutChElement14ad.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"sibresources:RMQOutboundChannel");
			rmqOutChElement14ad.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"RMQOutboundChannel_1165871864968");
			rmqOutChElement14ad.setAttribute("name", "SIB_RMQ_RMQ_SSL_OUT");
			ConfigElementKey rmqOutChKey14ad = new ConfigElementKey();
			rmqOutChKey14ad.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey rmqOutChParentKey14ad = new ConfigElementKey();
			rmqOutChParentKey14ad.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			rmqOutChParentKey14ad.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, rmqOutChKey14ad,

			rmqOutChParentKey14ad, rmqOutChElement14ad, 0);

			
			//**
			//Add a transportChannel 61 (new channel)
			//**
			itemName = "transportChannels";
			// SIB_RMQ_RMQ_OUT, id ending 969, heads OutboundBasicWMQClient in this branch.
			Element rmqOutChElement15ad = xmldoc.createElement(itemName);
			rmqOutChElement15ad.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"sibresources:RMQOutboundChannel");
			rmqOutChElement15ad.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"RMQOutboundChannel_1165871864969");
			rmqOutChElement15ad.setAttribute("name", "SIB_RMQ_RMQ_OUT");
			ConfigElementKey rmqOutChKey15ad = new ConfigElementKey();
			rmqOutChKey15ad.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey rmqOutChParentKey15ad = new ConfigElementKey();
			rmqOutChParentKey15ad.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			rmqOutChParentKey15ad.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, rmqOutChKey15ad,
					rmqOutChParentKey15ad, rmqOutChElement15ad,
					0);

			
			
			//**
			//Add a chain (new chain)
			//**
			itemName = "chains";
			// WCInboundAdmin chains TCP_1, HTTP_1 and WCC_1, all with ids ending 968.
			Element wcinchainlem = xmldoc.createElement(itemName);
			wcinchainlem.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"Chain_1165871864968");
			wcinchainlem.setAttribute("name", "WCInboundAdmin");
			wcinchainlem.setAttribute("enable", "true");
			wcinchainlem
					.setAttribute("transportChannels",
							"TCPInboundChannel_1165871864968 HTTPInboundChannel_1165871864968 WebContainerInboundChannel_1165871864968");
			ConfigElementKey wcinchainKey = new ConfigElementKey();
			wcinchainKey.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey wcinchainParentKey = new ConfigElementKey();
			wcinchainParentKey.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			wcinchainParentKey.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, wcinchainKey,
					wcinchainParentKey, wcinchainlem, 0);

			
			
			//**
			//Add a chain (new chain)
			//**
			itemName = "chains";
			// WCInboundDefault chains the channels ending 969: TCP_2, HTTP_2, WCC_2.
			Element wcinchainlem1 = xmldoc.createElement(itemName);
			wcinchainlem1.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"Chain_1165871864969");
			wcinchainlem1.setAttribute("name", "WCInboundDefault");
			wcinchainlem1.setAttribute("enable", "true");
			wcinchainlem1
					.setAttribute("transportChannels",
							"TCPInboundChannel_1165871864969 HTTPInboundChannel_1165871864969 WebContainerInboundChannel_1165871864969");
			ConfigElementKey wcinchainKey1 = new ConfigElementKey();
			wcinchainKey1.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey wcinchainParentKey1 = new ConfigElementKey();
			wcinchainParentKey1.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			wcinchainParentKey1.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, wcinchainKey1,

			wcinchainParentKey1, wcinchainlem1, 0);

			
			
			//**
			//Add a chain (new chain)
			//**
			itemName = "chains";
			// The secure admin chain adds SSL_1 (968) between TCP_3 and HTTP_3, whose ids end in
			// 970.
			Element wcinchainlem3 = xmldoc.createElement(itemName);
			wcinchainlem3.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"Chain_1165871864970");
			wcinchainlem3.setAttribute("name", "WCInboundAdminSecure");
			wcinchainlem3.setAttribute("enable", "true");
			wcinchainlem3
					.setAttribute("transportChannels",
							"TCPInboundChannel_1165871864970 SSLInboundChannel_1165871864968 HTTPInboundChannel_1165871864970 WebContainerInboundChannel_1165871864970");
			ConfigElementKey wcinchainKey3 = new ConfigElementKey();
			wcinchainKey3.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey wcinchainParentKey3 = new ConfigElementKey();
			wcinchainParentKey3.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			wcinchainParentKey3.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, wcinchainKey3,

			wcinchainParentKey3, wcinchainlem3, 0);

			
			
			//**
			//Add a chain (new chain)
			//**
			itemName = "chains";
			// The secure default chain adds SSL_2 (969) between TCP_4 and HTTP_4, whose ids end in
			// 971.
			Element wcinchainlem5 = xmldoc.createElement(itemName);
			wcinchainlem5.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"Chain_1165871864971");
			wcinchainlem5.setAttribute("name", "WCInboundDefaultSecure");
			wcinchainlem5.setAttribute("enable", "true");
			wcinchainlem5
					.setAttribute("transportChannels",
							"TCPInboundChannel_1165871864971 SSLInboundChannel_1165871864969 HTTPInboundChannel_1165871864971 WebContainerInboundChannel_1165871864971");
			ConfigElementKey wcinchainKey5 = new ConfigElementKey();
			wcinchainKey5.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey wcinchainParentKey5 = new ConfigElementKey();
			wcinchainParentKey5.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			wcinchainParentKey5.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, wcinchainKey5,

			wcinchainParentKey5, wcinchainlem5, 0);

			
			
			//**
			//Add a chain (new chain)
			//**
			itemName = "chains";
			// Same chain name as in the distributed branch, built from the z/OS ids: TCP_8 (973),
			// SIP_1 (968), SIPCC_1 (968).
			Element SIPChainElemad = xmldoc.createElement(itemName);
			SIPChainElemad.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"Chain_1165871864974");
			SIPChainElemad.setAttribute("name", "SIPCInboundDefault");
			SIPChainElemad.setAttribute("enable", "true");
			SIPChainElemad
					.setAttribute("transportChannels",
							"TCPInboundChannel_1165871864973 SIPInboundChannel_1165871864968 SIPContainerInboundChannel_1165871864968");
			ConfigElementKey SIPChainKeyad = new ConfigElementKey();
			SIPChainKeyad.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey SIPChainParentKeyad = new ConfigElementKey();
			SIPChainParentKeyad.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			SIPChainParentKeyad.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, SIPChainKeyad,

			SIPChainParentKeyad, SIPChainElemad, 0);

			
			
			//**
			//Add a chain (new chain)
			//**
			itemName = "chains";
			// TCP_9 (974), SSL_5 (971), SIP_2 (969), SIPCC_2 (969).
			Element SIPChainElem2ad = xmldoc.createElement(itemName);
			SIPChainElem2ad.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"Chain_1165871864975");
			SIPChainElem2ad.setAttribute("name", "SIPCInboundDefaultSecure");
			SIPChainElem2ad.setAttribute("enable", "true");
			SIPChainElem2ad
					.setAttribute("transportChannels",
							"TCPInboundChannel_1165871864974 SSLInboundChannel_1165871864971 SIPInboundChannel_1165871864969 SIPContainerInboundChannel_1165871864969");
			ConfigElementKey SIPChainKey2ad = new ConfigElementKey();
			SIPChainKey2ad.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey SIPChainParentKey2ad = new ConfigElementKey();
			SIPChainParentKey2ad.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			SIPChainParentKey2ad.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, SIPChainKey2ad,

			SIPChainParentKey2ad, SIPChainElem2ad, 0);

			
			
			//**
			//Add a chain (new chain)
			//**
			itemName = "chains";
			// UDP_1 (968), SIP_3 (970), SIPCC_3 (970).
			Element udpinchainad = xmldoc.createElement(itemName);
			udpinchainad.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"Chain_1165871864976");
			udpinchainad.setAttribute("name", "SIPCInboundDefaultUDP");
			udpinchainad.setAttribute("enable", "true");
			udpinchainad
					.setAttribute("transportChannels",
							"UDPInboundChannel_1165871864968 SIPInboundChannel_1165871864970 SIPContainerInboundChannel_1165871864970");
			ConfigElementKey udpinchainKeyad = new ConfigElementKey();
			udpinchainKeyad.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey udpinchainParentKeyad = new ConfigElementKey();
			udpinchainParentKeyad.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			udpinchainParentKeyad.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, udpinchainKeyad,
					udpinchainParentKeyad, udpinchainad, 0);

			
			
			//**
			//Add a chain (new chain)
			//**
			itemName = "chains";
			// Plain ORB listener chain: ORB_TCP_LISTENER (975) then ORB_IIOP_LISTENER (968).
			Element orbchainlem2 = xmldoc.createElement(itemName);
			orbchainlem2.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"Chain_1165871864977");
			orbchainlem2.setAttribute("name", "ORBInboundListener");
			orbchainlem2.setAttribute("enable", "true");
			orbchainlem2
					.setAttribute("transportChannels",
							"TCPInboundChannel_1165871864975 ORBInboundChannel_1165871864968");
			ConfigElementKey orbchainKey = new ConfigElementKey();
			orbchainKey.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey orbchainParentKey = new ConfigElementKey();
			orbchainParentKey.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			orbchainParentKey.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, orbchainKey,
					orbchainParentKey, orbchainlem2, 0);

			
			
			//**
			//Add a chain (new chain)
			//**
			itemName = "chains";
			// Secure ORB listener chain: ORB_TCP_SECURE (976), ORB_SSL_LISTENER (972),
			// ORB_SECURE_IIOP_LISTENER (969).
			Element orbchainlem3 = xmldoc.createElement(itemName);
			orbchainlem3.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"Chain_1165871864978");
			orbchainlem3.setAttribute("name", "ORBSecureInboundListener");
			orbchainlem3.setAttribute("enable", "true");
			orbchainlem3
					.setAttribute("transportChannels",
							"TCPInboundChannel_1165871864976 SSLInboundChannel_1165871864972 ORBInboundChannel_1165871864969");
			ConfigElementKey orbchainKey3 = new ConfigElementKey();
			orbchainKey3.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey orbchainParentKey3 = new ConfigElementKey();
			orbchainParentKey3.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			orbchainParentKey3.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, orbchainKey3,
					orbchainParentKey3, orbchainlem3, 0);

			
			
			//**
			//Add a chain (new chain)
			//**
			itemName = "chains";
			// As in the distributed branch, the outbound chains set no enable attribute; order is
			// RMQ (969) then TCP outbound (974).
			Element outrmqchainad = xmldoc.createElement(itemName);
			outrmqchainad.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"Chain_1165871864989");
			outrmqchainad.setAttribute("name", "OutboundBasicWMQClient");
			outrmqchainad
					.setAttribute("transportChannels",
							"RMQOutboundChannel_1165871864969 TCPOutboundChannel_1165871864974");
			ConfigElementKey outrmqchainKeyad = new ConfigElementKey();
			outrmqchainKeyad.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey outrmqchainParentKeyad = new ConfigElementKey();
			outrmqchainParentKeyad.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			outrmqchainParentKeyad.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, outrmqchainKeyad,
					outrmqchainParentKeyad, outrmqchainad, 0);

			
			
			//**
			//Add a chain (new chain)
			//**
			itemName = "chains";
			// RMQ (968), SSL outbound (971), TCP outbound (975).
			Element outsecurermqchainlem = xmldoc.createElement(itemName);
			outsecurermqchainlem.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"Chain_1165871864990");
			outsecurermqchainlem.setAttribute("name", "OutboundSecureWMQClient");
			outsecurermqchainlem
					.setAttribute("transportChannels",
							"RMQOutboundChannel_1165871864968 SSLOutboundChannel_1165871864971 TCPOutboundChannel_1165871864975");
			ConfigElementKey outsecurermqchainKeylem = new ConfigElementKey();
			outsecurermqchainKeylem.setName(itemName);
			// setup the parent key to match the TransportChannelService
			ConfigElementKey outsecurermqchainParentKeylem = new ConfigElementKey();
			outsecurermqchainParentKeylem.setName("services");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("channelservice:TransportChannelService");
			outsecurermqchainParentKeylem.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs,
					outsecurermqchainKeylem, outsecurermqchainParentKeylem,
					outsecurermqchainlem, 0);

			
			
			//**
			//Add a thread pool
			//**
			itemName = "threadPools";
			// TCPChannel.DCS with 5 to 20 threads here, against 4 to 20 in the distributed branch;
			// parent key narrows services to the ThreadPoolManager.
			Element woodstocktpitem2ad = xmldoc.createElement(itemName);
			woodstocktpitem2ad.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"ThreadPool_1165871864969");
			woodstocktpitem2ad.setAttribute("minimumSize", "5");
			woodstocktpitem2ad.setAttribute("maximumSize", "20");
			woodstocktpitem2ad.setAttribute("name", "TCPChannel.DCS");
			ConfigElementKey wwoodstocktpkey2ad = new ConfigElementKey();
			wwoodstocktpkey2ad.setName(itemName);
			// setup the parent key
			ConfigElementKey wwoodstocktpparentkey2ad = new ConfigElementKey();
			wwoodstocktpparentkey2ad.setName("services");
			// setup the parent key to match the ThreadPoolManager
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("threadpoolmanager:ThreadPoolManager");
			wwoodstocktpparentkey2ad.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, wwoodstocktpkey2ad,
					wwoodstocktpparentkey2ad, woodstocktpitem2ad,
					0);

			
			
			//**
			//Add a thread pool
			//**
			itemName = "threadPools";
			// Same SIBFAPInboundThreadPool as the distributed branch, 4 to 50 threads, under id
			// ThreadPool_1165871864970.
			Element tpmwoodelem1ad = xmldoc.createElement(itemName);
			tpmwoodelem1ad.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"ThreadPool_1165871864970");
			tpmwoodelem1ad.setAttribute("minimumSize", "4");
			tpmwoodelem1ad.setAttribute("maximumSize", "50");
			tpmwoodelem1ad.setAttribute("name", "SIBFAPInboundThreadPool");
			tpmwoodelem1ad.setAttribute("description", "Service integration bus FAP inbound channel thread pool");
			ConfigElementKey tpmwoodKey1ad = new ConfigElementKey();
			tpmwoodKey1ad.setName(itemName);
			// setup the parent key
			ConfigElementKey tpmwoodParentKey1ad = new ConfigElementKey();
			tpmwoodParentKey1ad.setName("services");
			// setup the parent key to match the ThreadPoolManager
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("threadpoolmanager:ThreadPoolManager");
			tpmwoodParentKey1ad.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, tpmwoodKey1ad,
					tpmwoodParentKey1ad, tpmwoodelem1ad, 0);

			
			
			//**
			//Add a component
			//**
			itemName = "components";
			// Portlet container placed inside the application server component, as in the
			// distributed branch, under id PortletContainer_1165871864968.
			Element componentElemad = xmldoc.createElement(itemName);
			componentElemad.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"portletcontainer:PortletContainer");
			componentElemad.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"PortletContainer_1165871864968");
			ConfigElementKey componentKeyad = new ConfigElementKey();
			componentKeyad.setName(itemName);
			// setup the parent key to component applicationserver:ApplicationServer
			ConfigElementKey componentParentKeyad = new ConfigElementKey();
			componentParentKeyad.setName("components");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("applicationserver:ApplicationServer");
			componentParentKeyad.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, componentKeyad,

			componentParentKeyad, componentElemad, 0);

			
			
			//**
			//Add a component
			//**
			itemName = "components";
			// SIP container with the same limits as the distributed branch, under id
			// SIPContainer_1165871864968.
			Element componentElem3ad = xmldoc.createElement(itemName);
			componentElem3ad.setAttributeNS(XMI_NAMESPACE, "xmi:type",
					"applicationserver.sipcontainer:SIPContainer");
			componentElem3ad.setAttributeNS(XMI_NAMESPACE, "xmi:id",
					"SIPContainer_1165871864968");
			componentElem3ad.setAttribute("name", "");
			componentElem3ad.setAttribute("maxAppSessions", "120000");
			componentElem3ad.setAttribute("maxMessageRate", "5000");
			componentElem3ad.setAttribute("maxDispatchQueueSize", "3200");
			componentElem3ad.setAttribute("maxResponseTime", "0");
			componentElem3ad.setAttribute("statAveragePeriod", "1000");
			componentElem3ad.setAttribute("statUpdateRange", "10000");

			ConfigElementKey componentKey3ad = new ConfigElementKey();
			componentKey3ad.setName(itemName);
			// setup the parent key to component applicationserver:ApplicationServer
			ConfigElementKey componentParentKey3ad = new ConfigElementKey();
			componentParentKey3ad.setName("components");
			keyAttribute = new ConfigAttribute();
			keyAttribute.setName("xmi:type");
			keyAttribute.setValue("applicationserver:ApplicationServer");
			componentParentKey3ad.setKeyAttribute(keyAttribute);
			ConfigDiffUtils.addElementToDifferences(diffs, componentKey3ad,
					componentParentKey3ad, componentElem3ad, 0);

		}
		
		// Returned to execute, which passes it to ConfigDiffUtils.updateXMLDocument together with
		// the same document the elements were created from.
		return diffs;
	}
	
	private String getSourceXDVersion() {
		//get source XD version
		String sourceXDVersion = System.getProperty("XD_MIGRATION_SOURCE_XD_VERSION");
		// A value that differs from the sentinel is taken as set, even if it is not a version
		// number.
		if (!(sourceXDVersion.equals(undefinedVar))) {
			//This is Source XD
			return sourceXDVersion;
			
		} else {
			// Read only when the XD property equals the sentinel; the same test then decides
			// between this value and the WXD OP property.
			String sourceWXDVersion = System.getProperty("XD_MIGRATION_SOURCE_WXD_VERSION");
			if (!(sourceWXDVersion.equals(undefinedVar))) {
				//This is Source WXD
				return sourceWXDVersion;
				
			} else {
				//This is Source WXD OP
				return System.getProperty("XD_MIGRATION_SOURCE_WXDOP_VERSION");
				
			}
		}
	}
}
