package com.ibm.wsspi.os400.utils;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.IFSFileOutputStream;
import com.ibm.ws.os400.utils.XMLElement;
import com.ibm.ws.os400.utils.XMLElementList;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Finds installed WebSphere products on IBM i. Versions 4 to 6 are found by marker files under
 * fixed install roots, 6.1 and 7.0 by the .nifregistry, and 8.0 and later by the Installation
 * Manager's installed.xml. It also adds and removes .nifregistry entries.
 */
public class WASInstallRegistry {
	
	// ----------------------------------------
	// ------ WAS PRODUCT CONSTANTS -----------
	// ----------------------------------------
	

	/** 
	* constant to refer to version 4 - Advanced Edition 
	*/
	public final static int AE40 = 0;
	public final static String AE40DESC = "IBM WebSphere Application Server Version 4.0, Advanced Edition for iSeries";
	
	/** 
	* constant to refer to version 4 - Advanced Single Server Edition 
	*/
	public final static int AES40 = 1;
	public final static String AES40DESC = "IBM WebSphere Application Server Version 4.0, Advanced Single Server Edition for iSeries";
	
	/** 
	* constant to refer to version 5 - Express Edition 
	*/
	public final static int WASEXP5 = 2;
	public final static String WASEXP5DESC = "IBM WebSphere Application Server - Express V5.0 for iSeries";
	
	/** 
	* constant to refer to version 5 - Base Edition 
	*/
	public final static int WASBASE5 = 3;
	public final static String WASBASE5DESC = "IBM WebSphere Application Server V5.0 for iSeries";
	
	/** 
	* constant to refer to version 5 - Network Deployment Edition 
	*/
	public final static int WASND5 = 4;
	public final static String WASND5DESC = "IBM WebSphere Application Server Network Deployment V5.0 for iSeries";
	
	/** 
	* constant to refer to version 5 - Base Program Model Extensions Edition 
	*/
	public final static int WASPME5 = 5;
	public final static String WASPME5DESC = "IBM WebSphere Application Server V5.0 for iSeries (Program Model Extensions)";
	
	/** 
	* constant to refer to version 5 - Network Deployment Program Model Extensions Edition 
	*/
	public final static int WASPMEND5 = 6;
	public final static String WASPMEND5DESC = "IBM WebSphere Application Server Network Deployment V5.0 for iSeries (Program Model Extensions)";
	
	/** 
	* constant to refer to version 5.1 - Express Edition 
	*/
	public final static int WASEXP51 = 7;
	public final static String WASEXP51DESC = "IBM WebSphere Application Server - Express V5.1 for iSeries";
	
	/** 
	* constant to refer to version 5.1 - Base Edition 
	*/
	public final static int WASBASE51 = 8;
	public final static String WASBASE51DESC = "IBM WebSphere Application Server V5.1 for iSeries";
	
	/** 
	* constant to refer to version 5.1 - Network Deployment Edition 
	*/
	public final static int WASND51 = 9;
	public final static String WASND51DESC = "IBM WebSphere Application Server Network Deployment V5.1 for iSeries";
	
	/** 
	* constant to refer to version 5.1 - Base Program Model Extensions Edition 
	*/
	public final static int WASPME51 = 10;
	public final static String WASPME51DESC = "IBM WebSphere Application Server V5.1 for iSeries (Program Model Extensions)";
	
	/** 
	* constant to refer to version 5.1 - Network Deployment Program Model Extensions Edition 
	*/
	public final static int WASPMEND51 = 11;
	public final static String WASPMEND51DESC = "IBM WebSphere Application Server Network Deployment V5.1 for iSeries (Program Model Extensions)";
	
	/** 
	* constant to refer to version 6 - Express Edition 
	*/
	public final static int WASEXP6 = 12;
	public final static String WASEXP6DESC = "IBM WebSphere Application Server - Express V6 for OS/400";
	
	/** 
	* constant to refer to version 6 - Base Edition 
	*/
	public final static int WASBASE6 = 13;
	public final static String WASBASE6DESC = "IBM WebSphere Application Server V6 for OS/400";
	
	/** 
	* constant to refer to version 6 - Network Deployment Edition 
	*/
	public final static int WASND6 = 14;
	public final static String WASND6DESC = "IBM WebSphere Application Server Network Deployment V6 for OS/400";
	
	/** 
	* constant to refer to version 6.1 - Express Edition 
	*/
	public final static int WASEXP61 = 15;
	public final static String WASEXP61DESC = "IBM WebSphere Application Server - Express V6.1 for i5/OS";
	
	/** 
	* constant to refer to version 6.1 - Base Edition 
	*/
	public final static int WASBASE61 = 16;
	public final static String WASBASE61DESC = "IBM WebSphere Application Server V6.1 for i5/OS";
	
	/** 
	* constant to refer to version 6.1 - Network Deployment Edition 
	*/
	public final static int WASND61 = 17;
	public final static String WASND61DESC = "IBM WebSphere Application Server Network Deployment V6.1 for i5/OS";
	
	/** 
	* constant to refer to version 7 - Express Edition 
	*/
	public final static int WASEXP7 = 33;
	public final static String WASEXP7DESC = "IBM WebSphere Application Server - Express V7 for i5/OS";
	
	/** 
	* constant to refer to version 7 - Base Edition 
	*/
	public final static int WASBASE7 = 34;
	public final static String WASBASE7DESC = "IBM WebSphere Application Server V7 for i5/OS";
	
	/** 
	* constant to refer to version 7 - Network Deployment Edition 
	*/
	public final static int WASND7 = 35;
	public final static String WASND7DESC = "IBM WebSphere Application Server Network Deployment V7 for i5/OS";
	
	/** 
	* constant to refer to version 7 - Network Deployment DMZ Edition
	*/
	public final static int WASNDDMZ7 = 39;
	public final static String WASNDDMZ7DESC = "IBM WebSphere Application Server Network Deployment for DMZ V7 for i5/OS";

	/** 
	* constant to refer to version 8 - Express Edition 
	*/
	public final static int WASEXP8 = 43;
	public final static String WASEXP8DESC = "IBM WebSphere Application Server - Express V8 for i5/OS";
	
	/** 
	* constant to refer to version 8 - Base Edition 
	*/
	public final static int WASBASE8 = 44;
	public final static String WASBASE8DESC = "IBM WebSphere Application Server V8 for i5/OS";
	
	/** 
	* constant to refer to version 8 - Network Deployment Edition 
	*/
	public final static int WASND8 = 45;
	public final static String WASND8DESC = "IBM WebSphere Application Server Network Deployment V8 for i5/OS";
	
	/** 
	* constant to refer to version 8 - Network Deployment DMZ Edition 
	*/
	public final static int WASNDDMZ8 = 46;
	public final static String WASNDDMZ8DESC = "IBM WebSphere Application Server Network Deployment for DMZ V8 for i5/OS";

	/** 
	* constant to refer to version 85 - Express Edition 
	*/
	public final static int WASEXP85 = 51;
	public final static String WASEXP85DESC = "IBM WebSphere Application Server - Express V85 for i5/OS";
	
	/** 
	* constant to refer to version 85 - Base Edition 
	*/
	public final static int WASBASE85 = 52;
	public final static String WASBASE85DESC = "IBM WebSphere Application Server V85 for i5/OS";
	
	/** 
	* constant to refer to version 85 - Network Deployment Edition 
	*/
	public final static int WASND85 = 53;
	public final static String WASND85DESC = "IBM WebSphere Application Server Network Deployment V85 for i5/OS";
	
	/** 
	* constant to refer to version 85 - Network Deployment DMZ Edition 
	*/
	public final static int WASNDDMZ85 = 54;
	public final static String WASNDDMZ85DESC = "IBM WebSphere Application Server Network Deployment for DMZ V85 for i5/OS";

	
	/** 
	* constant to refer to version 85 - Liberty Express Edition
	*/
	public final static int WASLIBEXP85 = 60;
	public final static String WASLIBEXP85DESC = "IBM WebSphere Application Server Liberty Express V85 for i5/OS";

	/** 
	* constant to refer to version 85 - Liberty Base Edition 
	*/
	public final static int WASLIBBASE85 = 61;
	public final static String WASLIBBASE85DESC = "IBM WebSphere Application Server Liberty Base V85 for i5/OS";

	/** 
	* constant to refer to version 85 - Liberty Network Deployment Edition 
	*/
	public final static int WASLIBND85 = 62;
	public final static String WASLIBND85DESC = "IBM WebSphere Application Server Liberty Network Deployment V85 for i5/OS";

	/** 
	* constant to refer to version 85 - Liberty Core Edition 
	*/
	public final static int WASLIBCORE85 = 63;
	public final static String WASLIBCORE85DESC = "IBM WebSphere Application Server Liberty Core V85 for i5/OS";

	
    /** 
	 * constant to refer to version 61 - Embedded Edition 
	 */
     public final static int EWAS61 = 41;
     public final static String EWAS61DESC = "IBM Embeddable WebSphere Application Server V6.1 for i5/OS";
     
     /** 
 	 * constant to refer to version 7 - Embedded Edition 
 	 */
      public final static int EWAS7 = 42;
      public final static String EWAS7DESC = "IBM Embeddable WebSphere Application Server V7 for i5/OS";

      /** 
 	 * constant to refer to version 8 - Embedded Edition 
 	 */
      public final static int EWAS8 = 47;
      public final static String EWAS8DESC = "IBM Embeddable WebSphere Application Server V8 for i5/OS";
      
      /** 
   	 * constant to refer to version 85 - Embedded Edition 
   	 */
        public final static int EWAS85 = 55;
        public final static String EWAS85DESC = "IBM Embeddable WebSphere Application Server V85 for i5/OS";
	/** 
	* constant to return all installed 
	*/
	public final static int ALLINSTALLED = 18;
	
