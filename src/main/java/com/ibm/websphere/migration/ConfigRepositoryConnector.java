/*
 * Connects a migration run to a WebSphere cell's configuration repositories. The constructor reads
 * flags from the supplied properties and scans each node's serverindex.xml for the deployment
 * manager's SOAP host and port. When global security is on, it also loads keystore and truststore
 * settings from the SOAP client properties file, falling back to SSL client properties.
 * initializeConfigRepository must then be called to build the remote client (SOAP or RMI) and the
 * local client rooted at was.repository.root; until then both handle getters return null. The
 * connection property fields are static and shared by every instance, and each constructor
 * replaces myProperties.
 */
package com.ibm.websphere.migration;

import com.ibm.websphere.management.exception.AdminException;
import com.ibm.websphere.management.repository.ConfigRepository;
import com.ibm.websphere.management.repository.client.ConfigRepositoryClientFactory;
import com.ibm.ws.install.configmanager.launcher.Launcher;
import com.ibm.ws.install.configmanager.logging.LoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Logger;

public class ConfigRepositoryConnector {
	
    /**
     * Set only after the remote client has initialized successfully; being static, the value is
     * shared across all instances.
     */
    protected static Properties _DMConnectionProps = null;
    protected static Properties _localConnectionProps = null;
    /**
     * Static and replaced by each constructor; readDocument adds SOAP_HOST and SOAP_PORT here, and
     * initializeConfigRepository later reads them back.
     */
    protected static Properties myProperties=null;
    protected ConfigRepository  _localRepository = null;
    protected ConfigRepository _remoteRepository = null;
    protected boolean	_isGlobalSecurityEnabled = false;
    /**
     * These six values are filled by processSOAPClientProps and may be overwritten by
     * processSSLClientProps; a null value means the matching SSL connection property is left out.
     */
    protected String	_keyStore	= null;
    protected String	_keyStorePassword = null;
    protected String	_keyStoreType = null;
    protected String	_trustStore	= null;
    protected String	_trustStorePassword	= null;
    protected String	_trustStoreType	= null;
    protected String	_cellName	= null;
    protected String	_configRoot	= null;
    /**
     * Once true, setDMConnectionProperties skips the remaining nodes and readDocument stops
     * reading lines.
     */
    protected boolean DMFound=false;
    
    /**
     * Constructor
     * @param properties 
     * @exception Exception
     */ 
    public ConfigRepositoryConnector(Properties properties) throws Exception {
	myProperties=properties;
        // Only the exact string "true" enables security; a missing key or any other value leaves
        // it false.
        String gsEnabled = (String)myProperties.get("gsenabled");
        if(gsEnabled!=null){ 
	        if(gsEnabled.equals("true"))
	        	_isGlobalSecurityEnabled=true;
        } 
	_configRoot = (String)myProperties.get("was.repository.root");
	// Must run before initializeConfigRepository, because this scan is what puts SOAP_HOST and
	// SOAP_PORT into myProperties.
	setDMConnectionProperties();
		
		if(_isGlobalSecurityEnabled){
			// A failure to load the SOAP or SSL property files propagates out of the constructor.
			processSOAPClientProps();
		}
	    }
    
    /**
     * Returns the deployment manager configuration repository handle
     * @return ConfigRepository
     */
    public ConfigRepository getDMConfigRepositoryHandle() {
	// Stays null if initializeConfigRepository has not run or if creating the remote client threw
	// AdminException.
	return _remoteRepository;
    }
    
    /**
     * Returns the local node's configuration repository handle
     * @return ConfigRepository
     */
    public  ConfigRepository getLocalConfigRepositoryHandle() {
    		return _localRepository;
    }

