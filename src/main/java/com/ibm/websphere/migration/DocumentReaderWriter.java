/*
 * Migrates configuration documents by editing them as text, one line at a time, with no XML
 * parser. migrateDescriptors walks each node group's dynamic clusters and reads the serverType
 * from serverindex.xml. For supported types, it takes the HttpSessionAffinityPolicyDescriptor
 * value from dynamiccluster.xml and writes its fields into the matching middlewaredescriptor.xml
 * under a target cell root built from system properties. migrateUserConfigOfOdr copies the body of
 * the first proxy-settings.xml found for each source node into an existing proxy-settings.xml
 * under that node's target servers. All matching is by substring on single lines, so elements must
 * not span lines.
 */
package com.ibm.websphere.migration;

import com.ibm.ws.install.configmanager.launcher.Launcher;
import com.ibm.ws.install.configmanager.logging.LoggerFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * This class reads and writes the WAS XD resource documents.
 */

public class DocumentReaderWriter {

	/**
	 * Empty array passed to toArray only to fix the result type as String[].
	 */
	private static final String[] NO_STRING = new String[0]; 
	/**
	 * These six values are resolved reflectively in the static block. If that fails they stay
	 * null, and supportsAffinityDescriptor then matches no type.
	 */
	private static String jboss = null;
	private static String appserver = null;
	private static String apache = null;
	private static String tomcat = null;
	private static String liberty = null;
	private static String weblogic = null;

	private static final String VALSTR = "value=";
	private static final String SERVER_TYPE = "serverType";
	private static final String SERVER_ENTRIES = "<serverEntries";
	private static final String PROPERTY_ELEMENT = "<properties";
 	private static final String PROPERTY_NAME = "HttpSessionAffinityPolicyDescriptor";
	/**
	 * Used as a split pattern; it contains no regex metacharacters, so it is matched literally.
	 */
	private static final String DESCRIPTOR_SEPARATOR = "!@#";

	private static final String ROOT_ELEMENT = "<?xml";
	private static final String PS_ELEMENT = "<proxy:ProxySettings";
	private static final String EPS_ELEMENT = "</proxy:ProxySettings>";
	private static final String XMI_ELEMENT = "<xmi:XMI";

	/**
	 * Adding one to this offset skips the opening quote that follows value=.
	 */
	private static final int VALSTR_LENGTH = VALSTR.length();

	private static final Logger LOGGER = LoggerFactory.reinitAndCreateLogger(Launcher.class);

	static {
		try {
			Class serverConstants = Class.forName("com.ibm.ws.xd.util.MiddlewareServerConstants");
			// These are static fields, so the object argument to get is ignored.
			jboss = (String)serverConstants.getField("JBOSS_SERVER").get(Object.class);
			appserver = (String)serverConstants.getField("APPLICATION_SERVER").get(Object.class);
			apache = (String)serverConstants.getField("APACHE_SERVER").get(Object.class);
			tomcat = (String)serverConstants.getField("TOMCAT_SERVER").get(Object.class);
			liberty = (String)serverConstants.getField("LIBERTY_SERVER").get(Object.class);
			weblogic = (String)serverConstants.getField("WEBLOGIC_SERVER").get(Object.class);
		} catch (Exception e) {
			LOGGER.info(e.getMessage());
			e.printStackTrace(System.out);
		}
	}


   /**
    * Write out the document to repository
    * @param docPath
    * @param doc
    * @throws Exception
    */
   public static void writeDocument(String docPath, String doc) throws Exception {
               // FileWriter replaces any existing file content with doc.
               BufferedWriter out = new BufferedWriter(new FileWriter(docPath));
               out.write(doc);
               out.flush();
               out.close();


   }


    /**
     * Processes the dynamic clusters of the node groups. For each dynamic
     * cluster the serverType is read from its serverindex.xml and, if the
     * type supports an affinity descriptor, the session affinity attribute
     * of its dynamiccluster.xml is processed.
     * @param repository   -- path of the repository root
     * @exception Exception
     */
	public static void migrateDescriptors(String repository) throws Exception {

		String nodeGroups = getNodeGroupsPath(repository);
		String [] nodeGroup=ListFiles.listDirectory(nodeGroups,"DefaultNodeGroup",true);

		for(int i=0;i<nodeGroup.length;i++){
			// Each dynamic cluster has its own subdirectory holding serverindex.xml and
			// dynamiccluster.xml.
			String query=nodeGroups + nodeGroup[i] + "/dynamicclusters/";
			String [] clusterNames=ListFiles.listDirectory(query, null, false);
			if (clusterNames == null)
				continue;	// a node group without dynamic clusters

		    BufferedReader in = null;
		    String aLine =null;
		    for(int j=0;j<clusterNames.length;j++){

		    	String docPath=query + clusterNames[j] + "/serverindex.xml";
				LOGGER.info("The serverindex file to process=" + docPath);
				String serverType = null;
				boolean serverEntriesFound = false;
				in = new BufferedReader(new FileReader(docPath));
				// The loop breaks right after the first serverEntries line, so
				// processSessionAffinityAttribute runs at most once per cluster. If that line has
				// no serverType, the cluster is skipped.
				while (((aLine = in.readLine()) != null) ) {
					if (isServerEntriesElement(aLine)) {
						serverType = getServerType(aLine);
						serverEntriesFound = true;
					}
					if (serverType != null && supportsAffinityDescriptor(serverType)) {
						processSessionAffinityAttribute(query + clusterNames[j]+ "/dynamiccluster.xml", serverType);
					}
					if (serverEntriesFound)
						break;
				}
				in.close();
		    }
		}
	}
   

