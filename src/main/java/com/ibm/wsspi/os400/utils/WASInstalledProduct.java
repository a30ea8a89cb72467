/*
 * Holds one installed product's details, filled once by the constructor from the product code.
 * Codes for the V4, V5.x and V6 releases set a fixed description, library and user data path.
 * Later releases read the library and user data path from files under the install root:
 * properties/product.properties first and properties/os400.properties otherwise, while the Liberty
 * codes read etc/default.env. The update installer codes set only a description, and an unknown
 * code leaves all derived fields null. The getters return the stored values unchanged.
 */
package com.ibm.wsspi.os400.utils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

/**
* The WASInstalledProduct class returns information about
* one installed WAS product
*
*/

public class WASInstalledProduct {
   private String productDesc = null; 
   private String edition = null; 
   private String installRoot = null;
   /**
    * Always replaced by the constructor with the code passed in; the switch compares it with
    * WASInstallRegistry constants.
    */
   private int product = -1;	
   private String version = null;
   /**
    * May stay null: update installer codes, unknown codes, and a failed or keyless file read all
    * leave it unset.
    */
   private String installLibrary = null;
   /**
    * Null in the same cases as installLibrary; for Liberty codes it is built by
    * retrieveLibertyUserDataRoot.
    */
   private String userDataRoot = null;

