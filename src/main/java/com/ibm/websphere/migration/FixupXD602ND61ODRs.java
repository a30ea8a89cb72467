/*
 * Migrates a deployment manager profile when source and target are both at 6.1. It copies every
 * node directory of the cell except the deployment manager's own from the source profile to the
 * target, then the deployment manager's serverindex.xml and the DefaultCoreGroup coregroup.xml. It
 * then writes two rules.xml files for each ONDEMAND_ROUTER server listed in a copied node's
 * serverindex.xml, and finally runs two wsadmin Jython scripts in the target profile. All inputs
 * come from system properties read in execute. The rule files are placed under, and found through,
 * the node directories copied first, so the order matters; any failing step returns false at once
 * and leaves earlier copies in place.
 */
package com.ibm.websphere.migration;

import com.ibm.websphere.migration.helper.FileHelper;
import com.ibm.ws.install.configmanager.ijc.IJC;
import com.ibm.ws.install.configmanager.launcher.Launcher;
import com.ibm.ws.install.configmanager.logging.LoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Runs as an IJC task; getOutput and getErrorOutput always return null, so progress is reported
 * only through LOGGER and failure only through the boolean from execute.
 */
public class FixupXD602ND61ODRs implements IJC {

    /** {@inheritDoc} */
    public String getOutput() {
        return null;
    }

    /** {@inheritDoc} */
    public String getErrorOutput() {
        return null;
    }

