package com.ibm.wsspi.os400.utils;

/**
 * This shows the version number for the iSeries WAS registry APIs
 * 
 * <p><code>public static void main(String args[])</code><br> This runs the Version utility from the command line.
 * 
 * <p><code>public static int getVersion()</code>
 * <br>
 * This returns the version from the Version utility.
 * 
 * 
 * <br>
 */
public class Version
{

    /**
     * Run the iSeries WAS Version from the command line
     */
    public static void main(final String[] args)
    {
        // Prints the fixed API version, currently "Version: 1".
        System.out.println("Version: " + getVersion());
    }

    /**
     * The returns the version of the WebSphere iSeries Registry API set
     * 
     * @return <code>int</code> Version number
     */
    public static int getVersion()
    {
        // The Version of the class...
        int version = 1;

        // Returns the Version of the Utility
        return (version);
    }
}