   /**
    * Stores the four arguments as given, then derives the description, library and user data path
    * from prod. The file-reading helpers build their paths from installRoot, so it must be
    * assigned before the switch runs.
    */
   public WASInstalledProduct(String install, int prod, String ed, String ver)
   {    
		installRoot = install; 
		product = prod;
		edition = ed;
		version = ver;

        // Each case ends with break; without one, the next case would overwrite the description
        // and paths just set.
        switch(product) {
			case WASInstallRegistry.AE40:
   				productDesc =  "IBM WebSphere Application Server Version 4.0, Advanced Edition for iSeries";
				installLibrary = "QEJBADV4";
				userDataRoot = "/QIBM/UserData/WebASAdv4";
   				break;
			case WASInstallRegistry.AES40:
   				productDesc =  "IBM WebSphere Application Server Version 4.0, Advanced Single Server Edition for iSeries";
				installLibrary = "QEJBAES4";
				userDataRoot = "/QIBM/UserData/WebASAEs4";
   				break;
			case WASInstallRegistry.WASEXP5:
   				productDesc =  "IBM WebSphere Application Server - Express V5.0 for iSeries";
				installLibrary = "QASE5";
				userDataRoot = "/QIBM/UserData/WebASE/ASE5";
   				break;
			case WASInstallRegistry.WASBASE5:
   				productDesc =  "IBM WebSphere Application Server V5.0 for iSeries";
				installLibrary = "QEJBAS5";
				userDataRoot = "/QIBM/UserData/WebAS5/Base";
   				break;
			// The V5.0 ND and program model editions share library QEJBAS5 with base and differ
			// only in user data path.
			case WASInstallRegistry.WASND5:
   				productDesc =  "IBM WebSphere Application Server Network Deployment V5.0 for iSeries";
				installLibrary = "QEJBAS5";
				userDataRoot = "/QIBM/UserData/WebAS5/ND";
   				break;
			case WASInstallRegistry.WASPME5:
   				productDesc = "IBM WebSphere Application Server V5.0 for iSeries (Program Model Extensions)";
				installLibrary = "QEJBAS5";
				userDataRoot = "/QIBM/UserData/WebAS5/Base";
   				break;
			case WASInstallRegistry.WASPMEND5:
   				productDesc = "IBM WebSphere Application Server Network Deployment V5.0 for iSeries (Program Model Extensions)";
				installLibrary = "QEJBAS5";
				userDataRoot = "/QIBM/UserData/WebAS5/ND";
   				break;
 			case WASInstallRegistry.WASEXP51:
   				productDesc = "IBM WebSphere Application Server - Express V5.1 for iSeries";
				installLibrary = "QASE51";
				userDataRoot = "/QIBM/UserData/WebASE51/ASE";
   				break;
 			case WASInstallRegistry.WASBASE51:
   				productDesc = "IBM WebSphere Application Server V5.1 for iSeries";
				installLibrary = "QEJBAS51";
				userDataRoot = "/QIBM/UserData/WebAS51/Base";
   				break;
 			case WASInstallRegistry.WASND51:
   				productDesc = "IBM WebSphere Application Server Network Deployment V5.1 for iSeries";
				installLibrary = "QEJBAS51";
				userDataRoot = "/QIBM/UserData/WebAS51/ND";
 				break;
 			// The V5.1 program model extensions use their own library, QWBF51, unlike V5.1 base
 			// and ND.
 			case WASInstallRegistry.WASPME51:
   				productDesc = "IBM WebSphere Application Server V5.1 for iSeries (Program Model Extensions)";
				installLibrary = "QWBF51";
				userDataRoot = "/QIBM/UserData/WebAS51/Base";
 				break;
 			case WASInstallRegistry.WASPMEND51:
   				productDesc = "IBM WebSphere Application Server Network Deployment V5.1 for iSeries (Program Model Extensions)";
				installLibrary = "QWBF51";
				userDataRoot = "/QIBM/UserData/WebAS51/ND";
       		 break;
   			// All three V6 editions share QWAS6, and Express and base also share the Base user
   			// data path.
   			case WASInstallRegistry.WASEXP6:
   				productDesc = "IBM WebSphere Application Server - Express V6 for OS/400";
				installLibrary = "QWAS6";
				userDataRoot = "/QIBM/UserData/WebSphere/AppServer/V6/Base";
 	  		 break;
   			case WASInstallRegistry.WASBASE6:
   				productDesc = "IBM WebSphere Application Server V6 for OS/400";
 				installLibrary = "QWAS6";
				userDataRoot = "/QIBM/UserData/WebSphere/AppServer/V6/Base";
 		break;
   			case WASInstallRegistry.WASND6:
   				productDesc = "IBM WebSphere Application Server Network Deployment V6 for OS/400";
				installLibrary = "QWAS6";
				userDataRoot = "/QIBM/UserData/WebSphere/AppServer/V6/ND";
      		 break;
   			// From V6.1 on, both values come from the files under installRoot rather than being
   			// fixed, so two installs of the same edition can report different libraries.
   			case WASInstallRegistry.WASEXP61:
   				productDesc = "IBM WebSphere Application Server - Express V6.1 for i5/OS";
				installLibrary = retrieveInstallLibrary();
				userDataRoot = retrieveUserDataRoot();
   				break;
   			case WASInstallRegistry.WASBASE61:
   				productDesc = "IBM WebSphere Application Server V6.1 for i5/OS";
				installLibrary = retrieveInstallLibrary();
				userDataRoot = retrieveUserDataRoot();
   				break;
   			case WASInstallRegistry.WASND61:
   				productDesc = "IBM WebSphere Application Server Network Deployment V6.1 for i5/OS";
				installLibrary = retrieveInstallLibrary();
				userDataRoot = retrieveUserDataRoot();
    		 break;
   			case WASInstallRegistry.WAS61CLIENT:
   				productDesc = "IBM WebSphere Application Server V6.1, Application Client";
				installLibrary = retrieveInstallLibrary();
				userDataRoot = retrieveUserDataRoot();
    		break;
			case WASInstallRegistry.WAS61PLUGN:
   				productDesc = "IBM WebSphere Application Server V6.1, WebServer Plugins";
				installLibrary = retrieveInstallLibrary();
				userDataRoot = retrieveUserDataRoot();
    		break;
			// Update installer entries get a description only; library and user data path stay
			// null.
			case WASInstallRegistry.WAS61UPDI:
   				productDesc = "IBM WebSphere Application Server V6.1, Update Installer";
    		break;
   			case WASInstallRegistry.WASEXP7:
   				productDesc = "IBM WebSphere Application Server - Express V7 for i5/OS";
				installLibrary = retrieveInstallLibrary();
				userDataRoot = retrieveUserDataRoot();
   				break;
   			case WASInstallRegistry.WASBASE7:
   				productDesc = "IBM WebSphere Application Server V7 for i5/OS";
				installLibrary = retrieveInstallLibrary();
				userDataRoot = retrieveUserDataRoot();
    		 break;
   			case WASInstallRegistry.WASND7:
   				productDesc = "IBM WebSphere Application Server Network Deployment V7 for i5/OS";
				installLibrary = retrieveInstallLibrary();
				userDataRoot = retrieveUserDataRoot();
    		 break;
   			case WASInstallRegistry.WAS7CLIENT:
   				productDesc = "IBM WebSphere Application Server V7, Application Client";
				installLibrary = retrieveInstallLibrary();
				userDataRoot = retrieveUserDataRoot();
    		break;
			case WASInstallRegistry.WAS7PLUGN:
   				productDesc = "IBM WebSphere Application Server V7, WebServer Plugins";
				installLibrary = retrieveInstallLibrary();
				userDataRoot = retrieveUserDataRoot();
    		break;
			case WASInstallRegistry.WASNDDMZ7:
   				productDesc = "IBM WebSphere Application Server Network Deployment for DMZ V7 for i5/OS";
				installLibrary = retrieveInstallLibrary();
				userDataRoot = retrieveUserDataRoot();
    		break;
			case WASInstallRegistry.WAS7UPDI:
                    productDesc = "IBM WebSphere Application Server V7, Update Installer";
                    break;
            case WASInstallRegistry.EWAS61:
                    productDesc = "IBM Embeddable WebSphere Application Server V6.1 for i5/OS";
				installLibrary = retrieveInstallLibrary();
				userDataRoot = retrieveUserDataRoot();
    		break;
			case WASInstallRegistry.EWAS7:
                    productDesc = "IBM Embeddable WebSphere Application Server V7 for i5/OS";
				installLibrary = retrieveInstallLibrary();				
				userDataRoot = retrieveUserDataRoot();				
    		break;
			case WASInstallRegistry.WASEXP8:
   				productDesc = "IBM WebSphere Application Server - Express V8 for i5/OS";
		  		installLibrary = retrieveInstallLibrary();				
				userDataRoot = retrieveUserDataRoot();				
    		break;
			case WASInstallRegistry.WASBASE8:
   				productDesc = "IBM WebSphere Application Server V8 for i5/OS";
		  		installLibrary = retrieveInstallLibrary();				
				userDataRoot = retrieveUserDataRoot();				
    		break;
			case WASInstallRegistry.WASND8:
   				productDesc = "IBM WebSphere Application Server Network Deployment V8 for i5/OS";
		  		installLibrary = retrieveInstallLibrary();				
				userDataRoot = retrieveUserDataRoot();				
    		break;
			case WASInstallRegistry.WASNDDMZ8:
   				productDesc = "IBM WebSphere Application Server Network Deployment for DMZ V8 for i5/OS";
		  		installLibrary = retrieveInstallLibrary();				
				userDataRoot = retrieveUserDataRoot();				
    		break;
			case WASInstallRegistry.EWAS8:
                    productDesc = "IBM Embeddable WebSphere Application Server V8 for i5/OS";
		  		    installLibrary = retrieveInstallLibrary();				
				    userDataRoot = retrieveUserDataRoot();				
    		break;
			case WASInstallRegistry.WAS8CLIENT:
                    productDesc =  "IBM WebSphere Application Server V8, Application Client";
		  		    installLibrary = retrieveInstallLibrary();
				    userDataRoot = retrieveUserDataRoot();
    		break;
			case WASInstallRegistry.WAS8PLUGN:
   				productDesc = "IBM WebSphere Application Server V8, WebServer Plugins";
		  		installLibrary = retrieveInstallLibrary();				
				userDataRoot = retrieveUserDataRoot();				
    		break;
			case WASInstallRegistry.WASEXP85:
					productDesc = "IBM WebSphere Application Server - Express V85 for i5/OS";
					installLibrary = retrieveInstallLibrary();				
					userDataRoot = retrieveUserDataRoot();				
			break;
			case WASInstallRegistry.WASBASE85:
					productDesc = "IBM WebSphere Application Server V85 for i5/OS";
					installLibrary = retrieveInstallLibrary();				
					userDataRoot = retrieveUserDataRoot();				
			break;
			case WASInstallRegistry.WASND85:
					productDesc = "IBM WebSphere Application Server Network Deployment V85 for i5/OS";
		  		    installLibrary = retrieveInstallLibrary();				
				    userDataRoot = retrieveUserDataRoot();				
    		break;
			case WASInstallRegistry.WASNDDMZ85:
                   productDesc = "IBM WebSphere Application Server Network Deployment for DMZ V85 for i5/OS";
				   installLibrary = retrieveInstallLibrary();				
				   userDataRoot = retrieveUserDataRoot();				
    		break;
			case WASInstallRegistry.EWAS85:
					productDesc = "IBM Embeddable WebSphere Application Server V85 for i5/OS";
					installLibrary = retrieveInstallLibrary();				
					userDataRoot = retrieveUserDataRoot();				
    		break;
			case WASInstallRegistry.WAS85CLIENT:
					productDesc = "IBM WebSphere Application Server V85, Application Client";
					installLibrary = retrieveInstallLibrary();				
	                userDataRoot = retrieveUserDataRoot();				
			break;
			case WASInstallRegistry.WAS85PLUGN:
	                productDesc = "IBM WebSphere Application Server V85, WebServer Plugins";
		  		    installLibrary = retrieveInstallLibrary();
				    userDataRoot = retrieveUserDataRoot();				
    		break;
			// Liberty editions read etc/default.env instead of the properties files, and their
			// user data path carries the Liberty-only marker.
			case WASInstallRegistry.WASLIBEXP85:
	                productDesc = "IBM WebSphere Application Server Liberty Express V85 for i5/OS";
		  		    installLibrary = retrieveLibertyInstallLibrary();				
				    userDataRoot = retrieveLibertyUserDataRoot();				
    		break;
			case WASInstallRegistry.WASLIBBASE85:
	                productDesc = "IBM WebSphere Application Server Liberty Base V85 for i5/OS";
		  		    installLibrary = retrieveLibertyInstallLibrary();				
				    userDataRoot = retrieveLibertyUserDataRoot();				
    		break;
			case WASInstallRegistry.WASLIBND85:
	                productDesc = "IBM WebSphere Application Server Liberty Network Deployment V85 for i5/OS";
		  		    installLibrary = retrieveLibertyInstallLibrary();				
				    userDataRoot = retrieveLibertyUserDataRoot();				
    		break;
			case WASInstallRegistry.WASLIBCORE85:
	                productDesc = "IBM WebSphere Application Server Liberty Core V85 for i5/OS";
		  		    installLibrary = retrieveLibertyInstallLibrary();				
				    userDataRoot = retrieveLibertyUserDataRoot();				
    		break;
		// An unknown code leaves description, library and user data path null but still keeps the
		// four stored arguments.
		default:
            break;
		}
	}