     /**
     * Initializes the connection handles to the remote deployment manager's
     * repository and to the local repository 
     * @throws AdminException if the local repository client cannot be created
     */
    public void initializeConfigRepository() throws AdminException {

    	LOGGER.entering("ConfigRepositoryConnector","initializeConfigRepository");

		Properties connProps = new Properties();

		connProps.setProperty("location", "remote");
		// SOAP takes precedence over RMI. If neither port key is present, no type, host or port is
		// set and the dmgr getters keep returning null.
		if (myProperties.containsKey("SOAP_PORT")) {
		    connProps.setProperty("type", "SOAP");
		    connProps.setProperty("port", (String) myProperties.get("SOAP_PORT"));
		    connProps.setProperty("host", (String) myProperties.get("SOAP_HOST"));
		    _dmgrConnType = "SOAP";
		    _dmgrHost = (String) myProperties.get("SOAP_HOST");
		    _dmgrPort = (String) myProperties.get("SOAP_PORT");
		} else if (myProperties.containsKey("RMI_PORT")) {
		    connProps.setProperty("type", "RMI");
		    connProps.setProperty("port", (String) myProperties.get("RMI_PORT"));
		    connProps.setProperty("host", (String) myProperties.get("RMI_HOST"));
		    _dmgrConnType = "RMI";
		    _dmgrHost = (String) myProperties.get("RMI_HOST");
		    _dmgrPort = (String) myProperties.get("RMI_PORT");
		}   	
	
		if(_isGlobalSecurityEnabled){

			connProps.setProperty("securityEnabled", "true");
		
			// Both keys must be present in the supplied properties, since Properties, as a
			// Hashtable, rejects null values.
			connProps.setProperty("username", myProperties.getProperty("username"));
			connProps.setProperty("password", myProperties.getProperty("password"));
			
			// The keystore path and password are passed only as a pair; if either is missing,
			// neither is set.
			if((_keyStore!=null) && (_keyStorePassword!=null)){
				connProps.setProperty("javax.net.ssl.keyStore",_keyStore);
				connProps.setProperty("javax.net.ssl.keyStorePassword",_keyStorePassword);
				LOGGER.info("javax.net.ssl.keyStore = " + _keyStore);
				
			}
			if(_keyStoreType!=null){
				connProps.setProperty("com.ibm.ssl.keyStoreType", _keyStoreType);
				LOGGER.info("com.ibm.ssl.keyStoreType = " + _keyStoreType);
			}
			
			if((_trustStore!=null) && (_trustStorePassword!=null)){
				connProps.setProperty("javax.net.ssl.trustStore",_trustStore);	
				connProps.setProperty("javax.net.ssl.trustStorePassword",_trustStorePassword);
				LOGGER.info("javax.net.ssl.trustStore = " + _trustStore);
				
			}

			if(_trustStoreType!=null){
				connProps.setProperty("com.ibm.ssl.trustStoreType", _trustStoreType);
				LOGGER.info("com.ibm.ssl.trustStoreType = " + _trustStoreType);
			}

			// The server's signer certificate is not accepted automatically for this connection.
			connProps.setProperty("autoAcceptSignerForThisConnectionOnly", "false");
			
		}else{
			connProps.setProperty("securityEnabled", "false");
		}

		try {
			// The null guard keeps an existing client on repeated calls, so only the first
			// successful call connects.
			if (_remoteRepository == null) {
				_remoteRepository = ConfigRepositoryClientFactory.getConfigRepositoryClient(connProps);
				_remoteRepository.initialize(new Properties());
				LOGGER.info("Connection Established");
				// Recorded only after initialize succeeds, so it never holds the properties of a
				// failed attempt.
				_DMConnectionProps = connProps;
			}
		} catch (AdminException e) {
			_remoteRepository = null;
			LOGGER.info( "AdminException to follow from method initializeConfigRepository()");
			LOGGER.info(e.toString());
			e.printStackTrace(System.out);
		}

		try {
			if (_localRepository == null) {
				Properties properties = new Properties();
				properties.put("location","local");
				properties.put("was.repository.root",_configRoot);
				// Assigned before the client is created, so these properties are kept even if
				// creation fails.
				_localConnectionProps = properties;
				_localRepository =  ConfigRepositoryClientFactory.getConfigRepositoryClient(properties);
			}
		} catch (Throwable e) {
			LOGGER.info( "Exception thrown in run(): " + e);
			e.printStackTrace(System.out);
			// Unlike a remote failure, a local failure is rethrown to the caller.
			throw e;
		}
		
    }

