/*
 * Copies each dynamic cluster directory from the source cell's dynamicclusters folder into the
 * target profile. When the first three characters of the source and target WAS versions differ, it
 * also rewrites the server template of WAS-type clusters through DynamicClusterHelper. execute
 * first skips non-dmgr profiles and sources whose XD version is undefined or starts with 6.0.2,
 * getting that version from getSourceXDVersion's fallback over three properties.
 * buildOldDynamicClustersList supplies name and path records, and the loop copies, then converts,
 * each one in turn. A failed copy, a failed conversion or a version string shorter than three
 * characters ends execute with false, and clusters handled earlier stay in place.
 */
package com.ibm.websphere.migration;

import com.ibm.websphere.migration.helper.DynamicClusterHelper;
import com.ibm.websphere.migration.helper.FileHelper;
import com.ibm.ws.install.configmanager.ijc.IJC;
import com.ibm.ws.install.configmanager.launcher.Launcher;
import com.ibm.ws.install.configmanager.logging.LoggerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.w3c.dom.Document;

public class MigrateDynamicClusters implements IJC {
	
	private static final Logger LOGGER = LoggerFactory.reinitAndCreateLogger(Launcher.class);
	
	/**
	 * Read once per instance and shared by execute and getSourceXDVersion as the marker for an
	 * unset property.
	 */
	private String notDefinedValue = System.getProperty("XD_MIGRATION_NOT_DEFINED");
	
	public String getOutput() {
		return null;
	}

	public String getErrorOutput() {
		return null;
	}
	
	public boolean execute() {
		String isFalse = System.getProperty("XD_MIGRATION_FALSE");
		LOGGER.info("MigrateDynamicClusters: isFalse: " + isFalse);
		
		String isDmgrProfile = System.getProperty("XD_MIGRATION_IS_DMGR_PROFILE");
		LOGGER.info("MigrateDynamicClusters: isDmgrProfile: " + isDmgrProfile);
		if (isDmgrProfile.equals(isFalse)) {
			LOGGER.info("MigrateDynamicClusters: This is not a Dmgr profile therefore there is no migration needed here.");
			return true;
		}
		
		String xdSourceVersion = getSourceXDVersion();
		LOGGER.info("MigrateDynamicClusters: xdSourceVersion: " + xdSourceVersion);
		if (xdSourceVersion.equals(notDefinedValue) || xdSourceVersion.startsWith("6.0.2")) {
			LOGGER.info("MigrateDynamicClusters: This is not WXDOP or is XD 6.0.2 therefore there is no migration needed here.");
			return true;
		}
		
		String sourceWASVersion = System.getProperty("XD_MIGRATION_SOURCE_WAS_VERSION");
		LOGGER.info("MigrateDynamicClusters: sourceWASVersion: " + sourceWASVersion);
		
		String sourcePath = System.getProperty("XD_MIGRATION_SOURCE_PROFILE_PATH");
		LOGGER.info("MigrateDynamicClusters: sourcePath: " + sourcePath);

		String targetWASVersion = System.getProperty("XD_MIGRATION_TARGET_WAS_VERSION");
		LOGGER.info("MigrateDynamicClusters: targetWASVersion: " + targetWASVersion);
		
		String targetPath = System.getProperty("XD_MIGRATION_TARGET_PROFILE_PATH");
		LOGGER.info("MigrateDynamicClusters: targetPath: " + targetPath);
		
		String cellName = System.getProperty("XD_MIGRATION_TARGET_CELL_NAME");
		LOGGER.info("MigrateDynamicClusters: cellName: " + cellName);
		
		// For example, source /opt/src and cell c1 give /opt/src/config/cells/c1/dynamicclusters.
		String sourceDynamicClusterPath = sourcePath + File.separator + "config" + File.separator + "cells" + File.separator + cellName + File.separator + "dynamicclusters";
		LOGGER.info("MigrateDynamicClusters: sourceDynamicClusterPath: " + sourceDynamicClusterPath);
		
		String targetDynamicClusterPath = targetPath + File.separator + "config" + File.separator + "cells" + File.separator + cellName + File.separator + "dynamicclusters";
		LOGGER.info("MigrateDynamicClusters: targetDynamicClusterPath: " + targetDynamicClusterPath);
		
		List dynamicClusterList = buildOldDynamicClustersList(sourceDynamicClusterPath);
		Iterator dynamicClustersIterator = dynamicClusterList.iterator();
		while(dynamicClustersIterator.hasNext()) {
			DynamicClusterObject dynamicCluster = (DynamicClusterObject) dynamicClustersIterator.next();
			String sourceClusterPath = dynamicCluster.getDynamicClusterPath();
			// Each cluster keeps its directory name under the target's dynamicclusters folder.
			String targetClusterPath = targetDynamicClusterPath + File.separator + dynamicCluster.getDynamicClusterName();
			try {
				LOGGER.info("MigrateDynamicClusters: copying directory from " + sourceClusterPath + " to " + targetClusterPath);
				boolean copyDir = FileHelper.copyDirectory(sourceClusterPath, targetClusterPath);
				if(!copyDir) {
					LOGGER.info("MigrateDynamicClusters: failed to copy directory from " + sourceClusterPath + " to " + targetClusterPath);
					return false;
				}
			} catch (Exception e) {
				LOGGER.info("MigrateDynamicClusters: failed to copy directory from " + sourceClusterPath + " to " + targetClusterPath);
				return false;
			}
			
			// The version check runs per cluster and after the copy, so a too-short version fails
			// only after the first cluster is copied; an empty cluster list returns true without
			// any check.
			if(sourceWASVersion.length() >= 3 && targetWASVersion.length() >= 3) {
				if(!sourceWASVersion.substring(0,3).equals(targetWASVersion.substring(0,3))) {
					// This reads the already-copied target file, so the copy above must come
					// first.
					String dynamicClusterFile = targetClusterPath + File.separator + "dynamiccluster.xml";
					boolean isWASDynamicCluster = DynamicClusterHelper.isWASDynamicCluster(dynamicClusterFile);
					
					if (isWASDynamicCluster) {
						// The template sits at
						// <targetDynamicClusterPath>/<name>/servers/<name>/server.xml; for cluster
						// dc1 that is dynamicclusters/dc1/servers/dc1/server.xml.
						String serverXml = targetDynamicClusterPath + File.separator + dynamicCluster.getDynamicClusterName() + File.separator + "servers" + File.separator + dynamicCluster.getDynamicClusterName() + File.separator + "server.xml";
						// This call is outside the try, so anything it throws is not turned into a
						// false return here.
						boolean isZOSServerTemplate = DynamicClusterHelper.isZOSServerTemplate(serverXml);
						
						try {
							LOGGER.info("MigrateDynamicClusters: getting file " + serverXml);
							Document xmlDocument = FileHelper.getXMLDocument(serverXml);
							LOGGER.info("MigrateDynamicClusters: updating file " + serverXml);
							// The changes stay in memory until the next call writes them back over
							// the same server.xml.
							xmlDocument = DynamicClusterHelper.updatedDCServerTemplateDocument61To70(xmlDocument, isZOSServerTemplate);
							LOGGER.info("MigrateDynamicClusters: writing file " + serverXml);
							FileHelper.writeXMLDocument(xmlDocument, serverXml);
						} catch (Exception e) {
							LOGGER.info("MigrateDynamicClusters: failed to migrate file " + serverXml);
							return false;
						}
					}
				}	
			} else {
				// Reached when either version has fewer than three characters, because the prefix
				// comparison needs three.
				LOGGER.info("MigrateDynamicClusters: migration failed!!! unrecognized sourceWASVersion=" + sourceWASVersion +  " or targetWASVersion=" + targetWASVersion);
				return false;
			}
		}
		
		return true;
	}
	