	/** 
	* constant to return all 6.1 installed
	*/
	public final static int ALLV61INSTALLED = 19;
	
	/** 
	* constant to return all 7 installed
	*/
	public final static int ALLV7INSTALLED = 38;

	/** 
	* constant to return all 8 installed
	*/
	public final static int ALLV8INSTALLED = 48;

	/** 
	* constant to return all 85 installed
	*/
	public final static int ALLV85INSTALLED = 56;

	
	/** 
	* constant to return all 6 installed
	*/
	public final static int ALLV6INSTALLED = 20;
	
	/** 
	* constant to return all 5.1 installed 
	*/
	public final static int ALLV51INSTALLED = 21;
	
	/** 
	* constant to return all 5 installed 
	*/
	public final static int ALLV5INSTALLED = 22;
	
	/** 
	* constant to return all 4 installed 
	*/
	public final static int ALLV4INSTALLED = 23;
	
	/** 
	* constant to refer to version 5 stand alone Application Client.
	*/
	public final static int WAS5CLIENT = 24;
	public final static String WAS5CLIENTDESC = "IBM WebSphere Application Server V5, Application Client";
	
	/** 
	* constant to refer to version 5.1 stand alone Application Client
	*/
	public final static int WAS51CLIENT = 25;
	public final static String WAS51CLIENTDESC = "IBM WebSphere Application Server V5.1, Application Client";
	
	/** 
	* constant to refer to version 6 stand alone Application Client 
	*/
	public final static int WAS6CLIENT = 26;
	public final static String WAS6CLIENTDESC = "IBM WebSphere Application Server V6, Application Client";
	
	/** 
	* constant to refer to version 6.1 stand alone Application Client
	*/
	public final static int WAS61CLIENT = 27;
	public final static String WAS61CLIENTDESC = "IBM WebSphere Application Server V6.1, Application Client";
	
	/** 
	* constant to refer to version 7 stand alone Application Client
	*/
	public final static int WAS7CLIENT = 36;
	public final static String WAS7CLIENTDESC = "IBM WebSphere Application Server V7, Application Client";
	
	/** 
	* constant to refer to version 8 stand alone Application Client
	*/
	public final static int WAS8CLIENT = 49;
	public final static String WAS8CLIENTDESC = "IBM WebSphere Application Server V8, Application Client";

	/** 
	* constant to refer to version 85 stand alone Application Client
	*/
	public final static int WAS85CLIENT = 57;
	public final static String WAS85CLIENTDESC = "IBM WebSphere Application Server V85, Application Client";

	
	/** 
	* constant to refer to version 5 stand alone Web Server Plugins.
	*/
	public final static int WAS5PLUGN= 28;
	public final static String WAS5PLUGNDESC = "IBM WebSphere Application Server V5, WebServer Plugins";
	
	/** 
	* constant to refer to version 5.1 stand alone Web Server Plugins
	*/
	public final static int WAS51PLUGN = 29;
	public final static String WAS51PLUGNDESC = "IBM WebSphere Application Server V5.1, WebServer Plugins";
	
	/** 
	* constant to refer to version 6 stand alone Web Server Plugins 
	*/
	public final static int WAS6PLUGN = 30;
	public final static String WAS6PLUGNDESC = "IBM WebSphere Application Server V6, WebServer Plugins";
	
	/** 
	* constant to refer to version 6.1 stand alone Web Server Plugins
	*/
	public final static int WAS61PLUGN = 31;
	public final static String WAS61PLUGNDESC = "IBM WebSphere Application Server V6.1, WebServer Plugins";
	
	/** 
	* constant to refer to version 7 stand alone Web Server Plugins 
	*/
	public final static int WAS7PLUGN = 37;
	public final static String WAS7PLUGNDESC = "IBM WebSphere Application Server V7, WebServer Plugins";
	
	/** 
	* constant to refer to version 8 stand alone Web Server Plugins 
	*/
	public final static int WAS8PLUGN = 50;
	public final static String WAS8PLUGNDESC = "IBM WebSphere Application Server V8, WebServer Plugins";

	/** 
	* constant to refer to version 85 stand alone Web Server Plugins 
	*/
	public final static int WAS85PLUGN = 58;
	public final static String WAS85PLUGNDESC = "IBM WebSphere Application Server V85, WebServer Plugins";

	/** 
	* constant to refer to version 6.1 stand alone Update Installer
	*/
	public final static int WAS61UPDI = 32;
	public final static String WAS61UPDIDESC = "IBM WebSphere Application Server V6.1, Update Installer";
	
	
	/** 
	* constant to refer to version 7 stand alone Update Installer
	*/
	public final static int WAS7UPDI = 40;
	public final static String WAS7UPDIDESC = "IBM WebSphere Application Server V7, Update Installer";
	
	/**
	 * NONE and NO_UPDI share the value 1, so passing NONE also drops update installer entries in
	 * the .nifregistry scan. NO_EWAS (2) is the only value that lets update installers through
	 * while keeping embedded entries out. These values are only compared with != against the
	 * option argument.
	 */
	private static final int NONE = 1;
	private static final int NO_UPDI = 1;
	private static final int NO_EWAS = 2;
	
	// --------------------------------------------------------
	// ------ CONSTANTS USED TO ADD NEW ENTRIES TO REGISTRY ---
	// --------------------------------------------------------
	public static final String AE = "AE";
	public static final String AES = "AES";
	
	public static final String EXPRESS = "Express";
	public static final String BASE = "Base";
	public static final String ND = "ND";
	public static final String LIBERTY_EXPRESS = "Liberty_Express";
	public static final String LIBERTY_BASE = "Liberty_Base";
	public static final String LIBERTY_ND = "Liberty_ND";
	public static final String LIBERTY_CORE = "Liberty_Core";
	public static final String NDDMZ = "NDDMZ";
	public static final String PME = "PME";
	public static final String PMEND = "PMEND";
	public static final String CLIENT = "Client";
	public static final String APPCLIENT = "AppClient";
	public static final String PLUGINS = "PLG";
	public static final String UPDI = "UpdateInstaller";
	
	private static String registryFile = "/QIBM/WAS/.ibm/.nif/.nifregistry";
	private static String productStart = "<product"; 
	// after productStart, something like "productid=" will be found followed by AES420000 or something like that
	
	// -------------------------------------------------
	// ------ INSTALL ROOT LOCATION CONSTANTS ----------
	// -------------------------------------------------
	
	// the following are the default install locations for the various versions
	// of WebSphere.
	private static String installRootAE4 = "/QIBM/ProdData/WebASAdv4";
	private static String installRootAES4 = "/QIBM/ProdData/WebASAEs4";
	
	private static String installRootExp5 = "/QIBM/ProdData/WebASE/ASE5";
	private static String installRootBase5 = "/QIBM/ProdData/WebAS5/Base";
	private static String installRootND5 = "/QIBM/ProdData/WebAS5/ND";
	private static String installRootPME5 = "/QIBM/ProdData/WebAS5/PME";
	private static String installRootPMEND5 = "/QIBM/ProdData/WebAS5/PMEND";
	
	private static String installRootExp51 = "/QIBM/ProdData/WebASE51/ASE";
	private static String installRootBase51 = "/QIBM/ProdData/WebAS51/Base";
	private static String installRootND51 = "/QIBM/ProdData/WebAS51/ND";
	private static String installRootPME51 = "/QIBM/ProdData/WBISF51/AS";
	private static String installRootPMEND51 = "/QIBM/ProdData/WBISF51/DM";
	
	/**
	 * Express 6 and Base 6 share one install root. They are told apart only by the component file
	 * under it.
	 */
	private static String installRootExp6 = "/QIBM/ProdData/WebSphere/AppServer/V6/Base";
	private static String installRootBase6 = "/QIBM/ProdData/WebSphere/AppServer/V6/Base";
	private static String installRootND6 = "/QIBM/ProdData/WebSphere/AppServer/V6/ND";
	
	// -------------------------------------------------------
	// ------ INSTALL PRODUCT ID FILE NAME LOCATION CONSTANTS 
	// -------------------------------------------------------
	
	// These are the xml files in the profiles to get the 4.0 version IDs.
	// These are only appended to the install root, not to the product profile location.
	private static String productIDFile40 = "/properties/com/ibm/websphere/product.xml"; // for version 4
	
	private static String productIDFileExp5x = "/properties/version/Express.product"; // for Express version 5 and 5.1
	private static String productIDFileBase5x = "/properties/version/BASE.product"; // for Base version 5 and 5.1
	private static String productIDFileND5x = "/properties/version/ND.product";  // for ND version 5 and 5.1
	private static String productIDFilePME5x = "/properties/version/PME.product";  // for PME version 5 and 5.1
	
	// not needed for v6.1.  Only installed edition.
	private static String productIDFileExp6 = "/properties/version/install.productSpecificFiles.express.component";
	private static String productIDFileBase6 = "/properties/version/install.productSpecificFiles.base.component";
	private static String productIDFileND6 = "/properties/version/install.productSpecificFiles.nd.component";
	
	public static final String S_NON = "_NON"; // suffix removed from product ids read from the .nifregistry
	
	/** 
	* used to determine if any version of WebSphere was installed 
	*/
	public static boolean isWASInstalled() {
		return (isWASV4Installed() || isWASV5Installed() || isWASV51Installed() || isWASV6Installed() || isWASV61Installed() || isWASV7Installed() || isWASV8Installed() || isWASV85Installed());
}
	
	// ---------------------------------------
	// ------ VERSION 4 CHECKING METHODS -----
	// ---------------------------------------
	
	/** 
	 * used to determine if version 4 of WebSphere was installed 
	 */
	public static boolean isWASV4Installed() {
		return (isWASV4AEInstalled() || isWASV4AESInstalled());
	}
	