    /**
     * Gets the Server Type from a serverEntries line of a serverindex.xml
     * @param line   -- Lines of the xml document
     */
	private static String getServerType(String line) {
		String serverType = null;
		int start,end;

		int index = line.indexOf(SERVER_TYPE);
		// index > 0 also rejects a serverType found at the very start of the line.
		if (line.contains(SERVER_ENTRIES) && index > 0) {
			// Skips serverType and the following = sign, then takes the text between the next pair
			// of quotes. For example, serverType="X_TYPE" yields X_TYPE.
			line = line.substring(index + SERVER_TYPE.length() + 1);
			start = line.indexOf('"') + 1;
			end = line.indexOf('"', start);
			serverType = line.substring(start, end);
		}
		return serverType;
	}

    /**
     * Processes the session affinity attribute in the dynamiccluster.xml file.
     * If the attribute is found, its value is retrieved and used to update
     * the middleware descriptor of the server type
     * @param path          -- Path for the repository resource
     * @param serverType    -- serverType of the dynamic cluster
     * @exception Exception
     */
	private static final void processSessionAffinityAttribute(String path, String serverType) throws Exception {
		String descriptorValue=null;
		LOGGER.info("The dynamic cluster file to process=" + path);
	        BufferedReader in = new BufferedReader(new FileReader(path));
	        StringBuffer document = new StringBuffer();
	        String aLine;
	        boolean processRequired = false;

	    	while (( (aLine = in.readLine()) != null) ) {
				// Only lines that hold both the properties element and the descriptor name are
				// inspected; if several match, the last value wins.
				if (aLine.contains(PROPERTY_ELEMENT) && aLine.indexOf(PROPERTY_NAME) > 0) {
					int start = aLine.indexOf(VALSTR);
					processRequired = true;
					if (start > 0) {
						int end;
						// For a line holding value="a!@#b!@#c!@#d", this yields a!@#b!@#c!@#d.
						start = start + VALSTR_LENGTH + 1;
						end = aLine.indexOf('"', start);
						descriptorValue = aLine.substring(start, end);
                        LOGGER.info("the descriptorValue="+descriptorValue);
					}
				} else {
					document.append(aLine).append("\n");
				}
	    	}
	    	in.close();

			// The descriptor is updated only when a matching property line was seen.
			if (processRequired) {
                updateDescriptorDocument(descriptorValue, serverType);
			}

	}

