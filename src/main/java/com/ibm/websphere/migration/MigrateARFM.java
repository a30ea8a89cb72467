/*
 * Makes sure the target deployment manager cell has an autonomicrequestflowmanager.xml. If the
 * file exists it is parsed, passed through updateARFMDocument and written back to the same path.
 * Otherwise a new document holding only the root element is created and written there. Paths come
 * from system properties, a profile whose is-Dmgr property equals the false marker is skipped with
 * success, and each read, build or write failure is logged and returns false.
 */
package com.ibm.websphere.migration;

import com.ibm.websphere.migration.helper.FileHelper;
import com.ibm.ws.install.configmanager.ijc.IJC;
import com.ibm.ws.install.configmanager.launcher.Launcher;
import com.ibm.ws.install.configmanager.logging.LoggerFactory;

import java.io.File;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MigrateARFM implements IJC {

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
    	LOGGER.info("MigrateARFM: isFalse: "+isFalse);
		
        String isDmgrProfile = System.getProperty("XD_MIGRATION_IS_DMGR_PROFILE");
    	LOGGER.info("MigrateARFM: isDmgrProfile: "+isDmgrProfile);
    	
        // The same marker comparison as the other migration tasks: equal text means not a
        // deployment manager profile, which needs no change and reports success.
        if (isDmgrProfile.equals(isFalse)) {
        	LOGGER.info("MigrateARFM: This is not a Dmgr profile therefore there is no migration needed here.");
        	return true;
        }
        
        String targetProfilePath = System.getProperty("XD_MIGRATION_TARGET_PROFILE_PATH");
    	LOGGER.info("MigrateARFM: targetProfilePath: "+targetProfilePath);
        
        String cellName = System.getProperty("XD_MIGRATION_TARGET_CELL_NAME");
    	LOGGER.info("MigrateARFM: cellName: "+cellName);
        
        String targetARFMFile = targetProfilePath + File.separator + "config" + File.separator + "cells" + File.separator + cellName + File.separator + "autonomicrequestflowmanager.xml";
    	LOGGER.info("MigrateARFM: targetARFMFile: "+targetARFMFile);
        
        // Only the file's presence picks update or create; a file that exists but fails to parse
        // returns false rather than being replaced by a new one.
        if (FileHelper.doesFileExists(targetARFMFile)) {
        	Document arfmDocument = null;
    		try {
            	LOGGER.info("MigrateARFM: getting file "+targetARFMFile);
    			arfmDocument = FileHelper.getXMLDocument(targetARFMFile);
    		}
    		catch (Exception e) {
            	LOGGER.info("MigrateARFM: failed to get file "+targetARFMFile);
    			return false;
    		}

	    	LOGGER.info("MigrateARFM: updating file "+targetARFMFile);
    		updateARFMDocument(arfmDocument);
    		
    		try {
    	    	LOGGER.info("MigrateARFM: writing file "+targetARFMFile);
    			// The document is written back over the file it was read from.
    			FileHelper.writeXMLDocument(arfmDocument, targetARFMFile);
    		}
    		catch (Exception e) {
    	    	LOGGER.info("MigrateARFM: failed to write file "+targetARFMFile);
    			return false;
    		}
        }
        else {
        	try {
    	    	LOGGER.info("MigrateARFM: creating a new ARFM file");
        		Document arfmDocument = createARFMDocument();

    	    	LOGGER.info("MigrateARFM: writing file "+targetARFMFile);
    			FileHelper.writeXMLDocument(arfmDocument, targetARFMFile);
    		}
    		catch (Exception e) {
    	    	LOGGER.info("MigrateARFM: failed to create file "+targetARFMFile);
    			return false;
    		}
        	
        }
        
        return true;
    }
    
	/**
	 * The <b>LOGGER</b> attribute is used to log.
	 */
	private static final Logger LOGGER = LoggerFactory.reinitAndCreateLogger(Launcher.class);
    
    /**
     * Searches depth-first for an element whose qualified name, prefix included, equals the ARFM
     * root name ignoring case. searchingCompleted is local to each call, so only the matched
     * element's own children are skipped and its sibling subtrees are still searched.
     */
    private void updateARFMDocument(Node node) {
    	boolean searchingCompleted = false;
    	
    	if (node.getNodeType()==Node.ELEMENT_NODE && node.getNodeName().equalsIgnoreCase("autonomicrequestflowmanager:AutonomicRequestFlowManager")) {
    		Element arfmElement = (Element)node;
    		searchingCompleted = true;
    		
    		// the element is found but nothing is changed on it yet
    		
    	}
    	
    	if (!searchingCompleted) {
    		NodeList nodeList = node.getChildNodes();
    		for (int i = 0; i < nodeList.getLength(); i++) {
    			updateARFMDocument(nodeList.item(i));
    		}
    	}
    	
    }
    
    /**
     * Builds a document with a single empty root element whose namespace declarations are plain
     * attributes. The xmi:id value is a fixed literal, so every file created here carries the same
     * id.
     */
    private Document createARFMDocument() throws Exception {
		DocumentBuilder builder = null;
		Document document = null;
		try {
			DocumentBuilderFactory	factory = DocumentBuilderFactory.newInstance();
			builder = factory.newDocumentBuilder();
	        final String XMI_NAMESPACE = "http://www.omg.org/XMI";
			document = builder.newDocument(); 
			
			Element arfmElement = document.createElement("autonomicrequestflowmanager:AutonomicRequestFlowManager");
			arfmElement.setAttributeNS(XMI_NAMESPACE, "xmi:id","AutonomicRequestFlowManager_1172269422515");
			arfmElement.setAttributeNS(XMI_NAMESPACE, "xmi:version","2.0");
			arfmElement.setAttribute("xmlns:xmi", XMI_NAMESPACE);
			arfmElement.setAttribute("xmlns:autonomicrequestflowmanager", "http://www.ibm.com/websphere/appserver/schemas/6.0/autonomicrequestflowmanager.xmi");
			document.appendChild(arfmElement);
	
		}
		catch (Exception e) {
			// Rethrown unchanged, so execute logs the failure and returns false without writing a
			// file.
			throw e;
		}
		
		return document;
	}    
    
}