    /**
     * Scans the serverindex.xml of each node in the cell until the
     * deployment manager's SOAP endpoint is found.
     * @throws Exception
     */
    private void setDMConnectionProperties() throws Exception{
    	
    	// Each subdirectory under cellpath/nodes is treated as a node name.
    	String nodesPath = (String)myProperties.get("cellpath") + File.separator +"nodes" ;
    	String[] nodeNames = ListFiles.listDirectory(nodesPath, null, false);
		// If the listing yields null or no entries, no endpoint is found and the SOAP keys stay
		// unset.
		if (nodeNames != null && nodeNames.length > 0) {
		    for (int i = 0; i < nodeNames.length; i++) {
		    		
		    		String docPath=nodesPath + File.separator + nodeNames[i]+ File.separator +"serverindex.xml";
		 		// The loop still walks every node, but it stops reading files once the deployment
		 		// manager has been found.
		 		if(!DMFound) 
		 			readDocument(docPath);
		    		}
		        
		    }
    }

    /**
     * Processes soap.client.properties and sets the appropriate connection
     * properties for the deployment manager connection.
     * @exception Exception
     */
    private void processSOAPClientProps() throws Exception{
    	LOGGER.entering("ConfigRepositoryConnector","processSOAPClientProps");
    	
    	Properties soapProps = new Properties();
    	FileInputStream soapInput = null;
	File fIn =null;    
	
	fIn = new File(myProperties.getProperty("soapprop"));
	LOGGER.info("soap.client.props in use: "+fIn.getAbsolutePath());
	
	try{
	    soapInput = new FileInputStream(fIn);
			// A load failure is logged and rethrown, which aborts the constructor.
			soapProps.load(soapInput);
			soapInput.close();
		}catch(Exception e){
			LOGGER.info("Unable to load soap.client.properties while trying to establish a connection " + e);
	    throw e; 
		}

    	_keyStore 			= soapProps.getProperty("com.ibm.ssl.keyStore");
    	_keyStorePassword 	= soapProps.getProperty("com.ibm.ssl.keyStorePassword");
    	_keyStoreType 		= soapProps.getProperty("com.ibm.ssl.keyStoreType");
    	_trustStore 		= soapProps.getProperty("com.ibm.ssl.trustStore");
    	_trustStorePassword = soapProps.getProperty("com.ibm.ssl.trustStorePassword");
    	_trustStoreType 	= soapProps.getProperty("com.ibm.ssl.trustStoreType");
    	
		// try loading ssl client props
    	if( (_keyStore == null) || (_keyStorePassword == null) || 
    		(_trustStore == null) || (_trustStorePassword == null ) )  {
        	
    		processSSLClientProps();
    	} 
    	

    	
    }
    