	public static boolean isWASV4AEInstalled() {
		File f = new File(installRootAE4 + productIDFile40);
	 	 return f.exists();
	}
	
	public static boolean isWASV4AESInstalled() {
		File f = new File(installRootAES4 + productIDFile40);
	 	 return f.exists();
	}
	
	// -----------------------------------------
	// ------ VERSION 5 AND 5.1 CHECKING METHODS
	// -----------------------------------------
	
	/** 
	 * used to determine if version 5 (but not 5.1) of WebSphere was installed 
	 */
	public static boolean isWASV5Installed() {
		return (isWASV5ExpInstalled() || isWASV5BaseInstalled() || isWASV5NDInstalled() || isWASV5PMEInstalled() || isWASV5PMENDInstalled());
	}
	
	public static boolean isWASV5ExpInstalled() {
		File f = new File(installRootExp5 + productIDFileExp5x);
		return f.exists();
	}	
	
	public static boolean isWASV5BaseInstalled() {
		File f = new File(installRootBase5 + productIDFileBase5x);
	 	 return f.exists();
	}
	
	public static boolean isWASV5NDInstalled() {
		File f = new File(installRootND5 + productIDFileND5x);
	 	 return f.exists();
	}
	
	public static boolean isWASV5PMEInstalled() {
		File f = new File(installRootPME5 + productIDFilePME5x);
	 	 return f.exists();
	}
	
	public static boolean isWASV5PMENDInstalled() {
		// PMEND uses the same PME.product file name as PME, under its own root.
		File f = new File(installRootPMEND5 + productIDFilePME5x);
	 	 return f.exists();
	}
	
	/** 
	 * used to determine if version 5.1 of WebSphere was installed 
	 */
	public static boolean isWASV51Installed() {
		return (isWASV51ExpInstalled() || isWASV51BaseInstalled() || isWASV51NDInstalled() || isWASV51PMEInstalled() || isWASV51PMENDInstalled());
	}
	
	public static boolean isWASV51ExpInstalled() {
		File f = new File(installRootExp51 + productIDFileExp5x);
		return f.exists();
	}	
	
	public static boolean isWASV51BaseInstalled() {
		File f = new File(installRootBase51 + productIDFileBase5x);
	 	 return f.exists();
	}
	
	public static boolean isWASV51NDInstalled() {
		File f = new File(installRootND51 + productIDFileND5x);
	 	 return f.exists();
	}
	
	public static boolean isWASV51PMEInstalled() {
		File f = new File(installRootPME51 + productIDFilePME5x);
	 	 return f.exists();
	}
	
	public static boolean isWASV51PMENDInstalled() {
		File f = new File(installRootPMEND51 + productIDFilePME5x);
	 	 return f.exists();
	}
	
	
	// ------------------------------------
	// ------ VERSION 6 CHECKING METHODS ---
	// ------------------------------------
	
	/** 
	 * used to determine if version 6 of WebSphere was installed 
	 */
	public static boolean isWASV6Installed() {
		return (isWASV6ExpInstalled() || isWASV6BaseInstalled() || isWASV6NDInstalled());
	}
	
	public static boolean isWASV6ExpInstalled() {
		File f = new File(installRootExp6 + productIDFileExp6);
		return f.exists();
	}	
	
	public static boolean isWASV6BaseInstalled() {
		File f = new File(installRootBase6 + productIDFileBase6);
	 	 return f.exists();
	}
	
	public static boolean isWASV6NDInstalled() {
		File f = new File(installRootND6 + productIDFileND6);
	 	 return f.exists();
	}
	
	// ------------------------------------
	// ------ VERSION 6.1 CHECKING METHODS ---
	// ------------------------------------
	
	/** 
	 * used to determine if version 61 of WebSphere was installed 
	 */
	public static boolean isWASV61Installed() {
		// A null edition matches any product line of the version.
		return (doesInstallExist(null, "6.1"));
	}
	
	// ------------------------------------
		// ------ VERSION 7 CHECKING METHODS ---
		// ------------------------------------
	
	/** 
	 * used to determine if version 7 of WebSphere was installed 
	 */
	public static boolean isWASV7Installed() {
	
		return (doesInstallExist(null, "7.0"));
	}

	// ------------------------------------
	// ------ VERSION 8 CHECKING METHODS ---
	// ------------------------------------

	/** 
	 * used to determine if version 8 of WebSphere was installed 
	 */
	public static boolean isWASV8Installed() {

		return (doesInstallExist(null, "8.0"));
	}

	/** 
	 * used to determine if version 85 of WebSphere was installed 
	 */
	public static boolean isWASV85Installed() {

		return (doesInstallExist(null, "8.5"));
	}

	
	/** 
	 * used to determine if version 61 express WebSphere was installed 
	 */
	public static boolean isWASV61ExpInstalled() {
		return (doesInstallExist("Express", "6.1"));
	}
	
		/** 
		 * used to determine if version 61 base WebSphere was installed 
		 */
		public static boolean isWASV61BaseInstalled() {
			return (doesInstallExist("Base", "6.1"));
		}
		
		/** 
		 * used to determine if version 61 network deployment WebSphere was installed 
		 */
		public static boolean isWASV61NDInstalled() {
			return (doesInstallExist("ND", "6.1"));
		}
		
		/** 
		 * used to determine if stand alone client WebSphere was installed 
		 */
		public static boolean isWASV61ClientInstalled() {
			return (doesInstallExist("Client", "6.1"));
		}
		
		/** 
		 * used to determine if plug-in WebSphere was installed 
		 */
		public static boolean isWASV61PluginsInstalled() {
			return (doesInstallExist("PLG", "6.1"));
		}
		
		/** 
		 * used to determine if update installer WebSphere was installed 
		 */
		public static boolean isWASV61UpdateInstallerInstalled() {
			return (doesInstallExist("UpdateInstaller", "6.1"));
		}

	
	/** 
	 * used to determine if specified edition and version of WebSphere is installed. 
	 * This method is used when the calling program passes in an edition and a version
	 */
	public static boolean is61EditionInstalled(String edition, String version) {
		// The version argument, not the method name, decides which registry is read. Passing "8.5"
		// here searches installed.xml.
		return (doesInstallExist(edition, version));
	}
	
	
	/** 
	 * used to determine if express V7 WebSphere was installed 
	 */
	public static boolean isWASV7ExpInstalled() {
		return (doesInstallExist("Express", "7.0"));
	}
	
	/** 
	 * used to determine if base V7 WebSphere was installed 
	 */
	public static boolean isWASV7BaseInstalled() {
		return (doesInstallExist("Base", "7.0"));
	}
		
	/** 
	 * used to determine if network deployment V7 WebSphere was installed 
	 */
	public static boolean isWASV7NDInstalled() {
		return (doesInstallExist("ND", "7.0"));
	}
		
	
	/** 
	 * used to determine if network deployment DMZ V7 WebSphere was installed 
	 */
	public static boolean isWASV7NDDMZInstalled() {
	    return (doesInstallExist("NDDMZ", "7.0"));
	}

	/** 
	 * used to determine if stand alone client V7 WebSphere was installed 
	 */
	public static boolean isWASV7ClientInstalled() {
		return (doesInstallExist("AppClient", "7.0"));
		
	}
	
	/** 
	 * used to determine if stand alone plug-in V7 WebSphere was installed 
	 */
	public static boolean isWASV7PluginsInstalled() {
		return (doesInstallExist("PLG", "7.0"));
	}
	

	
	
	/** 
	 * used to determine if specified edition and version of V7 WebSphere is installed. 
	 */
	public static boolean is7EditionInstalled(String edition, String version) {
		return (doesInstallExist(edition, version));
	}

	
			/** 
			 * used to determine if express V8 WebSphere was installed 
			 */
			public static boolean isWASV8ExpInstalled() {
				return (doesInstallExist("Express", "8.0"));
			}
			
			/** 
			 * used to determine if base V8 WebSphere was installed 
			 */
			public static boolean isWASV8BaseInstalled() {
				return (doesInstallExist("Base", "8.0"));
			}
				
			/** 
			 * used to determine if network deployment V8 WebSphere was installed 
			 */
			public static boolean isWASV8NDInstalled() {
				return (doesInstallExist("ND", "8.0"));
			}
				
			
			/** 
			 * used to determine if network deployment DMZ V8 WebSphere was installed 
			 */
			public static boolean isWASV8NDDMZInstalled() {
			    return (doesInstallExist("NDDMZ", "8.0"));
			}

			/** 
			 * used to determine if stand alone client V8 WebSphere was installed 
			 */
			public static boolean isWASV8ClientInstalled() {
				return (doesInstallExist("AppClient", "8.0"));
				
			}
			
			/** 
			 * used to determine if stand alone plug-in V8 WebSphere was installed 
			 */
			public static boolean isWASV8PluginsInstalled() {
				return (doesInstallExist("PLG", "8.0"));
			}
			

			
			
			/** 
			 * used to determine if specified edition and version of V8 WebSphere is installed. 
			 */
			public static boolean is8EditionInstalled(String edition, String version) {
				return (doesInstallExist(edition, version));
			}
			
	
			/** 
			 * used to determine if express V85 WebSphere was installed 
			 */
			public static boolean  isWASV85ExpInstalled() {
				return (doesInstallExist("Express", "8.5"));
			}
			
			/** 
			 * used to determine if base V85 WebSphere was installed 
			 */
			public static boolean isWASV85BaseInstalled() {
				return (doesInstallExist("Base", "8.5"));
			}
			/** 
			 * used to determine if network deployment V85 WebSphere was installed 
			 */
			public static boolean isWASV85NDInstalled() {
				return (doesInstallExist("ND", "8.5"));
			}
				
			
			/** 
			 * used to determine if network deployment DMZ V85 WebSphere was installed 
			 */
			public static boolean isWASV85NDDMZInstalled() {
			    return (doesInstallExist("NDDMZ", "8.5"));
			}
			