	/**
	 * Reads was.install.library from properties/product.properties when that file exists;
	 * os400.properties supplies WAS_PRODUCT_LIB only when product.properties is absent. An
	 * existing product.properties without the key yields null without checking os400.properties.
	 * Any failure while reading is caught and also yields null.
	 */
	private String retrieveInstallLibrary()
	{
		String prodLibrary = null;
		
		// check if product.properties is availabe.
		File f = new File(installRoot + "/properties/product.properties");	
		Properties p = new java.util.Properties();
		
		try 
		{
			if( f.exists())
			{		
				try (FileInputStream in = new FileInputStream(f)) {
					p.load(in);
				}
				prodLibrary = p.getProperty("was.install.library");				
			}
			else
			{		
				// check if os400 properties is present.
				f = new File(installRoot + "/properties/os400.properties");
				
				if( f.exists())
				{			
					try (FileInputStream in = new FileInputStream(f)) {
						p.load(in);
					}
					prodLibrary = p.getProperty("WAS_PRODUCT_LIB");					
				}
			}
		} catch (Throwable t) {}
		return prodLibrary;
	}

	/**
	 * Same lookup order as retrieveInstallLibrary, taking was.userdata.path from
	 * product.properties or WAS_USERDATA from os400.properties; a read failure returns null.
	 */
	private String retrieveUserDataRoot()
	{
		String userDataLocation = null;;
		
		// check if product.properties is availabe.
		File f = new File(installRoot + "/properties/product.properties");	
		Properties p = new java.util.Properties();
		
		try 
		{
			if( f.exists())
			{		
				try (FileInputStream in = new FileInputStream(f)) {
					p.load(in);
				}
				userDataLocation = p.getProperty("was.userdata.path");				
			}
			else
			{		
				// check if os400 properties is present.
				f = new File(installRoot + "/properties/os400.properties");
				
				if( f.exists())
				{			
					try (FileInputStream in = new FileInputStream(f)) {
						p.load(in);
					}
					userDataLocation = p.getProperty("WAS_USERDATA");		
				}
			}
		} catch (Throwable t) {}
		return userDataLocation;
	}