    /**
     * updates the middlewaredescriptor XML document of the matching server
     * type with the session affinity values.
     * @param descriptorValues    -- session affinity values separated by DESCRIPTOR_SEPARATOR
     * @param serverType          -- serverType which matches the directory name in the descriptors folder
     * @exception Exception
     */	
	private static void updateDescriptorDocument(String descriptorValues,String serverType) throws Exception{
				

        // At least four parts are needed. The fifth is optional: its index error is caught and
        // becomes null. Trailing empty fields are dropped by split, so "a!@#b!@#c!@#d!@#" also
        // gives four parts.
        String[] descVals = descriptorValues.split(DESCRIPTOR_SEPARATOR);
        String learnCloneIds = descVals[0];
        String cookieNames = descVals[1];
        String urlRewriteNames = descVals[2];
        String cloneIdSeparator = descVals[3];
        String altCloneIdSeparator = null;
        try{
            altCloneIdSeparator = descVals[4];
        }catch(Exception ae){
            altCloneIdSeparator = null;
        }
		String  updatePath = getDescriptorDir();
                LOGGER.info("the update path="+updatePath);
                String [] serverName=ListFiles.listDirectory(updatePath, null,false);
		
	    BufferedReader in = null;
	    String aLine =null;
	    StringBuffer document ;
	    String newerLine;
 	    boolean  isChanged;
        	
        String typeName = serverType;
        // Keeps the text after "_server" plus one more character. For example, X_server_Y gives 1
        // + 7 + 1 = 9, so the result is Y. A type without "_server" is used whole.
        int typeStart = typeName.indexOf("_server");
        if (typeStart >= 0) {
               typeName = typeName.substring(typeStart + "_server".length() + 1);
        }
        LOGGER.info("the server type="+typeName);

        for(int j=0;j<serverName.length;j++){
            // The descriptor directory name is matched against the type without regard to case.
            if (serverName[j].equalsIgnoreCase(typeName)) {
                String descPath=updatePath+"/"+serverName[j] + "/middlewaredescriptor.xml";
		        LOGGER.info("descPath=" + descPath);
		        document = new StringBuffer();
		        isChanged = false;
                in = new BufferedReader(new FileReader(descPath));
		        while (( (aLine = in.readLine()) != null) ) {
                			newerLine = null;
		            // Only the first matching branch applies to a line, and a line is replaced
		            // only when its current value differs.
		            if (aLine.contains("learnCloneIds") && ! getValue(aLine).equals(learnCloneIds)) {
		                newerLine=getChangedLine(aLine,learnCloneIds);
		            } else if (aLine.contains("cookieNames") && ! getValue(aLine).equals(cookieNames)) {
							newerLine=getChangedLine(aLine,cookieNames);
		            } else if (aLine.contains("urlRewriteNames") && ! getValue(aLine).equals(urlRewriteNames)){
							newerLine=getChangedLine(aLine,urlRewriteNames);
		            } else if (aLine.contains("cloneIdSeparator") && ! getValue(aLine).equals(cloneIdSeparator)){
						newerLine=getChangedLine(aLine,cloneIdSeparator);
		            } else if (aLine.contains("altCloneIdSeparator") && ! getValue(aLine).equals(altCloneIdSeparator)&& altCloneIdSeparator!=null){
						newerLine=getChangedLine(aLine,altCloneIdSeparator);
		            }
		            
		            if (newerLine == null ) {	                
	                        document.append(aLine).append("\n");             
		            }
		            else{
	                        document.append(newerLine).append("\n");              
		            	isChanged=true;
		            }
		        }
		        in.close();
		        
				// The file is rewritten only when at least one line changed; untouched descriptors
				// are left as they are.
				if (isChanged==true) {
				        writeDocument(descPath,document.toString());
                    LOGGER.info("descriptor updated.");
                }

            }
        }
    }

    /**
     * Get Changed Line
     * @param fullLine  -- Line of the XML doc.
     * @param value	   -- Value to be replaced within line
     * @returns string -- Returns replaced line
     */
    private static String getChangedLine(String fullLine, String value){
        // Keeps everything up to and including the quote after value=, inserts the new value and
        // resumes at the closing quote. For example, value="A"/> with B becomes value="B"/>.
        int start = fullLine.indexOf(VALSTR);
        int end = fullLine.indexOf('"', start + 1 + VALSTR_LENGTH);
        return fullLine.substring(0, start + VALSTR_LENGTH + 1) + value + fullLine.substring(end);
    }
    

    /**
     * Gets value
     * @param fullLine  -- Line of the XML doc.
     * @returns string -- Returns extracted value
     */
    private static String getValue(String fullLine){
        int start = fullLine.indexOf(VALSTR);
        int end = fullLine.indexOf('"', start + 1 + VALSTR_LENGTH);
        String oldValue=null;
        // Returns null when value= is absent or sits at position 0.
        if (start > 0) {
			oldValue = fullLine.substring(start + VALSTR_LENGTH + 1, end);
	}
        
        return oldValue;
    }
    
    /**
     * Returns boolean values
     * @param serverType  -- server type to check
     * @returns boolean -- Returns true if the server is in our supported set
     */
    private static boolean supportsAffinityDescriptor(String serverType) {
		  // Comparing against a constant that stayed null returns false, so no type matches when
		  // reflection failed.
		  if (serverType.equals(weblogic) ||
		      serverType.equals(tomcat) ||
		      serverType.equals(liberty) ||
		      serverType.equals(apache) ||
		      serverType.equals(appserver) ||
		      serverType.equals(jboss )){
		    return true;
		  } else {
		    return false;
		  }

	  }

    /**
     * Returns boolean values
     * @param line  -- Line of the XML doc.
     * @returns boolean -- Returns false if this is not SERVER_ENTRIES_ELEMENT
     */
    private static boolean isServerEntriesElement(String line) {
		if (line.contains(SERVER_ENTRIES)) {
			return true;
		}
		return false;
	}

    private static String getDescriptorDir() throws Exception {
		String targetRoot = getTargetRoot();
		return targetRoot + "/middlewaredescriptors";
	}