	private List buildOldDynamicClustersList(String sourceClusterPath) {
		
		// One record per child directory of the source dynamicclusters folder, with no filtering.
		List oldList = new ArrayList();

		LOGGER.info("MigrateDynamicClusters: looking for the old dynamic clusters");
		List dynamicClusterNames = FileHelper.getChildrenDirName(sourceClusterPath);
		Iterator iterator = dynamicClusterNames.iterator();  
		while (iterator.hasNext()) {  
			String dynamicClusterName = (String)iterator.next(); 
			String dynamicClusterPath = sourceClusterPath + File.separator + dynamicClusterName;
			DynamicClusterObject dynamicClusterRecord = new DynamicClusterObject(dynamicClusterName, dynamicClusterPath);
			LOGGER.info("MigrateDynamicClusters: found dynamic cluster " + dynamicClusterName);
			oldList.add(dynamicClusterRecord);
		}
		
		LOGGER.info("MigrateDynamicClusters: total old dynamic clusters found = " + oldList.size());	
		return oldList;
	}
	
	
	/*****************************************************************************************/
	/* start of DynamicClusterObject class                                         */
	public class DynamicClusterObject {
		/**
		 * Set once by the constructor and only read afterwards.
		 */
		private String dynamicClusterName = null;
		private String dynamicClusterPath = null;

		public DynamicClusterObject(String dynamicClusterName, String dynamicClusterPath) {
			this.dynamicClusterName = dynamicClusterName;
			this.dynamicClusterPath = dynamicClusterPath;
		}
		
		public String getDynamicClusterName() {
			return dynamicClusterName;
		}
		
		public String getDynamicClusterPath() {
			return dynamicClusterPath;
		}
	}
	
	private String getSourceXDVersion() {
		// Returns the first of the XD, WXD and WXDOP version properties that differs from the
		// unset marker; if all three are unset, the WXDOP value, equal to the marker, is returned
		// and execute skips migration.
		String xdSourceVersion = System.getProperty("XD_MIGRATION_SOURCE_XD_VERSION");
		if(xdSourceVersion.equals(notDefinedValue)) {
			xdSourceVersion = System.getProperty("XD_MIGRATION_SOURCE_WXD_VERSION");
			if(xdSourceVersion.equals(notDefinedValue)) {
				xdSourceVersion = System.getProperty("XD_MIGRATION_SOURCE_WXDOP_VERSION");
			}
			
		}
		return xdSourceVersion;
	}

	
}