    /** {@inheritDoc} */
    public boolean execute() {
    	
        // Read properties
    	String isFalse = System.getProperty("XD_MIGRATION_FALSE");
    	LOGGER.info("FixupXD602ND61ODRs: isFalse: "+isFalse);
		
        String isDmgrProfile = System.getProperty("XD_MIGRATION_IS_DMGR_PROFILE");
    	LOGGER.info("FixupXD602ND61ODRs: isDmgrProfile: "+isDmgrProfile);
        // A profile counts as non-deployment-manager when its is-Dmgr property holds the same text
        // as the XD_MIGRATION_FALSE property; that case returns true so the surrounding migration
        // carries on with nothing changed.
        if (isDmgrProfile.equals(isFalse)) {
        	LOGGER.info("FixupXD602ND61ODRs: This is not a Dmgr profile therefore there is no migration needed here.");
        	return true;
        }
        
        String sourceWASVersion = System.getProperty("XD_MIGRATION_SOURCE_WAS_VERSION");
    	LOGGER.info("FixupXD602ND61ODRs: sourceWASVersion: "+sourceWASVersion);
        
        String sourceProfilePath = System.getProperty("XD_MIGRATION_SOURCE_PROFILE_PATH");
    	LOGGER.info("FixupXD602ND61ODRs: sourceProfilePath: "+sourceProfilePath);
        
        String targetWASVersion = System.getProperty("XD_MIGRATION_TARGET_WAS_VERSION");
    	LOGGER.info("FixupXD602ND61ODRs: targetWASVersion: "+targetWASVersion);
        
        String targetProfilePath = System.getProperty("XD_MIGRATION_TARGET_PROFILE_PATH");
    	LOGGER.info("FixupXD602ND61ODRs: targetProfilePath: "+targetProfilePath);

        if (!sourceWASVersion.startsWith("6.1") || !targetWASVersion.startsWith("6.1")) {
        	LOGGER.info("FixupXD602ND61ODRs: Source WAS version "+sourceWASVersion
        			+" does not match target WAS version "+targetWASVersion
        			+" therefore there is no migration needed here.");
        	return true;
        }
        
        String cellName = System.getProperty("XD_MIGRATION_TARGET_CELL_NAME");
    	LOGGER.info("FixupXD602ND61ODRs: cellName: "+cellName);        
        
        String dmgrNodeName = System.getProperty("XD_MIGRATION_TARGET_NODE_NAME");
    	LOGGER.info("FixupXD602ND61ODRs: dmgrNodeName: "+dmgrNodeName);
        
        // Copy nodes that are not Dmgr node
        String sourceNodesDir = sourceProfilePath + File.separator + "config" + File.separator + "cells" + File.separator + cellName + File.separator + "nodes";
    	LOGGER.info("FixupXD602ND61ODRs: sourceNodePath: "+sourceNodesDir);        
        
        // The target cell name property is used to build both the source and the target node
        // paths, so the two profiles are expected to share the same cell directory name.
        String targetNodesDir = targetProfilePath + File.separator + "config" + File.separator + "cells" + File.separator + cellName + File.separator + "nodes";
    	LOGGER.info("FixupXD602ND61ODRs: targetNodePath: "+targetNodesDir);        
        
        // The same list of non-deployment-manager node names drives both the copy loop below and
        // the later rules loop.
        List oldNodes = buildOldNodesList(sourceNodesDir, dmgrNodeName);   
        
        Iterator iter = oldNodes.iterator();
        while (iter.hasNext()) {
        	String nodeName = (String)iter.next();
        	String currentNodeSourceDir = sourceNodesDir + File.separator + nodeName;
        	String currentNodeTargetDir = targetNodesDir + File.separator + nodeName;
        	
        	try {
            	LOGGER.info("FixupXD602ND61ODRs: copying directory from "+currentNodeSourceDir+" to "+currentNodeTargetDir);
        		// A false return or an exception from the directory copy stops the whole task with
        		// false; nodes copied before the failure stay in the target profile.
        		if (!FileHelper.copyDirectory(currentNodeSourceDir,currentNodeTargetDir)) {
                	LOGGER.info("FixupXD602ND61ODRs: failed to copy directory from "+currentNodeSourceDir+" to "+currentNodeTargetDir);
        			return false;
        		}
        	}
        	catch (Exception e) {
            	LOGGER.info("FixupXD602ND61ODRs: failed to copy directory from "+currentNodeSourceDir+" to "+currentNodeTargetDir);
        		return false;
        	}
        	
        }
        
        // Copy server index file of Dmgr
        String sourceDmgrServerIndexFile = sourceProfilePath + File.separator + "config" + File.separator + "cells" + File.separator + cellName + File.separator + "nodes" + File.separator + dmgrNodeName + File.separator + "serverindex.xml";
    	LOGGER.info("FixupXD602ND61ODRs: sourceDmgrServerIndexFile: "+sourceDmgrServerIndexFile);
        String targetDmgrServerIndexFile = targetProfilePath + File.separator + "config" + File.separator + "cells" + File.separator + cellName + File.separator + "nodes" + File.separator + dmgrNodeName + File.separator + "serverindex.xml";
    	LOGGER.info("FixupXD602ND61ODRs: targetDmgrServerIndexFile: "+targetDmgrServerIndexFile);

    	LOGGER.info("FixupXD602ND61ODRs: copying file from "+sourceDmgrServerIndexFile+" to "+targetDmgrServerIndexFile);
        try {
        	// The deployment manager node is not copied as a directory; only its serverindex.xml
        	// is copied, to the same relative path in the target.
        	FileHelper.copyFile(sourceDmgrServerIndexFile, targetDmgrServerIndexFile);
        }
        catch (Exception e) {
        	LOGGER.info(e.toString());
        	return false;
        }
        
        // Copy Default Core Group XML file 
        String sourceCoreGroupFile = sourceProfilePath + File.separator + "config" + File.separator + "cells" + File.separator + cellName + File.separator + "coregroups" + File.separator + "DefaultCoreGroup" + File.separator + "coregroup.xml";
    	LOGGER.info("FixupXD602ND61ODRs: sourceCoreGroupFile: "+sourceCoreGroupFile);
        String targetCoreGroupFile = targetProfilePath + File.separator + "config" + File.separator + "cells" + File.separator + cellName + File.separator + "coregroups" + File.separator + "DefaultCoreGroup" + File.separator + "coregroup.xml";
    	LOGGER.info("FixupXD602ND61ODRs: targetCoreGroupFile: "+targetCoreGroupFile);
        
    	LOGGER.info("FixupXD602ND61ODRs: copying file from "+sourceCoreGroupFile+" to "+targetCoreGroupFile);
        try {
        	// An exception from this copy is logged and ends the task before any rule file is
        	// written.
        	FileHelper.copyFile(sourceCoreGroupFile, targetCoreGroupFile);
        }
        catch (Exception e) {
        	LOGGER.info(e.toString());
        	return false;
        }
        
        // Create rules file for each ODR
        String fileName = "rules.xml";
        
        // The rules pass reads serverindex.xml from the target node directory that the copy loop
        // has just filled; a node without that file is skipped rather than treated as an error.
        iter = oldNodes.iterator();
        while (iter.hasNext()) {
        	String nodeName = (String)iter.next();
        	String serverIndexFilePath = targetNodesDir + File.separator + nodeName + File.separator + "serverindex.xml";
        	
        	if (FileHelper.doesFileExists(serverIndexFilePath)) {
            	Document serverIndexDocument = null;
        		try {
                	LOGGER.info("FixupXD602ND61ODRs: getting file "+serverIndexFilePath);
        			serverIndexDocument = FileHelper.getXMLDocument(serverIndexFilePath);
        		}
        		catch (Exception e) {
                	LOGGER.info("FixupXD602ND61ODRs: failed to get file "+serverIndexFilePath);
        			return false;
        		}
        		
            	LOGGER.info("FixupXD602ND61ODRs: getting a list of ODR servers from "+serverIndexFilePath);
        		// Each name returned becomes a server directory under this node, so a
        		// serverindex.xml listing no ONDEMAND_ROUTER entries produces no rule files for
        		// the node.
        		List odrServersList = getODRServers(serverIndexDocument);

        		Iterator iter2 = odrServersList.iterator();
        		while (iter2.hasNext()) {
        			String odrName = (String)iter2.next();
        			// For node node01 and server odr1 the file lands at
        			// <target>/config/cells/<cell>/nodes/node01/servers/odr1/rules/routing_SIP_serverRequest/rules.xml.
        			String routingRuleDirPath = targetNodesDir + File.separator + nodeName + File.separator + "servers" + File.separator + odrName + File.separator + "rules" + File.separator + "routing_SIP_serverRequest";
        			String routingRuleFilePath = routingRuleDirPath + File.separator + fileName;
        			
        			Document routingRuleDocument = null;
                	try {
                    	LOGGER.info("FixupXD602ND61ODRs: getting file "+serverIndexFilePath);
                    	routingRuleDocument = createRoutingRuleDocument();
                    	// The document is built before the directory is created, so a parser
                    	// configuration failure returns false without leaving an empty rules
                    	// directory behind.
                    	if (!FileHelper.createDirectory(routingRuleDirPath)) {
        	            	LOGGER.info("FixupXD602ND61ODRs: failed to create directory "+routingRuleDirPath);
        	        		return false;
        	        	}
                    	LOGGER.info("FixupXD602ND61ODRs: writing file "+routingRuleFilePath);
                        FileHelper.writeXMLDocument(routingRuleDocument, routingRuleFilePath);
                    }
                    catch (Exception e) {
                    	LOGGER.info("FixupXD602ND61ODRs: failed to create file "+routingRuleFilePath);
                    	return false;
                    }
        			
        			// Each ODR gets a second rules.xml under service_SIP_serverRequest, built and
        			// written the same way but from a different root element.
        			String serviceRuleDirPath = targetNodesDir + File.separator + nodeName + File.separator + "servers" + File.separator + odrName + File.separator + "rules" + File.separator + "service_SIP_serverRequest";
        			String serviceRuleFilePath = serviceRuleDirPath + File.separator + fileName;
        			
        			Document serviceRuleDocument = null;
                	try {
                    	LOGGER.info("FixupXD602ND61ODRs: getting file "+serverIndexFilePath);
                    	serviceRuleDocument = createServiceRuleDocument();
        	    		if (!FileHelper.createDirectory(serviceRuleDirPath)) {
        	            	LOGGER.info("FixupXD602ND61ODRs: failed to create directory "+serviceRuleDirPath);
        	        		return false;
        	        	}
        	    		LOGGER.info("FixupXD602ND61ODRs: writing file "+serviceRuleFilePath);
                    	FileHelper.writeXMLDocument(serviceRuleDocument, serviceRuleFilePath);
                    }
                    catch (Exception e) {
                    	LOGGER.info("FixupXD602ND61ODRs: failed to create file "+serviceRuleFilePath);
                    	return false;
                    }
                    
        		}		
        	}
        }

        // Run the wsadmin scripts that add the agent and overlay transports
        String targetWASHome = System.getProperty("XD_MIGRATION_TARGET_WAS_HOME");
    	LOGGER.info("FixupXD602ND61ODRs: targetWASHome: "+targetWASHome);
        
		Process process = null;
		Integer result = null;
		String wsadminCommand = null;
        
		// A case-sensitive search for indow selects the batch launcher for os.name values such as
		// Windows XP; every other system gets the shell script from the target profile's bin
		// directory.
		if (System.getProperty("os.name").indexOf("indow") != -1) { // windows
			wsadminCommand = "wsadmin.bat";
		}
		else {															// unix
			wsadminCommand = "wsadmin.sh";
		}
		
		try {
			// The command is an argument list, so a profile path or WAS home with spaces stays one
			// argument. The option -conntype none runs wsadmin locally without connecting to a server.
			String[] cmd = { targetProfilePath + File.separator + "bin" + File.separator + wsadminCommand, "-conntype", "none", "-lang", "jython", "-f",
					targetWASHome + File.separator + "profileTemplates" + File.separator + "xd_augment" + File.separator + "actions" + File.separator + "addAgentTransport.py" };
        	LOGGER.info("FixupXD602ND61ODRs: executing command: "+String.join(" ", cmd));
			// redirectErrorStream merges standard error into the stream read below, so a single
			// loop drains both and every wsadmin line ends up in the log.
			process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			// Closing the child's standard input gives the script end of file at once, so a script
			// that reads input cannot wait on this process.
			process.getOutputStream().close();
	        InputStream is = process.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line;
			boolean done = false;
			// Standard output, with standard error merged into it, is read to its end before waitFor,
			// so the child cannot block on a full pipe while this thread waits for it.
			while (!done) {
				line = br.readLine();
				if (line==null) {
					done = true;
				}
				else {
		        	LOGGER.info("FixupXD602ND61ODRs: "+line);
				}
			}
			br.close();
			
	    	// exitValue is read only after waitFor returns, so it holds the finished script's
	    	// status; any non-zero status fails the task and skips the overlay script.
	    	process.waitFor();
			result = new Integer(process.exitValue());
        	LOGGER.info("FixupXD602ND61ODRs: result= "+result.toString());
			if (result.intValue() != 0) {
				return false;
			}
		}
		catch (Exception e) {
        	LOGGER.info(e.toString());
			// On any exception a started child is destroyed, so a failed read does not leave the
			// wsadmin process running after false is returned.
			if (process != null) {
				process.destroy();
			}
			return false;
		}

		// The overlay script runs only after the agent script has finished with exit status 0.
		try {
			String[] cmd = { targetProfilePath + File.separator + "bin" + File.separator + wsadminCommand, "-conntype", "none", "-lang", "jython", "-f",
					targetWASHome + File.separator + "profileTemplates" + File.separator + "xd_augment" + File.separator + "actions" + File.separator + "addOverlayTransport.py" };
        	LOGGER.info("FixupXD602ND61ODRs: executing command: "+String.join(" ", cmd));
			// This second run uses the same launcher, connection options and output handling as
			// the first; only the script file differs.
			process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			process.getOutputStream().close();
	        InputStream is = process.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line;
			boolean done = false;
			while (!done) {
				line = br.readLine();
				if (line==null) {
					done = true;
				}
				else {
		        	LOGGER.info("FixupXD602ND61ODRs: "+line);
				}
			}
			br.close();
			
	    	process.waitFor();
			result = new Integer(process.exitValue());
        	LOGGER.info("FixupXD602ND61ODRs: result= "+result.toString());
			if (result.intValue() != 0) {
				return false;
			}
		}
		catch (Exception e) {
        	LOGGER.info(e.toString());
			if (process != null) {
				process.destroy();
			}
			return false;
		}
        
		// Reaching this line means every copy, every rule file and both scripts succeeded.
		return true;
	}
	
