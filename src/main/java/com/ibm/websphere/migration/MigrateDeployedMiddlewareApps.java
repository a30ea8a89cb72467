/*
 * Copies each application directory found under a deployment manager's source profile, in the
 * nodes/<node>/servers/<server>/deployedmiddlewareapps folders, into the same relative place in
 * the target profile. execute reads its settings from system properties and returns true without
 * work when the profile flag matches the "false" value. Otherwise buildOldInstalledAppList scans
 * the source tree into NodeMiddlewareServerAppObject records, and execute copies each record in
 * list order. The first copy that fails or throws ends execute with false, and directories copied
 * before it stay in the target.
 */
package com.ibm.websphere.migration;

import com.ibm.websphere.migration.helper.FileHelper;
import com.ibm.ws.install.configmanager.ijc.IJC;
import com.ibm.ws.install.configmanager.launcher.Launcher;
import com.ibm.ws.install.configmanager.logging.LoggerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public class MigrateDeployedMiddlewareApps implements IJC {
	
	private static final Logger LOGGER = LoggerFactory.reinitAndCreateLogger(Launcher.class);
	
	/**
	 * Nothing is collected for output, so null is returned here and from getErrorOutput.
	 */
	public String getOutput() {
		return null;
	}

	public String getErrorOutput() {
		return null;
	}
	
	public boolean execute() {
		
		// The "not a dmgr" marker comes from a property, not a literal, so the skip happens only
		// when both properties hold exactly the same string.
		String isFalse = System.getProperty("XD_MIGRATION_FALSE");
		LOGGER.info("MigrateDeployedMiddlewareApps: isFalse: " + isFalse);
		
		String isDmgrProfile = System.getProperty("XD_MIGRATION_IS_DMGR_PROFILE");
		LOGGER.info("MigrateDeployedMiddlewareApps: isDmgrProfile: " + isDmgrProfile);
		if (isDmgrProfile.equals(isFalse)) {
			LOGGER.info("MigrateDeployedMiddlewareApps: This is not a Dmgr profile therefore there is no migration needed here.");
			// A non-dmgr profile counts as success even though nothing is copied.
			return true;
		}
		
		// Both WAS version values are only logged here; nothing else in this method reads them.
		String sourceWASVersion = System.getProperty("XD_MIGRATION_SOURCE_WAS_VERSION");
		LOGGER.info("MigrateDeployedMiddlewareApps: sourceWASVersion: " + sourceWASVersion);
		
		String sourcePath = System.getProperty("XD_MIGRATION_SOURCE_PROFILE_PATH");
		LOGGER.info("MigrateDeployedMiddlewareApps: sourcePath: " + sourcePath);

		String targetWASVersion = System.getProperty("XD_MIGRATION_TARGET_WAS_VERSION");
		LOGGER.info("MigrateDeployedMiddlewareApps: targetWASVersion: " + targetWASVersion);
		
		String targetPath = System.getProperty("XD_MIGRATION_TARGET_PROFILE_PATH");
		LOGGER.info("MigrateDeployedMiddlewareApps: targetPath: " + targetPath);

		
		// The target cell name builds both the source and the target paths, so the source
		// profile's cell directory must carry the same name.
		String cellName = System.getProperty("XD_MIGRATION_TARGET_CELL_NAME");
		LOGGER.info("MigrateDeployedMiddlewareApps: cellName: " + cellName);
		
		// For example, a source path of /opt/src and cell c1 give /opt/src/config/cells/c1/nodes
		// on a Unix-style separator.
		String sourceDeployedAppPaths = sourcePath + File.separator + "config" + File.separator + "cells" + File.separator + cellName + File.separator + "nodes";
		LOGGER.info("MigrateDeployedMiddlewareApps: sourceNodePath: " + sourceDeployedAppPaths);
		
		String targetDeployedAppPaths = targetPath + File.separator + "config" + File.separator + "cells" + File.separator + cellName + File.separator + "nodes";
		LOGGER.info("MigrateDeployedMiddlewareApps: targetDeployedAppPaths: " + targetDeployedAppPaths);
		
		List deployedApps = buildOldInstalledAppList(sourceDeployedAppPaths);
		
		Iterator deployedAppIterator = deployedApps.iterator();

		while(deployedAppIterator.hasNext()) {
			NodeMiddlewareServerAppObject deployedApp = (NodeMiddlewareServerAppObject) deployedAppIterator.next();
			String sourceAppPath = deployedApp.getAppPath();
			// The target mirrors the source layout: node n1, server s1 and app a give
			// <target>/config/cells/<cell>/nodes/n1/servers/s1/deployedmiddlewareapps/a.
			String targetAppPath = targetDeployedAppPaths + File.separator + deployedApp.getNodeName() + File.separator + "servers" + File.separator + deployedApp.getServerName() + File.separator + "deployedmiddlewareapps" + File.separator + deployedApp.getAppName();
			try {
				LOGGER.info("MigrateDeployedMiddlewareApps: copying directory from " + sourceAppPath + " to " + targetAppPath);
				// A false result and an exception are handled alike: the loop stops at once, and
				// earlier copies are not undone.
				boolean copyDir = FileHelper.copyDirectory(sourceAppPath, targetAppPath);
				if(!copyDir) {
					LOGGER.info("MigrateDeployedMiddlewareApps: failed to copy directory from " + sourceAppPath + " to " + targetAppPath);
					return false;
				}
			} catch (Exception e) {
				LOGGER.info("MigrateDeployedMiddlewareApps: failed to copy directory from " + sourceAppPath + " to " + targetAppPath);
				return false;
			}
		}
		
		
		// Also reached when the scan finds no applications.
		return true;
	}
	
	
	/*****************************************************************************************/
	/* start of NodeMiddlewareServerAppObject class                                         */
	public class NodeMiddlewareServerAppObject {
		/**
		 * Set once by the constructor and only read afterwards, since the record has no setters.
		 */
		private String nodeName = null;
		private String serverName = null;
		private String appName = null;
		private String appPath = null;

		public NodeMiddlewareServerAppObject(String nodeName, String serverName, String appName,
				String appPath) {
			this.nodeName = nodeName;
			this.serverName = serverName;
			this.appName = appName;
			this.appPath = appPath;
		}
		
		public String getNodeName() {
			return nodeName;
		}
		
		public String getServerName() {
			return serverName;
		}
		
		public String getAppName() {
			return appName;
		}
		
		public String getAppPath() {
			return appPath;
		}
	}
	/* end of NodeMiddlewareServerAppObject class                                           */
	/*****************************************************************************************/
	
	
	private List buildOldInstalledAppList(String sourceNodePath) {
		
		// Walks three directory levels (nodes, then their servers, then deployedmiddlewareapps)
		// and adds one record for each application directory, in traversal order.
		List oldList = new ArrayList();

		LOGGER.info("MigrateDeployedMiddlewareApps: looking for the old deployedApps");
		List sourceNodeNames = FileHelper.getChildrenDirName(sourceNodePath);
		Iterator iterator = sourceNodeNames.iterator();  
		while (iterator.hasNext()) {  
			String nodeName = (String)iterator.next(); 
			List serverNames = FileHelper.getChildrenDirName(sourceNodePath + File.separator + nodeName + File.separator + "servers");
			Iterator serverNodesIterator = serverNames.iterator();  
			while (serverNodesIterator.hasNext()) {  
				String serverName = (String)serverNodesIterator.next(); 
				// Node agent servers are skipped, so apps under a nodeagent directory are never
				// listed or copied.
				if (serverName.equals("nodeagent")) {
					continue;
				}
				List deployedAppNames = FileHelper.getChildrenDirName(sourceNodePath + File.separator + nodeName + File.separator + "servers" + File.separator + serverName + File.separator + "deployedmiddlewareapps");
				Iterator deployedAppsIterator = deployedAppNames.iterator();  
				while (deployedAppsIterator.hasNext()) {  
					String appName = (String)deployedAppsIterator.next(); 
					// The source path is built the same way as the target path in execute, so the
					// two differ only in the profile root.
					String appPath = sourceNodePath + File.separator + nodeName + File.separator + "servers" + File.separator + serverName + File.separator + "deployedmiddlewareapps" + File.separator + appName;
					NodeMiddlewareServerAppObject appRecord = new NodeMiddlewareServerAppObject(nodeName, serverName, appName, appPath);
					LOGGER.info("MigrateDeployedMiddlewareApps: found App  " + appName + " on node: " + nodeName + "on server: " + serverName);
					oldList.add(appRecord);
				}
			}
		}
	
		
		// The count covers every node and server scanned, not just one.
		LOGGER.info("MigrateDeployedMiddlewareApps: total old deployedapps found = " + oldList.size());	
		return oldList;
	}

	
}