			/** 
			 * used to determine if express V85 Liberty WebSphere was installed 
			 */
			public static boolean isWASV85LIBExpInstalled() {
				return (doesInstallExist("Liberty_Express", "8.5"));
			}
			
			/** 
			 * used to determine if base V85 Liberty WebSphere was installed 
			 */
			public static boolean isWASV85LIBBaseInstalled() {
				return (doesInstallExist("Liberty_Base", "8.5"));
			}
			/** 
			 * used to determine if network deployment V85 Liberty WebSphere was installed 
			 */
			public static boolean isWASV85LIBNDInstalled() {
				return (doesInstallExist("Liberty_ND", "8.5"));
			}

                        /**
                         * used to determine if core V85 Liberty WebSphere was installed
                         */
                        public static boolean isWASV85LIBCOREInstalled() {
                                return (doesInstallExist("Liberty_Core", "8.5"));
                        }
			
			/** 
			 * used to determine if stand alone client V85 WebSphere was installed 
			 */
			public static boolean isWASV85ClientInstalled() {
				return (doesInstallExist("AppClient", "8.5"));
				
			}
			
			/** 
			 * used to determine if stand alone plug-in V85 WebSphere was installed 
			 */
			public static boolean isWASV85PluginsInstalled() {
				return (doesInstallExist("PLG", "8.5"));
			}
			

			
				
			/** 
			 * used to determine if specified edition and version of V85 WebSphere is installed. 
			 */
			public static boolean is85EditionInstalled(String edition, String version) {
				return (doesInstallExist(edition, version));
			}
			
	/** 
	* Adds the appropriate entry to the .nifregistry
	* @param home The install location for the product
	* @param product The product id written to the registry
	* @param version E.g. for version 61, pass in 6.1.
	* @return false if the registry could not be read or rewritten; it is then left as it was
	*/
	public static boolean addProductToRegistry(String home, String product, String version)
	{
		// Make sure the root ends with a /
		if (!home.endsWith("/")) {
			home += "/";
    	}
		
		// Prepare the strings for output
    	Format formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
        String date = formatter.format(new Date());
        String addString = "    <product installrooturi=\"file://" + home + "\" lastvisited=\"" + date + "\" productid=\"" + product + "\" version=\"" + version + "\"/>";
        String beforeString = "</nifregistry>";
	    String registryFileTemp = registryFile + ".tmp";
    	
    	BufferedReader br = null;
		BufferedWriter bw = null;
        String line = null;
        boolean added = false;
	
		try 	
		{
			// If the registry file doesn't exist, initialize it
			File nifreg = new File(registryFile);
			if (!nifreg.exists()) 
			{
				AS400 system = new AS400();
	        	// 819 is the CCSID the new file is created with. The header is written through
	        	// this stream only when the file is missing; later writes go through FileWriter.
	        	BufferedWriter r = new BufferedWriter(new OutputStreamWriter(new IFSFileOutputStream(system, registryFile, 819)));
	        	// The closing tag goes on its own line because addProductToRegistry inserts a new
	        	// entry directly above the line holding "</nifregistry>". If the tag shared the
	        	// line with the XML declaration, the entry would be written in front of the
	        	// declaration.
	        	String s = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!--Do not delete this file.  It is for IBM WebSphere Application Server internal use.--><nifregistry>\n</nifregistry>";
	        	r.write(s);
	    		r.newLine();
	    		r.flush();
	    		r.close();
			}

			// Make a copy of the registry
	    	fileCopy(registryFile, registryFileTemp);

        	// Open up the copy for reading
        	br = new BufferedReader(new FileReader(registryFileTemp));
        	// open up the registry for writing.  This will erase any existing content
        	bw = new BufferedWriter(new FileWriter(registryFile));
        	
        	// variables to hold the results of looking for an existing entry to replace
        	boolean found = false;
        	String prodMatch = ".*<product installrooturi=\"file://(\\S*)\".*";
        	
        	Pattern prodPattern = Pattern.compile(prodMatch);
        	Matcher prodMatcher = null;
        	
        	// read a line at a time from the old registry
        	while ((line = br.readLine()) != null)
       	    {
        		// If the install location was found, replace the line
        		prodMatcher = prodPattern.matcher(line);
        		// The registry keeps one entry per install root. A line with the same root,
        		// compared ignoring case with both sides ending in "/", is replaced whatever
        		// product id it had. Only lines where installrooturi is the first attribute after
        		// "<product", as addString writes it, can match.
        		if (prodMatcher.matches() && prodMatcher.group(1).equalsIgnoreCase(home)) {
        			line = addString;
        			found = true;
        		}
        		
        		// If we are at the end of the file and the entry was not found, insert the new line
        		if (-1 != line.indexOf(beforeString) && !found) {
        			line = addString + "\n" + line;
        		}
        		
        		// write out the appropriate line (unchanged or new content)
        		bw.write(line);
        		bw.newLine();
        		bw.flush();
			}
			added = true;
		} catch (Exception e) {
			System.out.println("Unexpected exception");
			e.printStackTrace(System.out);
		} finally {
			// clean up the readers and temp file
			if (br != null) {
				try {
					br.close();
				} catch (Throwable t) {
				}
			}
			// bw is still null if the copy or the reader failed. The Throwable catch absorbs the
			// resulting exception from close.
			try {
				bw.close();
			} catch (Throwable t) {
			}
			// A failure after the registry was truncated puts the copy back in its place
			if (!added && bw != null) {
				new File(registryFileTemp).renameTo(new File(registryFile));
			}
			new File(registryFileTemp).delete();
		}
		return added;
	}
	
	/** 
	* Removes the appropriate entry to the .nifregistry
	* @param home The install location for the product
	* @param product The product id in the registry
	*
	*/
	public static void removeProductFromRegistry(String home, String product)
	{
		// Make sure the root ends with a /
		if (!home.endsWith("/")) {
			home += "/";
    	}
		
	    String registryFileTemp = registryFile + ".tmp";
    	
    	BufferedReader br = null;
		BufferedWriter bw = null;
        String line = null;
        boolean removed = false;
	
		try 	
		{
			// Make a copy of the registry
	    	fileCopy(registryFile, registryFileTemp);

        	// Open up the copy for reading
        	br = new BufferedReader(new FileReader(registryFileTemp));
        	// open up the registry for writing.  This will erase any existing content
        	bw = new BufferedWriter(new FileWriter(registryFile));
        	
        	// pattern used to find the entry to remove
        	String prodMatch = ".*installrooturi=\"file://(\\S*)\".* productid=\"(\\S*)\".*"; 
        	
        	Pattern prodPattern = Pattern.compile(prodMatch);
        	Matcher prodMatcher = null;
        	
        	// read a line at a time from the old registry
        	while ((line = br.readLine()) != null)
       	    {
        		// If the install location was found, delete the line if it's the right product
        		boolean skip = false;
        		prodMatcher = prodPattern.matcher(line);
        		// Root and product id must both match in full, ignoring case; a prefix is not
        		// enough. Every matching line is dropped, so duplicates all go. The pattern also
        		// needs installrooturi earlier on the line and a space before productid=.
        		if (prodMatcher.matches() && prodMatcher.group(1).equalsIgnoreCase(home) && prodMatcher.group(2).equalsIgnoreCase(product)) {
        			skip = true;
        		}
        		
        		// If not skipping, write out the line
        		if (!skip) {
            		bw.write(line);
            		bw.newLine();
            		bw.flush();
        		}
			}
			removed = true;
		} catch (Exception e) {
			System.out.println("Unexpected exception");
			e.printStackTrace(System.out);
		} finally {
			// clean up the readers and temp file
			if (br != null) {
				try {
					br.close();
				} catch (Throwable t) {
				}
			}
			try {
				bw.close();
			} catch (Throwable t) {
			}
			// A failure after the registry was truncated puts the copy back in its place
			if (!removed && bw != null) {
				new File(registryFileTemp).renameTo(new File(registryFile));
			}
			new File(registryFileTemp).delete();
		}
		
	}
	
	private static boolean doesInstallExist(String edition, String version) {
		boolean result;
		
		// The version string picks the registry. "6.1" (6.1) and "7.0" (7.0) read the
		// .nifregistry, while "8.0" and "8.5" read installed.xml. A string that is not a number
		// makes Float.valueOf throw.
		float wasRelease = Float.valueOf(version).floatValue();		
		if (wasRelease >= 8.0) {
			result =  doesPostV8InstallExist(edition, version);
		} else {
			result =  doesPreV8InstallExist(edition, version);
		}
		
		
		return result;
	}
	