	/**
	 * The <b>LOGGER</b> attribute is used to log.
	 */
	private static final Logger LOGGER = LoggerFactory.reinitAndCreateLogger(Launcher.class);
    
    /**
     * Returns the child directory names that FileHelper.getChildrenDirName gives for nodesDir, in
     * its order, minus any name equal to dmgrNodeName; the match is exact and case-sensitive, so
     * children dmgr01, node01 and node02 with Dmgr name dmgr01 give node01, node02.
     */
    private List buildOldNodesList(String nodesDir, String dmgrNodeName) {
        List oldNodesList = new ArrayList();
    	
        LOGGER.info("FixupXD602ND61ODRs: looking for the old nodes");
        List childrenNodesList = FileHelper.getChildrenDirName(nodesDir);
        Iterator iterator = childrenNodesList.iterator();
        while (iterator.hasNext()) {
        	String nodeName = (String)iterator.next();
        	if (!nodeName.equals(dmgrNodeName)) {
        		LOGGER.info("FixupXD602ND61ODRs: found node "+nodeName+" in "+nodesDir);
        		oldNodesList.add(nodeName);
        	}
        }
        LOGGER.info("FixupXD602ND61ODRs: total old nodes found = "+oldNodesList.size());
    	
		return oldNodesList;  
    }
    
