package com.ibm.wsspi.os400.utils;

/**
* The WASInstalls class returns information about
* installed WAS products
*
<p><code>public static void main(String args[])</code><br>
* This runs the WebSphere iSeries Registry utility from the command line. 
* 
*/


public class WASInstalls {
	
	/**
	 * Lists every registered product. The library and root lines are skipped when null, but the
	 * edition, version and location lines are always printed.
	 */
	public static void main(String args[])
	{
	    // Will hold the return products
		WASInstalledProduct [] wip = WASInstallRegistry.getInstalledProducts();
		String result = null;
		
		// If none for this release return message goodbye
		if (wip.length == 0)
		{
		    System.out.println("No WebSphere Application Server products installed.");
	        return;
	      }
	    else {
	      for (int i=0; i<wip.length; i++)
	      {
	    		System.out.println("----------------------------------------------------------------------------");
	    		System.out.println("Websphere Edition:\t" + wip[i].getEdition());
				System.out.println("Version:\t\t" + wip[i].getVersion());
				System.out.println("Installation Location:\t" + wip[i].getInstallRoot());
				if ((result = wip[i].getInstallLibrary()) != null)
					System.out.println("Installation Library:\t" + result);
				if ((result = wip[i].getUserdataRoot()) != null)
				{	
					// The marker is stripped before printing, e.g. "/x:Liberty-only:" prints "/x".
					if (result.contains(":Liberty-only:"))
					{
						String usr_root = result.substring(0, result.indexOf(":Liberty-only:"));
						System.out.println("Liberty Usr Root:\t" + usr_root);
					}
					else
						System.out.println("Default Profile Location: " + result);
				}
			}
		    System.out.println("----------------------------------------------------------------------------");
	      	// The total counts every entry, including those without a library or root.
	      	System.out.println("Total: " + wip.length + " products installed.");   
	      
	    }       
	}// eof main
}