    /**
     * Processes ssl.client.properties and sets the appropriate connection
     * properties for the deployment manager connection.
     * @exception Exception
     */
    private void processSSLClientProps() throws Exception{
	LOGGER.entering("ConfigRepositoryConnector","processSSLClientProps");
	File sslFile = null;
	
	// Reloads the file named by soapprop to check whether it holds all four store and password
	// keys.
	sslFile = new File(myProperties.getProperty("soapprop"));
	FileInputStream fis = new FileInputStream(sslFile);
	Properties sc_props = new Properties();
	sc_props.load(fis);
	fis.close();
        
	// check for usable values first
	boolean haveCurrentValues = true;
	String [] propNames = new String [] {
		"com.ibm.ssl.keyStore"
		,"com.ibm.ssl.keyStorePassword"
		,"com.ibm.ssl.trustStore"
		,"com.ibm.ssl.trustStorePassword"
	};
		
	try{
	    // Stops at the first missing key, leaving haveCurrentValues false.
	    for (int idx =0;
		 idx < propNames.length && haveCurrentValues;
		 idx++){
		haveCurrentValues = haveCurrentValues &&
		    sc_props.containsKey(propNames[idx]);
	    }
	    if(!haveCurrentValues){
		
		LOGGER.info("ssl.client.props in use: "+myProperties.getProperty("sslprop"));

		sslFile = null; 
		sslFile = new File(myProperties.getProperty("sslprop"));
		SSLPropertiesHelper sslHelper = new SSLPropertiesHelper(sslFile);
		// Replaces sc_props completely with the alias section resolved from the sslprop file,
		// using the alias key found in the soapprop file.
		sc_props = sslHelper.resolveActiveAliasWithPreference(sc_props.getProperty(SSLPropertiesHelper.ALIASKEY));
	    }
	    
	}catch(Exception e){
	    LOGGER.info("Unable to load ssl.client.properties while trying to establish a connection " + e);
	    throw e;
	}
	
	// Overwrites every value set by processSOAPClientProps, including the type values, with
	// whatever sc_props now holds.
	_keyStore 				= sc_props.getProperty("com.ibm.ssl.keyStore");
	_keyStorePassword 		= sc_props.getProperty("com.ibm.ssl.keyStorePassword");
	_keyStoreType 			= sc_props.getProperty("com.ibm.ssl.keyStoreType");
	_trustStore 			= sc_props.getProperty("com.ibm.ssl.trustStore");
	_trustStorePassword		= sc_props.getProperty("com.ibm.ssl.trustStorePassword");
	_trustStoreType 		= sc_props.getProperty("com.ibm.ssl.trustStoreType");
    }
    
    
    /**
     * read the service index of the dmgr to identify the hostname/SOAP port
     * @param docPath
     * @throws Exception
     */
    public void readDocument(String docPath) throws Exception{
        // The file is scanned line by line rather than parsed as XML, so each element and its
        // attributes must sit on a single line.
        BufferedReader in = new BufferedReader(new FileReader(docPath));
        String aLine;
        boolean isDM = false;
        boolean isSoapServiceInfo =false;
        String dmHost=null;
        String dmPort=null;
        while ((aLine = in.readLine()) != null && !DMFound) {
		    if (aLine.contains("<serverEntries")) {
		    	// Every serverEntries line resets the flag, so later endpoints are judged by the
		    	// most recent server entry.
		    	isDM=aLine.contains("DEPLOYMENT_MANAGER");
		    	continue;
		    }
		    
		    if(aLine.contains("<specialEndpoints")) {
		    	isSoapServiceInfo=aLine.contains("SOAP_CONNECTOR_ADDRESS");
		    	continue;
		    }
		    
		    // An endpoint is used only inside a deployment manager entry and a
		    // SOAP_CONNECTOR_ADDRESS special endpoint.
		    if(aLine.contains("<endPoint") && isDM  && isSoapServiceInfo) {
		    	// Splitting on spaces and then on quotes takes the second piece. For example, the
		    	// token port="8879"/> splits into port=, 8879 and />, which yields 8879.
		    	String[] endPointsInfo = aLine.split(" ");
		    	for(int i=0;i<endPointsInfo.length;i++) {
		    		if(endPointsInfo[i].startsWith("host")) {
		    			dmHost = endPointsInfo[i].split("\"")[1];
		    		}else if(endPointsInfo[i].startsWith("port")) {
		    			dmPort = endPointsInfo[i].split("\"")[1];
		   			}
		    		if(dmHost!=null && dmPort!=null) {
		    			// Stored as strings so that initializeConfigRepository later takes the
		    			// SOAP branch.
		    			myProperties.put("SOAP_PORT", dmPort);
		    			myProperties.put("SOAP_HOST", dmHost);
		    			DMFound = true;
		    			break;
		    		}
		    	}		    	 	  
		    }   	    
        }
        in.close();
    }

    /**
     * Extracts a document from the local repository
     *
     * @param path the path for the document to read
     * @return the input stream to read
     */
    protected InputStream getLocalSource(String path) throws Exception {
	// Requires initializeConfigRepository to have run; until then _localRepository is null.
	return _localRepository.extract(path).getSource();
    }

    private static final Logger LOGGER = LoggerFactory.reinitAndCreateLogger(Launcher.class);

    /**
     * These three fields are set only by initializeConfigRepository, and only when a SOAP or RMI
     * port key exists.
     */
    private String _dmgrConnType = null;
    private String _dmgrHost = null;
    private String _dmgrPort = null;

    public String getDmgrConnType() {
      return _dmgrConnType;
    }

    public String getDmgrHost() {
      return _dmgrHost;
    }

    public String getDmgrPort() {
      return _dmgrPort;
    }
}