    /**
     * Walks the DOM depth-first from node and collects the serverName of each serverEntries
     * element whose serverType is ONDEMAND_ROUTER, both names compared ignoring case. Children are
     * visited even under a match, so names come back in document order, and a server listed twice
     * appears twice, so execute then writes its rule files twice.
     */
    private List getODRServers(Node node) {
    	List odrServersList = new ArrayList();
    	
    	if (node.getNodeType()==Node.ELEMENT_NODE && node.getNodeName().equalsIgnoreCase("serverEntries")) {
    		Element serverEntry = (Element)node;
    		String serverType = serverEntry.getAttribute("serverType");
    		if (serverType!=null && serverType.equalsIgnoreCase("ONDEMAND_ROUTER")) {
        		String serverName = serverEntry.getAttribute("serverName");
        		if (serverName != null) {
        			odrServersList.add(serverName);
        		}
    		}
    	}
    	
    	NodeList nodeList = node.getChildNodes();
    	for (int i = 0; i < nodeList.getLength(); i++) {
    		List tempList = getODRServers(nodeList.item(i));
    		odrServersList.addAll(tempList);
    	}
    		
    	return odrServersList;
    }
    
    /**
     * Builds a fresh in-memory document whose only content is an empty rules:Rules root. The
     * element is created without a namespace, so the xmlns declarations are set as plain
     * attributes, while xmi:id and xmi:version are put in the XMI namespace through
     * setAttributeNS.
     */
    private Document createRoutingRuleDocument() throws Exception {
		DocumentBuilder builder = null;
		Document document = null;
		try {
			DocumentBuilderFactory	factory = DocumentBuilderFactory.newInstance();
			builder = factory.newDocumentBuilder();
			document = builder.newDocument(); 
			
			final String XMI_NAMESPACE = "http://www.omg.org/XMI"; 
			
			Element rulesElement = document.createElement("rules:Rules");
			rulesElement.setAttribute("matchAction", "permit:Error:module=*/*/*/*");
			rulesElement.setAttribute("name", "routing_SIP_serverRequest");
			rulesElement.setAttributeNS(XMI_NAMESPACE, "xmi:id","routing_SIP_serverRequest");
			rulesElement.setAttributeNS(XMI_NAMESPACE, "xmi:version","2.0");
			rulesElement.setAttribute("xmlns:rules","http:///rules.ecore");
			rulesElement.setAttribute("xmlns:xmi", XMI_NAMESPACE);		
			document.appendChild(rulesElement);

		}
		catch (Exception e) {
			// Rethrown unchanged, so a parser configuration failure reaches execute, which logs
			// the target path and returns false.
			throw e;
		}
		
		return document;
	}  
    
    /**
     * Same shape as the routing document but with matchAction Default_TC and name and xmi:id
     * service_SIP_serverRequest; a change to the shared root attributes has to be made in both
     * builders.
     */
    private Document createServiceRuleDocument() throws Exception {
		DocumentBuilder builder = null;
		Document document = null;
		try {
			DocumentBuilderFactory	factory = DocumentBuilderFactory.newInstance();
			builder = factory.newDocumentBuilder();
	        final String XMI_NAMESPACE = "http://www.omg.org/XMI";
			document = builder.newDocument(); 
			
			Element rulesElement = document.createElement("rules:Rules");
			rulesElement.setAttribute("matchAction", "Default_TC");
			rulesElement.setAttribute("name", "service_SIP_serverRequest");
			rulesElement.setAttributeNS(XMI_NAMESPACE, "xmi:id","service_SIP_serverRequest");
			rulesElement.setAttributeNS(XMI_NAMESPACE, "xmi:version","2.0");
			rulesElement.setAttribute("xmlns:rules","http:///rules.ecore");
			rulesElement.setAttribute("xmlns:xmi", XMI_NAMESPACE);		
			document.appendChild(rulesElement);

		}
		catch (Exception e) {
			throw e;
		}
		
		return document;
	}    
    
}