	private static String getTargetRoot() throws Exception {

		String targetProfilePath;

		// Both system properties are required; if either is missing, an Exception aborts the
		// migration step.
		targetProfilePath = System.getProperty("XD_MIGRATION_TARGET_PROFILE_PATH");

		if (targetProfilePath == null) {
			throw new Exception("XD_MIGRATION_TARGET_PROFILE_PATH not set");
		}
		
		String targetCellName = System.getProperty("XD_MIGRATION_TARGET_CELL_NAME");
		if (targetCellName == null) {
		    throw new Exception("XD_MIGRATION_TARGET_CELL_NAME not set");
		}
		String migrateToRepository = targetProfilePath
					+ File.separator + "config"
					+ File.separator + "cells"
					+ File.separator + targetCellName;
		
		LOGGER.info("migrate to repository root=" + migrateToRepository);
		
		return migrateToRepository;
	}

	private static String getServersDir(String nodeName) throws Exception {

		// The trailing separator lets server directory names be appended directly.
		return getTargetRoot() 
			+ File.separator + "nodes" 
			+ File.separator + nodeName 
			+ File.separator  + "servers" + File.separator ;
	}

	private static String getNodeGroupsPath(String repository) {
		return repository+"/nodegroups/";
	}

	private static String getNodesPath(String repository) {
		return repository+"/nodes/";
	}

	public static void migrateUserConfigOfOdr(String repository, String[] nodeList) throws Exception {

			for (int i = 0; i < nodeList.length; i++) {
			    String query = getNodesPath(repository) + nodeList[i] + "/servers/";

			    String[] serverName = ListFiles.listDirectory(query, null, false);

			    // For each node, only the first server that has a proxy-settings.xml is migrated;
			    // the loop then moves on to the next node.
			    for (int j = 0; j < serverName.length; j++) {
					String ps = query + serverName[j] + File.separator + "proxy-settings.xml";
					File psFile = new File(ps);

					if (psFile.exists()) {
					    LOGGER.info("This " + psFile.getPath() + " is being migrated.");
					    migrateProxySettings(psFile, nodeList[i]);


					    break;
					}
			    }
			}
	}



	private static void migrateProxySettings(File sourceFile, String nodeName) throws Exception {


		BufferedReader in = null;
		String aLine;
		String[] user_data = null;
		in = new BufferedReader(new FileReader(sourceFile));
		List list = new ArrayList();
		StringBuffer document = new StringBuffer();

		String destPath = null;
		boolean beforeXMI = true;

		while ((aLine = in.readLine()) != null ) {
		    // Drops the XML declaration and the ProxySettings start and end tag lines, keeping
		    // only the body lines.
		    if ( !aLine.contains(ROOT_ELEMENT) && !aLine.contains(PS_ELEMENT) && !aLine.contains(EPS_ELEMENT)) {
				list.add(aLine);
		    }
		}
		in.close();

		user_data = (String[])list.toArray(NO_STRING);
		String serverQuery = getServersDir(nodeName);
		String[] serverName = ListFiles.listDirectory(serverQuery, "nodeagent", true);

		for (int j = 0; j < serverName.length; j++) {
		    destPath = serverQuery + serverName[j] + File.separator + "/proxy-settings.xml";
		    File destFile = new File (destPath);

		    // Only a destination that already exists is updated; after the first one is written,
		    // the loop ends.
		    if (destFile.exists()) {
				destPath = destFile.getAbsolutePath();
				LOGGER.info("This " + sourceFile.getPath() + " is being updated with migration data.");
				in = new BufferedReader(new FileReader(destFile));
				while ((aLine = in.readLine()) != null) {
				    if (!aLine.contains(ROOT_ELEMENT) && !aLine.contains(XMI_ELEMENT) && !aLine.contains(PS_ELEMENT)) {
						// The first line that is not a declaration, XMI or ProxySettings line is
						// replaced by the whole source body. Since only one destination is
						// processed, this flag is never needed again.
						if (beforeXMI) {
							beforeXMI = false;
							for (int k = 0; k < user_data.length; k++) {
						  		document.append(user_data[k]).append("\n");
						  	}
						} else {
						  // These two default policy elements from the destination are dropped.
						  if (!aLine.contains("<routingPolicy xmi:id=\"RoutingPolicy_1\"/>") && !aLine.contains("<staticCachePolicy xmi:id=\"StaticCachePolicy_1\"/>")) {
						  	document.append(aLine).append("\n");
						  }
						}
				    } else {
					    // The declaration, XMI and ProxySettings opening lines stay in place.
					    document.append(aLine).append("\n");
				    }
				}
				in.close();

				// write the updated file
				writeDocument(destPath, document.toString());
				LOGGER.info("proxy-settings.xml updated.");
				break;
		    }
		}

	}


}
