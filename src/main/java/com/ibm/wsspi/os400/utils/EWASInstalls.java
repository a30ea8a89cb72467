/*
 * Command-line helper that sets up or removes an embeddable server install, chosen by the first
 * argument, with the install home as the second. -install1 prints the library name to use, taken
 * from product.properties or else the first free QWAS7 name under /QSYS.LIB. -install2 reads the
 * version from EWAS.product and registers the home as embeddedEXPRESS through WASInstallRegistry.
 * -uninstall unregisters the home and runs bin/_preuninstall to delete the product library, then
 * deletes the shared library once no V7 product with a library remains. Each caught exception
 * prints a trace and exits with status 1.
 */
package com.ibm.wsspi.os400.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Purpose of this utility is to return
 *  information about the embeddable WebSphere
 *  installation on OS400.
 *
 */
public class EWASInstalls {

    /**
     * Returns the library to install into: the was.install.library value when product.properties
     * exists and sets it, else a name not yet present under /QSYS.LIB.
     */
    private static String getLib(String eWASHome)
    {
        String lib;
        /* The one way we expect the library information to be set is via
         * properties/product.properties.  If these file is there and
         * has the information, then retrieve it.
         */
        if ((new File(eWASHome + "/properties/product.properties")).exists())
        {
            Properties p = new java.util.Properties();
            try (FileInputStream in = new FileInputStream(eWASHome + "/properties/product.properties")) {
                p.load(in);
            } catch (Exception e)
            {
                System.out.println("Unexpected exception");
                e.printStackTrace();
                System.exit(1);
            } 
            lib = p.getProperty("was.install.library");
            // A file without the key falls through to the generated name below.
            if (lib != null) return lib;
        }
        /* Otherwise get the unique library name based on /QSYS.LIB */
        String baseName = "QWAS7";
        char suffix = 'A';
        lib = baseName + suffix;
    	// Tries QWAS7A, then QWAS7B and so on; if QWAS7A.lib and QWAS7B.lib both exist, the result
    	// is QWAS7C.
    	while ((new File("/QSYS.LIB/" + lib + ".lib")).exists())
        {
            lib = baseName + ++suffix;
        }
    	return lib;
    }

    private static String getEWASVersion(final String rootDir) {

        BufferedReader br = null;

        try {  
            br = new BufferedReader(new FileReader(rootDir + "/properties/version/EWAS.product"));
            String line;
            // matches() needs the whole line to fit, so a line like "  <version>1.2</version>"
            // yields "1.2", and the first such line wins.
            final String versionMatch = ".*<version>(.*)</version>";
            final Pattern versionPattern = Pattern.compile(versionMatch);
            Matcher versionMatcher;
            while ((line = br.readLine()) != null)
            {
                versionMatcher = versionPattern.matcher(line);
                if (versionMatcher.matches())
                {
                    return versionMatcher.group(1);
                }
            }
        } catch (Exception e)
        {
            System.out.println("Unexpected exception");
            e.printStackTrace();
            System.exit(1);
        }
        finally
        {
            try
            {
                if (br != null) br.close();
            }
            catch (Throwable t) {}
        }
        // Reached when no line matches; main then skips registration and exits normally.
        return null;
    }//getEWASVersion

    /**
     * Splits the command on runs of whitespace into program and arguments, and waits for it to
     * end, so main's uninstall steps run strictly one after another.
     */
    private static void runCommand(String cmd)
    {
        try {
            // The script's output is discarded, so a full pipe cannot block it.
            Process p = new ProcessBuilder(cmd.split("\\s+")).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            p.waitFor();
        } catch (Exception e)
        {
            System.out.println("Unexpected exception");
            e.printStackTrace();
            System.exit(1);
        }
    }

	public static void main(final String[] args) {
        if (args[0].equalsIgnoreCase("-install1"))
        {
            String eWASHome = args[1];
            System.out.println(getLib(eWASHome));
        }
        else if (args[0].equalsIgnoreCase("-install2"))
        {
            String eWASHome = args[1];
            String version = getEWASVersion(eWASHome);
            if (version != null)
            {
                // A false result from the registry ends the process with status 1.
                if (!WASInstallRegistry.addProductToRegistry(eWASHome, "embeddedEXPRESS", version))
                    System.exit(1);
            }
        }
        else if (args[0].equalsIgnoreCase("-uninstall"))
        {
            String eWASHome = args[1];
            WASInstallRegistry.removeProductFromRegistry(eWASHome, "embeddedEXPRESS");
            Properties p = new java.util.Properties();
            try (FileInputStream in = new FileInputStream(eWASHome + "/properties/product.properties")) {
                p.load(in);
            } catch (Exception e)
            {
                System.out.println("Unexpected exception");
                e.printStackTrace();
                System.exit(1);
            } 
            String was_lib = p.getProperty("was.install.library");

            String cmd = eWASHome + "/bin/_preuninstall " + eWASHome + " DLTPRDLIB " + was_lib;
            runCommand(cmd);
            // The shared library is deleted only after this product's library is gone and no V7
            // product with a library is left in the registry.
            WASInstalledProduct[] wip = WASInstallRegistry.getV7InstalledProductsWithLib();
            if (wip.length == 0)
            {
                cmd = eWASHome + "/bin/_preuninstall " + eWASHome + " DLTSHRPRDLIB ";
                runCommand(cmd);
            }
        }
	}//main

}