	/**
	 * Reads WAS_PRODUCT_LIB from etc/default.env, which Properties parses as key=value lines; a
	 * missing file, a missing key or a read failure gives null.
	 */
	private String retrieveLibertyInstallLibrary()
	{
		String prodLibrary = null;
		
		// check if etc/default.env is availabe.
		File f = new File(installRoot + "/etc/default.env");	
		Properties p = new java.util.Properties();
		
		try 
		{
			if( f.exists())
			{		
				try (FileInputStream in = new FileInputStream(f)) {
					p.load(in);
				}
				prodLibrary = p.getProperty("WAS_PRODUCT_LIB");				
			}
		} catch (Throwable t) {}
		return prodLibrary;
	}

	/**
	 * Returns WLP_DEFAULT_USER_DIR cut before its last "/wlp/usr", with the ":Liberty-only:" marker,
	 * e.g. "/a/b/wlp/usr" gives "/a/b:Liberty-only:". A missing key or a value without "/wlp/usr"
	 * throws inside the try, and null is returned.
	 */
	private String retrieveLibertyUserDataRoot()
	{
		    String userDataLocation = null;
			String user_dir = null;
			String wlp_dir = "/wlp/usr";
			int strLen = 0;
		// check if etc/default.env is availabe.
		File f = new File(installRoot + "/etc/default.env");	
		Properties p = new java.util.Properties();
		
		try 
		{
			if( f.exists())
			{		
				try (FileInputStream in = new FileInputStream(f)) {
					p.load(in);
				}
				userDataLocation = p.getProperty("WLP_DEFAULT_USER_DIR");
				strLen = userDataLocation.lastIndexOf(wlp_dir);
				// Cutting at the last occurrence means a path holding it twice keeps the first:
				// /x/wlp/usr/y/wlp/usr gives /x/wlp/usr/y:Liberty-only:.
				user_dir = userDataLocation.substring(0, strLen) + ":" + "Liberty-only:";
			}
		} catch (Throwable t) {}
		return user_dir;
	}

	// every product has edition and version
    public String getEdition()
    {
        // Returned exactly as passed to the constructor, even for unknown product codes.
        return edition;
    }   

    public String getProductDescription()
    {      
      return productDesc;
    }

    public int getProduct()
    {
       return product;
   
    }

    public String getInstallRoot()
    {      
       // Also the base of every file path the retrieve helpers build, such as installRoot followed
       // by /properties/product.properties.
       return installRoot;
    }

    public String getVersion()
    {      
       return version;
    }

    public String getInstallLibrary()
    {      
       // Null for update installer and unknown codes, or when the files lack the entry;
       // WASInstalls prints the library only when this is non-null.
       return installLibrary;
    }

    /**
     * The value may end with the ":Liberty-only:" marker set by retrieveLibertyUserDataRoot.
     */
    public String getUserdataRoot()
    {      
        // WASInstalls cuts the value before the marker and labels it as the Liberty usr root,
        // otherwise it prints it as the default profile location.
        return userDataRoot;
    }
}