	private static boolean doesPostV8InstallExist(String edition, String version) {
		String im_registry = "/QIBM/UserData/InstallationManager/installed.xml";
		String websphereVersion = "cic.info.version";
		String wasProviderValue = "IBM WebSphere";
		String websphereProvider = "cic.info.provider";
		String websphereProductID = "was.install.productid";
		
		NodeList nodeLst = null;
		boolean found = false;

		try {
			File registry = new File(im_registry);
			// Without installed.xml there is nothing to parse, and the result is false.
			if (!registry.exists()) return found;
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// External general and parameter entities and the external DTD are not loaded, so
			// parsing reads only installed.xml itself.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(registry);
			doc.getDocumentElement().normalize();
			nodeLst = doc.getElementsByTagName("location");
		} catch(Exception e) {
			e.printStackTrace();
		} 

		try {
			// A null edition accepts any WebSphere location of the version.
			boolean checkEdition = (edition != null);
			boolean versionMatches = false;
			boolean isWASInstall = false;
			boolean productNameFound = false;
			String provider = null;
			String productName = null;
			String editionUpperCase = null;
			String actualVersion = null;
			String propertyName = null;

			if (checkEdition) {
				editionUpperCase = edition.toUpperCase();
			}
			XMLElementList nodes = new XMLElementList(nodeLst);
			for(int s=0; s<nodes.length(); s++) {

				XMLElement location = nodes.item(s);

				XMLElementList packageProperties = location.getElements("property");
				for (int c=0; c<packageProperties.length(); c++) {
					XMLElement packageProperty = packageProperties.item(c);
					propertyName = packageProperty.getAttribute("name").toString();
					if (propertyName != null && propertyName.contains(websphereVersion) ) {
						actualVersion = packageProperty.getAttribute("value").toString();
						if (actualVersion.startsWith(version)) {
							versionMatches = true;
						}
					}
					else if (propertyName != null && propertyName.contains(websphereProvider) ) {
						provider = packageProperty.getAttribute("value").toString();
						if (provider.contains(wasProviderValue)) {
							isWASInstall = true;
						}
					}
					else if (propertyName != null && propertyName.contains(websphereProductID) ) {
						productName = packageProperty.getAttribute("value").toString();
						productNameFound = true;
					}						

					// The decision is re-tested after every property, so a location matches as
					// soon as the provider and the version have been seen, plus the product id
					// when an edition is asked for. Here the edition must equal the whole product
					// id ignoring case, unlike the prefix test used for versions before 8.
					if (isWASInstall && versionMatches) {
						if (!checkEdition) {
							found = true;
							break;
						} else {
							if (productNameFound) {
								String productNameUpper = productName.toUpperCase();
								if (productNameUpper.equals(editionUpperCase)) {
									found = true;
									break;
								}
							}
						}
					}
				}

				if (found) {
					 break;
				}
				// The flags are reset for each location so that properties of one location cannot
				// combine with those of the next.
				versionMatches = false;
				isWASInstall = false;
				productNameFound = false;
				provider = null;
				productName = null;
				actualVersion = null;
				propertyName = null;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return found;
	}
	
	private static boolean doesPreV8InstallExist(String edition, String version) {
		File f = new File(registryFile);
		if (!f.exists()) return false;
		
		boolean found = false;
		
		try {
			BufferedReader r = new BufferedReader(new FileReader(f));
			String line = null;
			boolean done = false;
		
			// The scan stops at the first matching product line. With a null version nothing is
			// tested and the result is false.
			while (!done && !((line = r.readLine()) == null)) {
				
				if (edition != null && version != null) {
					found = checkForEditionAndVersion(line, edition, version);
				} else if (version != null) {
					found = checkForVersion(line, version);
				}
				if (found) {
					done = true;
				}
			}
			r.close();
		} catch (Exception e)
		{
			// Assumes that if an error occurred, the product is not installed
			System.out.println("Unexpected exception");
			e.printStackTrace(System.out);
		}
		return found;

	}
	
	private static boolean checkForVersion(String line, String version) {
		line = line.trim();
		String actualVersion = null;
		
		if (line.startsWith(productStart))
		{
			StringTokenizer st = new StringTokenizer(line, " \"");
			boolean versionIsNext = false;
			boolean done = false;
			
			while (st.hasMoreTokens() && !done)
			{
				String token = st.nextToken();
								
				if (token.equals("version="))
				{
					versionIsNext = true;
				} else if (versionIsNext)
				{
					actualVersion = token;
					versionIsNext = false;
					done = true;
				}
			}
			// Only the first version= value on the line is used, since done stops the scan; the
			// match is a prefix test.
			if (actualVersion.startsWith(version)) {
				return true;
			}
			return false;
		}
		
		return false;
	}
	
	private static boolean checkForEditionAndVersion(String line, String edition, String version) {
		line = line.trim();
		String actualEdition = null;
		String actualVersion = null;
		
		if (line.startsWith(productStart))
		{
			StringTokenizer st = new StringTokenizer(line, " \"");
			boolean versionIsNext = false;
			boolean idIsNext = false;
			
			while (st.hasMoreTokens())
			{
				String token = st.nextToken();
				
				// The loop runs to the end of the line, so the last productid= and version= values
				// on it are the ones compared.
				if (token.equals("productid="))
				{
					idIsNext = true;
				} else if (token.equals("version="))
				{
					versionIsNext = true;
				} else if (idIsNext)
				{
					actualEdition = token;
					idIsNext = false;
				} else if (versionIsNext)
				{
					actualVersion = token;
					versionIsNext = false;
				}
			}
			String actualEditionUpperCase = actualEdition.toUpperCase();
			String editionUpperCase = edition.toUpperCase();
			// Both tests are case-insensitive prefixes. Edition "ND" also accepts an id starting
			// with "NDDMZ", and version "7.0" accepts "7.0.0.x".
			if (actualEditionUpperCase.startsWith(editionUpperCase) && actualVersion.startsWith(version)) {
				return true;
			}
			return false;
		}
		
		return false;
	}
	
	/** 
	* returns all installed products of all versions 
	*
	*/
	public static WASInstalledProduct[] getInstalledProducts() {
		Vector v = new Vector();
		
		// The array keeps this order, oldest version first. Embedded entries are excluded and
		// update installers included.
		retrieveV4Installs(v);
		retrieveV5Installs(v);
		retrieveV51Installs(v);
		retrieveV6Installs(v);
		retrieveV61Installs(v);
		retrieveV7Installs(v);
		retrieveV8Installs(v);
		retrieveV85Installs(v);

		
		WASInstalledProduct[] products = new WASInstalledProduct[v.size()];
		
		v.copyInto(products);
		
		return products;
	}
	/** 
	* returns all installed products of all versions that have Embeddable Version 
	*/
	public static WASInstalledProduct[] getInstalledEWASProducts() {
		Vector v = new Vector();
		
		// Embedded editions are looked up only for 6.1 and later.
		retrieveV61EWASInstalls(v);
		retrieveV7EWASInstalls(v);
		retrieveV8EWASInstalls(v);
		retrieveV85EWASInstalls(v);

		WASInstalledProduct[] products = new WASInstalledProduct[v.size()];
		
		v.copyInto(products);
		
		return products;
	}
	
	/** 
	* returns all installed version 4 products 
	*/
	public static WASInstalledProduct[] getV4InstalledProducts() {
		Vector v = new Vector();
		
		retrieveV4Installs(v);
		
		WASInstalledProduct[] products = new WASInstalledProduct[v.size()];
		
		v.copyInto(products);
		
		return products;
	}
	
	/** 
	* returns all installed version 5 products 
	*/
	public static WASInstalledProduct[] getV5InstalledProducts() {
		Vector v = new Vector();
		
		retrieveV5Installs(v);
		
		WASInstalledProduct[] products = new WASInstalledProduct[v.size()];
		
		v.copyInto(products);
		
		return products;
	}
	
	/** 
	* returns all installed version 5.1 products 
	*/
	public static WASInstalledProduct[] getV51InstalledProducts() {
		Vector v = new Vector();
		
		retrieveV51Installs(v);
		
		WASInstalledProduct[] products = new WASInstalledProduct[v.size()];
		
		v.copyInto(products);
		
		return products;
	}
	
	/** 
	* returns all installed version 6 products 
	*/
	public static WASInstalledProduct[] getV6InstalledProducts() {
		Vector v = new Vector();
		
		retrieveV6Installs(v);
		
		WASInstalledProduct[] products = new WASInstalledProduct[v.size()];
		
		v.copyInto(products);
		
		return products;
	}
	
	/** 
	* returns all installed version 6.1 products 
	*/
	public static WASInstalledProduct[] getV61InstalledProducts() {
		Vector v = new Vector();
		
		retrieveV61Installs(v);
	
		WASInstalledProduct[] products = new WASInstalledProduct[v.size()];
		
		v.copyInto(products);
		
		return products;
	}
	
	/** 
	* returns all installed version 6.1 products that have Embedded Version 
	*/
	public static WASInstalledProduct[] getV61InstalledEWASProducts() {
		Vector v = new Vector();
		
		retrieveV61EWASInstalls(v);
		
		WASInstalledProduct[] products = new WASInstalledProduct[v.size()];
		
		v.copyInto(products);
		
		return products;
	}


	/** 
	 * returns all installed version 61 products, without update installers
	 */
	public static WASInstalledProduct[] getV61InstalledProductsWithLib() {
		Vector v = new Vector();
		
		retrieveV61InstallsWithLibs(v);
		
		WASInstalledProduct[] products = new WASInstalledProduct[v.size()];
		
		v.copyInto(products);
		
		return products;
	}
	
	/** 
	* returns all installed version 7 products 
	*/
	public static WASInstalledProduct[] getV7InstalledProducts() {
		Vector v = new Vector();
		
		retrieveV7Installs(v);
	
		WASInstalledProduct[] products = new WASInstalledProduct[v.size()];
		
		v.copyInto(products);
		
		return products;
	}
		
	/** 
	* returns all installed version 7 products that have Embedded Version 
	*/
	public static WASInstalledProduct[] getV7InstalledEWASProducts() {
		Vector v = new Vector();
		
		retrieveV7EWASInstalls(v);
		
		WASInstalledProduct[] products = new WASInstalledProduct[v.size()];
		
		v.copyInto(products);
		
		return products;
	}

	/** 
	 * returns all installed version 7 products, without update installers
	 */
	public static WASInstalledProduct[] getV7InstalledProductsWithLib() {
		Vector v = new Vector();
		
		retrieveV7InstallsWithLibs(v);
		
		WASInstalledProduct[] products = new WASInstalledProduct[v.size()];
		
		v.copyInto(products);
		
		return products;
	}

	/** 
	* returns all installed version 8 products 
	*/
	public static WASInstalledProduct[] getV8InstalledProducts() {
		Vector v = new Vector();
		
		retrieveV8Installs(v);
	
		WASInstalledProduct[] products = new WASInstalledProduct[v.size()];
		
		v.copyInto(products);
		
		return products;
	}
		
	/** 
	* returns all installed version 8 products that have Embedded Version 
	*/
	public static WASInstalledProduct[] getV8InstalledEWASProducts() {
		Vector v = new Vector();
		
		retrieveV8EWASInstalls(v);
		
		WASInstalledProduct[] products = new WASInstalledProduct[v.size()];
		
		v.copyInto(products);
		
		return products;
	}

	/** 
	 * returns all installed version 8 products
	 */
	public static WASInstalledProduct[] getV8InstalledProductsWithLib() {
		Vector v = new Vector();
		
		retrieveV8InstallsWithLibs(v);
		
		WASInstalledProduct[] products = new WASInstalledProduct[v.size()];
		
		v.copyInto(products);
		
		return products;
	}

	/** 
	* returns all installed version 85 products 
	*/
	public static WASInstalledProduct[] getV85InstalledProducts() {
		Vector v = new Vector();
		
		retrieveV85Installs(v);
	
		WASInstalledProduct[] products = new WASInstalledProduct[v.size()];
		
		v.copyInto(products);
		
		return products;
	}
		
	/** 
	* returns all installed version 85 products that have Embedded Version 
	*/
	public static WASInstalledProduct[] getV85InstalledEWASProducts() {
		Vector v = new Vector();
		
		retrieveV85EWASInstalls(v);
		
		WASInstalledProduct[] products = new WASInstalledProduct[v.size()];
		
		v.copyInto(products);
		
		return products;
	}

	/** 
	 * returns all installed version 85 products
	 */
	public static WASInstalledProduct[] getV85InstalledProductsWithLib() {
		Vector v = new Vector();
		
		retrieveV85InstallsWithLibs(v);
		
		WASInstalledProduct[] products = new WASInstalledProduct[v.size()];
		
		v.copyInto(products);
		
		return products;
	}
	
	/**
	 * Determines if this is the last install of the product
	 * @param product The product constant
	 * @return true If this is the last instance of this product on the system
	 */
	public static boolean isLastInstall(int product) {
		int numInstalls = 0;
		WASInstalledProduct[] wip = null;
			// Versions 4 to 6 each have one fixed install root, so at most one install can exist.
			// Being installed therefore means this is the last one.
			switch (product) {
				case AE40 :
					return isWASV4AEInstalled();
				case AES40 :
					return isWASV4AESInstalled();
				case WASEXP5 :
					return isWASV5ExpInstalled();
				case WASBASE5 :
					return isWASV5BaseInstalled();
				case WASND5 :
					return isWASV5NDInstalled();
				case WASPME5 :
					return isWASV5PMEInstalled();
				case WASPMEND5 :
					return isWASV5PMENDInstalled();
				case WASEXP51 :
					return isWASV51ExpInstalled();
				case WASBASE51 :
					return isWASV51BaseInstalled();
				case WASND51 :
					return isWASV51NDInstalled();
				case WASPME51 :
					return isWASV51PMEInstalled();
				case WASPMEND51 :
					return isWASV51PMENDInstalled();
				case WASEXP6 :
					return isWASV6ExpInstalled();
				case WASBASE6 :
					return isWASV6BaseInstalled();
				case WASND6 :
					return isWASV6NDInstalled();
				
				// v61
				case WASEXP61:
					// From 6.1 onwards installs are counted in the registry, and only a count of
					// exactly 1 is the last install. Zero installs also return false.
					wip = getV61InstalledProducts();
					numInstalls = getNumberOfInstalls(wip, "EXPRESS");
					if (numInstalls == 1) {
						return true;
					}
					return false;
				case WASBASE61:
					wip = getV61InstalledProducts();
					numInstalls = getNumberOfInstalls(wip, "BASE");
					if (numInstalls == 1) {
						return true;
					}
					return false;
				case WASND61:
					wip = getV61InstalledProducts();
					numInstalls = getNumberOfInstalls(wip, "ND");
					if (numInstalls == 1) {
						return true;
					}
					return false;
				case WAS61CLIENT:
					wip = getV61InstalledProducts();
					numInstalls = getNumberOfInstalls(wip, "CLIENT");
					if (numInstalls == 1) {
						return true;
					}
					return false;
				case WAS61PLUGN:
					wip = getV61InstalledProducts();
					numInstalls = getNumberOfInstalls(wip, "PLG");
					if (numInstalls == 1) {
						return true;
					}
					return false;
				// v7
				case WASEXP7:
					wip = getV7InstalledProducts();
					numInstalls = getNumberOfInstalls(wip, "EXPRESS");
					if (numInstalls == 1) {
						return true;
					}
					return false;
				case WASBASE7:
					wip = getV7InstalledProducts();
					numInstalls = getNumberOfInstalls(wip, "BASE");
					if (numInstalls == 1) {
						return true;
					}
					return false;
				case WASND7:
					wip = getV7InstalledProducts();
					numInstalls = getNumberOfInstalls(wip, "ND") - getNumberOfInstalls(wip, "NDDMZ");
					if (numInstalls == 1) {
						return true;
					}
					return false;
				// From version 7 the client edition is counted as "APPCLIENT"; 6.1 uses "CLIENT".
				case WAS7CLIENT:
					wip = getV7InstalledProducts();
					numInstalls = getNumberOfInstalls(wip, "APPCLIENT");
					if (numInstalls == 1) {
						return true;
					}
					return false;
				case WAS7PLUGN:
					wip = getV7InstalledProducts();
					numInstalls = getNumberOfInstalls(wip, "PLG");
					if (numInstalls == 1) {
						return true;
					}
					return false;
					
                    // v7 DMZ
                case WASNDDMZ7:
                        wip = getV7InstalledProducts();
                    numInstalls = getNumberOfInstalls(wip, "NDDMZ");
                    if (numInstalls == 1) {
                            return true;
                    }
                    return false;

                // v8
				case WASEXP8:  					
					wip = getV8InstalledProducts();
					numInstalls = getNumberOfInstalls(wip, "EXPRESS");
					if (numInstalls == 1) {
						return true;
					}
					return false;
				case WASBASE8: 
					wip = getV8InstalledProducts();
					numInstalls = getNumberOfInstalls(wip, "BASE");
					if (numInstalls == 1) {
						return true;
					}
					return false;
				case WASND8: 
					wip = getV8InstalledProducts();
					numInstalls = getNumberOfInstalls(wip, "ND") - getNumberOfInstalls(wip, "NDDMZ");
					if (numInstalls == 1) {
						return true;
					}
					return false;
				case WASNDDMZ8: 
					wip = getV8InstalledProducts();
					numInstalls = getNumberOfInstalls(wip, "NDDMZ");
					if (numInstalls == 1) {
						return true;
					}
					return false;
				case WAS8CLIENT: 
					wip = getV8InstalledProducts();
					numInstalls = getNumberOfInstalls(wip, "APPCLIENT");
					if (numInstalls == 1) {
						return true;
					}
					return false;
				case WAS8PLUGN: 
					wip = getV8InstalledProducts();
					numInstalls = getNumberOfInstalls(wip, "PLG");
					if (numInstalls == 1) {
						return true;
					}
					return false;

                    // v85
				case WASEXP85:  					
					wip = getV85InstalledProducts();
					numInstalls = getNumberOfInstalls(wip, "EXPRESS");
					if (numInstalls == 1) {
						return true;
					}
					return false;
				case WASBASE85: 
					wip = getV85InstalledProducts();
					numInstalls = getNumberOfInstalls(wip, "BASE");
					if (numInstalls == 1) {
						return true;
					}
					return false;
				case WASND85: 
					wip = getV85InstalledProducts();
					numInstalls = getNumberOfInstalls(wip, "ND") - getNumberOfInstalls(wip, "NDDMZ");
					if (numInstalls == 1) {
						return true;
					}
					return false;
				case WASNDDMZ85: 
					wip = getV85InstalledProducts();
					numInstalls = getNumberOfInstalls(wip, "NDDMZ");
					if (numInstalls == 1) {
						return true;
					}
					return false;
				case WAS85CLIENT: 
					wip = getV85InstalledProducts();
					numInstalls = getNumberOfInstalls(wip, "APPCLIENT");
					if (numInstalls == 1) {
						return true;
					}
					return false;
				case WAS85PLUGN: 
					wip = getV85InstalledProducts();
					numInstalls = getNumberOfInstalls(wip, "PLG");
					if (numInstalls == 1) {
						return true;
					}
					return false;
                                case WASLIBEXP85:
                                        wip = getV85InstalledProducts();
                                        numInstalls = getNumberOfInstalls(wip, "LIBERTY_EXPRESS");
                                        if (numInstalls == 1) {
                                                return true;
                                        }
                                        return false;
                                case WASLIBBASE85:
                                        wip = getV85InstalledProducts();
                                        numInstalls = getNumberOfInstalls(wip, "LIBERTY_BASE");
                                        if (numInstalls == 1) {
                                                return true;
                                        }
                                        return false;
                                case WASLIBND85:
                                        wip = getV85InstalledProducts();
                                        numInstalls = getNumberOfInstalls(wip, "LIBERTY_ND");
                                        if (numInstalls == 1) {
                                                return true;
                                        }
                                        return false; 
                                case WASLIBCORE85:
                                        wip = getV85InstalledProducts();
                                        numInstalls = getNumberOfInstalls(wip, "LIBERTY_CORE");
                                        if (numInstalls == 1) {
                                                return true;
                                        }
                                        return false;													
				// Update installers, embedded editions and the ALL* values return false here.
				default : 
					return false;
			}
	}
	
	/**
	 * Returns the number of installs of the specified edition
	 * @param wip The installed products
	 * @param edition The edition prefix to count
	 */
	public static int getNumberOfInstalls(WASInstalledProduct[] wip, String edition) {
		int num = 0;
		// The edition is a case-insensitive prefix, so "ND" also counts editions starting with
		// "NDDMZ". An empty array gives 0.
		for (int i=0; i < wip.length; i++) {
			String wipEditionUpperCase = wip[i].getEdition().toUpperCase();
			String editionUpperCase = edition.toUpperCase();
			if (wipEditionUpperCase.startsWith(editionUpperCase)) {
				num++;
			}
		}
		
		return num;
	}
	
	/**
	* retrieves all of the version 4 WebSphere installs
	*
	*/
	private static void retrieveV4Installs(Vector v) {
		if (isWASV4AEInstalled())
		{
			v.addElement(new WASInstalledProduct(installRootAE4, AE40, AE, "4.0"));
		}
		if (isWASV4AESInstalled())
		{
			v.addElement(new WASInstalledProduct(installRootAES4, AES40, AES, "4.0"));
		}
		
	}
	
	/**
	* retrieves all of the version 5 WebSphere installs
	*
	*/
	private static void retrieveV5Installs(Vector v) {
		if (isWASV5ExpInstalled())
		{
			v.addElement(new WASInstalledProduct(installRootExp5, WASEXP5, EXPRESS, "5.0"));
		}
		if (isWASV5BaseInstalled())
		{
			v.addElement(new WASInstalledProduct(installRootBase5, WASBASE5, BASE, "5.0"));
		}
		if (isWASV5NDInstalled())
		{
			v.addElement(new WASInstalledProduct(installRootND5, WASND5, ND, "5.0"));
			// For 5.0, the PME and PMEND entries are listed only when ND 5 is present.
			if (isWASV5PMEInstalled())
			{
				v.addElement(new WASInstalledProduct(installRootPME5, WASPME5, PME, "5.0"));
			}
			if (isWASV5PMENDInstalled())
			{
				v.addElement(new WASInstalledProduct(installRootPMEND5, WASPMEND5, PMEND, "5.0"));
			}
		}
		
	}	
	
	/**
	* retrieves all of the version 5.1 WebSphere installs
	*
	*/
	private static void retrieveV51Installs(Vector v) {
		if (isWASV51ExpInstalled())
		{
			v.addElement(new WASInstalledProduct(installRootExp51, WASEXP51, EXPRESS, "5.1"));
		}
		if (isWASV51BaseInstalled())
		{
			v.addElement(new WASInstalledProduct(installRootBase51, WASBASE51, BASE, "5.1"));
		}
		if (isWASV51NDInstalled())
		{
			v.addElement(new WASInstalledProduct(installRootND51, WASND51, ND, "5.1"));
		}
		if (isWASV51PMEInstalled())
		{
			v.addElement(new WASInstalledProduct(installRootPME51, WASPME51, PME, "5.1"));
		}
		if (isWASV51PMENDInstalled())
		{
			v.addElement(new WASInstalledProduct(installRootPMEND51, WASPMEND51, PMEND, "5.1"));
		}
		
	}
	
	/**
	* retrieves all of the version 6 WebSphere installs
	*
	*/
	private static void retrieveV6Installs(Vector v) {
		if (isWASV6ExpInstalled())
		{
			v.addElement(new WASInstalledProduct(installRootExp6, WASEXP6, EXPRESS, "6.0"));
		}
		if (isWASV6BaseInstalled())
		{
			v.addElement(new WASInstalledProduct(installRootBase6, WASBASE6, BASE, "6.0"));
		}
		if (isWASV6NDInstalled())
		{
			v.addElement(new WASInstalledProduct(installRootND6, WASND6, ND, "6.0"));
		}
		
	}
	
	
	/**
	* retrieves all of the version 6.1 WebSphere installs
	*
	*/
	private static void retrieveV61Installs(Vector v) {
		// If any version 6.1 is present, do the registry search
		if (isWASV61Installed()) {	
			// Checking isWASV61Installed first avoids a full registry scan when no 6.1 product
			// line exists. NO_EWAS keeps embedded entries out.
			retrieveInstallsFromRegistry(v, null, "6.1", NO_EWAS);	
		}
	}	
	
	/**
	* retrieves all of the version 6.1 WebSphere installs that have Embedded Version
	*
	*/
	private static void retrieveV61EWASInstalls(Vector v) {
		if (isWASV61Installed()) {	
			retrieveInstallsFromRegistry(v, "EMBEDDEDEXPRESS", "6.1", NO_UPDI);	
		}
	}
	
	/**
	* retrieves all of the version 6.1 WebSphere installs, without update installers
	*
	*/
	private static void retrieveV61InstallsWithLibs(Vector v) {
		// If any version 6.1 is present, do the registry search
		if (isWASV61Installed()) {	
			retrieveInstallsFromRegistry(v, null, "6.1", NONE);	
		}
	}
	
	/**
	* retrieves all of the version 7 WebSphere installs
	*
	*/
	private static void retrieveV7Installs(Vector v) {
		// If any version 7 is present, do the registry search
		if (isWASV7Installed()) {	
			retrieveInstallsFromRegistry(v, null, "7.0", NO_EWAS);	
		}
	}	
	
	/**
	* retrieves all of the version 7 WebSphere installs that have Embedded Version
	*
	*/
	private static void retrieveV7EWASInstalls(Vector v) {
		if (isWASV7Installed()) {	
			retrieveInstallsFromRegistry(v, "EMBEDDEDEXPRESS", "7.0", NO_UPDI);	
		}
	}

	/**
	* retrieves all of the version 7 WebSphere installs, without update installers
	*
	*/
	private static void retrieveV7InstallsWithLibs(Vector v) {
		// If any version 7 is present, do the registry search
		if (isWASV7Installed()) {	
			retrieveInstallsFromRegistry(v, null, "7.0", NONE);	
		}
	}
	
	
	/**
	* retrieves all of the version 8 WebSphere installs
	*
	*/
	private static void retrieveV8Installs(Vector v) {
		// If any version 8 is present, do the registry search
		if (isWASV8Installed()) {	
			retrieveInstallsFromRegistry(v, null, "8.0", NO_EWAS);	
		}
	}	
	
	/**
	* retrieves all of the version 8 WebSphere installs that have Embedded Version
	*
	*/
	private static void retrieveV8EWASInstalls(Vector v) {
		if (isWASV8Installed()) {	
			retrieveInstallsFromRegistry(v, "EMBEDDEDEXPRESS", "8.0", NO_UPDI);	
		}
	}

	/**
	* retrieves all of the version 8 WebSphere installs
	*
	*/
	private static void retrieveV8InstallsWithLibs(Vector v) {
		// If any version 8 is present, do the registry search
		if (isWASV8Installed()) {	
			retrieveInstallsFromRegistry(v, null, "8.0", NONE);	
		}
	}
	
	
	/**
	* retrieves all of the version 85 WebSphere installs
	*
	*/
	private static void retrieveV85Installs(Vector v) {
		// If any version 85 is present, do the registry search
		if (isWASV85Installed()) {	
			retrieveInstallsFromRegistry(v, null, "8.5", NO_EWAS);	
		}
	}	
	
	/**
	* retrieves all of the version 85 WebSphere installs that have Embedded Version
	*
	*/
	private static void retrieveV85EWASInstalls(Vector v) {
		if (isWASV85Installed()) {	
			retrieveInstallsFromRegistry(v, "EMBEDDEDEXPRESS", "8.5", NO_UPDI);	
		}
	}

	/**
	* retrieves all of the version 85 WebSphere installs
	*
	*/
	private static void retrieveV85InstallsWithLibs(Vector v) {
		// If any version 85 is present, do the registry search
		if (isWASV85Installed()) {	
			retrieveInstallsFromRegistry(v, null, "8.5", NONE);	
		}
	}
	
	
	/*
	 * Version 8 and later are read from the Installation Manager registry,
	 * earlier versions from the .nifregistry.
	 */
	private static void retrieveInstallsFromRegistry(Vector v, String edition, String version, int option) {
		
		// Same routing as doesInstallExist: 8.0 and later go to installed.xml, earlier versions to
		// the .nifregistry.
		float wasRelease = Float.valueOf(version).floatValue();		
		if (wasRelease >= 8.0) {
			retrieveInstallsFromIMRegistry(v, edition, version, option);
		} else {
			retrieveInstallsFromNifRegistry(v, edition, version, option);
		}
		
	}
	
	private static void retrieveInstallsFromIMRegistry(Vector v, String edition, String version, int option) {
		String im_registry = "/QIBM/UserData/InstallationManager/installed.xml";
		String wasProviderValue = "IBM WebSphere";
		String websphereProvider = "cic.info.provider";
		String websphereVersion = "cic.info.version";
		String websphereProductID = "was.install.productid";
		
		NodeList nodeLst = null;
		

		try {
			File registry = new File(im_registry);
			// Without installed.xml nothing is added to v.
			if (!registry.exists()) return;
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(registry);
			doc.getDocumentElement().normalize();
			
			nodeLst = doc.getElementsByTagName("location");
			
		} catch(Exception e) {
			e.printStackTrace();
		} 
		
		try {
			boolean checkEdition = (edition != null);
			boolean versionMatches = false;
			boolean isWASInstall = false;
			boolean productNameFound = false;
			String provider = null;
			String installRoot = null;
			String productName = null;
			String actualVersion = null;
			String propertyName = null;
			int product = -1;
			
			XMLElementList nodes = new XMLElementList(nodeLst);
			for(int s=0; s<nodes.length(); s++) {
				XMLElement location = nodes.item(s);
				
				// The path attribute of the location is used as the install root without change.
				installRoot = location.getAttribute("path").toString();
				
				// Only the first version, provider and product id property of each location is used
				XMLElementList allProperties = location.getElements("property");
				for (int c=0; c<allProperties.length(); c++) {
					XMLElement currentProperty = allProperties.item(c);
					propertyName = currentProperty.getAttribute("name").toString();
					if (propertyName != null && propertyName.contains(websphereVersion) ) {
						if (actualVersion == null) {
							actualVersion = currentProperty.getAttribute("value").toString();
							if (actualVersion.startsWith(version)) {
								versionMatches = true;
							}
						}
					}
					else if (propertyName != null && propertyName.contains(websphereProvider) ) {
						if (provider == null) {
							provider = currentProperty.getAttribute("value").toString();
							if (provider.contains(wasProviderValue)) {
								isWASInstall = true;
							}
						}
					}
					else if (propertyName != null && propertyName.contains(websphereProductID) && productName == null) {
						productName = currentProperty.getAttribute("value").toString();
						productNameFound = true;
					}
				}
				
				// Map the product id to the product constant for the requested version
				if ( (isWASInstall && versionMatches && !checkEdition) || (isWASInstall && versionMatches && checkEdition && edition.equals(productName)) ) {
					if (productNameFound && productName.equals("NDDMZ")) {
						if (version == "8.0") {
							product = WASNDDMZ8;
						} else if (version == "8.5") {
							product = WASNDDMZ85;
						}
					}
					else if (productNameFound && productName.equals("APPCLIENT")) {
						if (version == "8.0") {
							product = WAS8CLIENT;
						} else if (version == "8.5") {
							product = WAS85CLIENT;
						}
					}
					else if (productNameFound && productName.equals("PLG")) {
						if (version == "8.0") {
							product = WAS8PLUGN;
						} else if (version == "8.5") {
							product = WAS85PLUGN;
						}
					}
					else if (productNameFound && productName.equals("ND")) {
						if (version == "8.0") {
							product = WASND8;
						} else if (version == "8.5") {
							product = WASND85;
						}
					}
					else if (productNameFound && productName.equals("BASE")) {
						if (version == "8.0") {
							product = WASBASE8;
						} else if (version == "8.5") {
							product = WASBASE85;
						}
					}
					else if (productNameFound && productName.equals("EXPRESS")) {
						if (version == "8.0") {
							product = WASEXP8;
						} else if (version == "8.5") {
							product = WASEXP85;
						}
					}
					else if (productNameFound && productName.equals("LIBERTY_ND")) {
						if (version == "8.5") {
							product = WASLIBND85;
						}
					}
					else if (productNameFound && productName.equals("LIBERTY_BASE")) {
						if (version == "8.5") {
							product = WASLIBBASE85;
						}
					}
					else if (productNameFound && productName.equals("LIBERTY_EXPRESS")) {
						if (version == "8.5") {
							product = WASLIBEXP85;
						}
					}
					else if (productNameFound && productName.equals("LIBERTY_CORE")) {
						if (version == "8.5") {
							product = WASLIBCORE85;
						}
					}
					else if (productNameFound && productName.equals("EMBEDDEDEXPRESS") && (option != NO_EWAS)) {
						if (version == "8.0") {
							product = EWAS8;
						} else if (version == "8.5") {
							product = EWAS85;
						}
					}
					
					if (product != -1) {
						v.addElement(new WASInstalledProduct(installRoot, product, productName, actualVersion));
					}
				}
				
				// reset the values
				versionMatches = false;
				isWASInstall = false;
				productNameFound = false;
				installRoot = null;
				provider = null;
				productName = null;
				actualVersion = null;
				propertyName = null;
				product = -1;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void retrieveInstallsFromNifRegistry(Vector v, String edition, String version, int option) {
		File f = new File(registryFile);
		// Without a .nifregistry nothing is added to v.
		if (!f.exists()) return;
		
		boolean checkEdition = (edition != null);
		try {
			BufferedReader r = new BufferedReader(new FileReader(f));
			String line = null;
			String actualEdition = null;
			String actualVersion = null;
			String installRoot = null;
			String actualEditionUpperCase = null;
			String editionUpperCase = null;
			
			if (edition != null) {
				editionUpperCase = edition.toUpperCase(); 
			}
			int product = -1;
			
			while (!((line = r.readLine()) == null))
			{
				line = line.trim();
				
				if (line.startsWith(productStart))
				{
					StringTokenizer st = new StringTokenizer(line, " \"");
					boolean versionIsNext = false;
					boolean idIsNext = false;
					boolean installRootIsNext = false;
					
					while (st.hasMoreTokens())
					{
						String token = st.nextToken();
						
						if (token.equals("productid="))
						{
							idIsNext = true;
						} else if (token.equals("version="))
						{
							versionIsNext = true;
						} else if (token.equals("installrooturi="))
						{
							installRootIsNext = true;
						} else if (idIsNext)
						{
							actualEdition = token;
							idIsNext = false;
						} else if (versionIsNext)
						{
							actualVersion = token;
							versionIsNext = false;
						} else if (installRootIsNext)
						{
							installRoot = token.substring("file://".length());
							if (installRoot.endsWith("/")) {
								installRoot = installRoot.substring(0, (installRoot.length() - 1));
							}
							installRootIsNext = false;
						}
					}
					
					if (actualEdition != null) {
						actualEditionUpperCase = actualEdition.toUpperCase();
					}
					
					// Check if the product we are looking at matches the edition and/or version passed in
					if ((checkEdition && actualEdition != null && actualEditionUpperCase.startsWith(editionUpperCase) && actualVersion.startsWith(version)) || (!checkEdition && actualVersion.startsWith(version)))
					{
						// NDDMZ has to be tested before ND. Every id that starts with "NDDMZ" also
						// starts with "ND", so with the order swapped a DMZ entry would map to
						// WASND7.
						if (actualEditionUpperCase.startsWith("NDDMZ")) {
							if (version.equals("7.0")) {
								product = WASNDDMZ7;
							}
						} else if (actualEditionUpperCase.startsWith("ND")) {
							if (version.equals("6.1")) {
								product = WASND61;
							}
							else if (version.equals("7.0")) {
								product = WASND7;
							}
						}
						else if (actualEditionUpperCase.startsWith("EXPRESS"))
						{
							if (version.equals("6.1")) {
								product = WASEXP61;
							} else if (version.equals("7.0")) {
								product = WASEXP7;
							} 
						} else if (actualEditionUpperCase.startsWith("BASE"))
						{
							if (version.equals("6.1")) {
								product = WASBASE61;
							} 
							else if (version.equals("7.0")) {
								product = WASBASE7;
							}
						} else if (actualEditionUpperCase.startsWith("CLIENT") || actualEditionUpperCase.startsWith("APPCLIENT"))
						{
							if (version.equals("6.1")) {
								product = WAS61CLIENT;
							} 
							else if (version.equals("7.0")) {
								product = WAS7CLIENT;
							}
						}
						
						
						else if (actualEditionUpperCase.startsWith("PLG"))
						{
							if (version.equals("6.1")) {
								product = WAS61PLUGN;
							} 
							else if (version.equals("7.0")) {
								product = WAS7PLUGN;
							}
						}
						
						else if (actualEditionUpperCase.startsWith("UPDI") && (option != NO_UPDI))
						{
							if (version.equals("6.1")) {
								product = WAS61UPDI;
							} 
							else if (version.equals("7.0")) {
								product = WAS7UPDI;
							}
						}
						// This is a separate if rather than part of the chain above.
						// "EMBEDDEDEXPRESS" shares no prefix with the earlier branches, so at most
						// one branch sets product. Embedded ids map only for 6.1 and 7.0.
						if (actualEditionUpperCase.startsWith("EMBEDDEDEXPRESS") && (option != NO_EWAS))
						{
							if (version.equals("6.1")) {
								product = EWAS61;
							}
							if (version.equals("7.0")) {
							        product = EWAS7;
							}
						}
					
						// -1 means no constant exists for this edition and version pair, for
						// example a PME id or an update installer under NO_UPDI, and the line is
						// skipped.
						if (product != -1)
						{
							// The id is cut at the first "_NON", so "BASE_NON" is returned as
							// "BASE".
							int underscore = actualEdition.indexOf(S_NON);
							if(underscore != -1)
							{
								actualEdition = actualEdition.substring(0,underscore);
							}
							v.addElement(new WASInstalledProduct(installRoot, product, actualEdition, actualVersion));	
						}
					}
					
					// The values are reset after each product line so that one line's attributes
					// never carry into the next.
					actualEdition = null;
					actualVersion = null;
					actualEditionUpperCase = null;
					installRoot = null;
					product = -1;
				}	
			}
			r.close();
		} catch (Exception e)
		{
			// Assumes that if an error occurred, the product is not installed
			System.out.println("Unexpected exception");
			e.printStackTrace(System.out);
		}
	}
	
	// copy a file from one file name to another
	private static void fileCopy(String originalFile, String newFile) throws Exception
	{

		File in  = new File (originalFile);
		File out = new File (newFile);

		FileInputStream fis  = new FileInputStream(in);
		FileOutputStream fos = new FileOutputStream(out);
		
		try 
		{
			byte[] buf = new byte[1024];
			int i = 0;
			while ((i = fis.read(buf)) != -1) 
			{
				fos.write(buf, 0, i);
			}
		} 
		catch (Exception e) 
		{
			throw e;
		}
		finally 
		{
			if (fis != null) fis.close();
			if (fos != null) fos.close();
		}
	}
}
