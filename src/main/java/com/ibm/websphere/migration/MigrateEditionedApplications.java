/*
 * Migrates editioned applications when the target profile holds
 * properties/wve.migrate.appedition.props. execute loads that file to get the install-script and
 * metadata locations, and getExecString builds a wsadmin command from them. execImpl runs the
 * command and writes its output to a log file, then moveEditionMetadataFile moves per-application
 * edition metadata files into the target cell. A non-zero wsadmin exit code only logs a warning,
 * while a missing script, an exception or a metadata move problem makes execute return false. The
 * props file is deleted only after the metadata move succeeds, so a failed run leaves it in place;
 * without it, execute does nothing and returns true.
 */
package com.ibm.websphere.migration;

import com.ibm.websphere.migration.helper.FileHelper;
import com.ibm.ws.install.configmanager.ijc.IJC;
import com.ibm.ws.install.configmanager.launcher.Launcher;
import com.ibm.ws.install.configmanager.logging.LoggerFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * This IJC migrates Editioned Applications
*/

public class MigrateEditionedApplications implements IJC {

    private static final Logger LOGGER =
            LoggerFactory.reinitAndCreateLogger(Launcher.class);

    @Override
    public String getOutput() {
        return null;
    }

    @Override
    public String getErrorOutput() {
        return null;
    }

    /**
     * Executes the IJC  
     */
    @Override
    public boolean execute() {
        LOGGER.entering("MigrateEditionedApplications", "execute");
        // Stays true unless one of the failure branches below clears it.
        boolean isSuccess = true;
        
        String targetProfilePath = System.getProperty("XD_MIGRATION_TARGET_PROFILE_PATH");
        LOGGER.info("MigrateDeployedMiddlewareApps: targetPath: " + targetProfilePath);
        

        // For example, a target profile /opt/tgt gives
        // /opt/tgt/properties/wve.migrate.appedition.props.
        String props = targetProfilePath + File.separator + "properties" + File.separator + "wve.migrate.appedition.props";
        File f = new File (props);

        // If props file is found then execute the scripts.If not then nothing needs to be done.
        if (f.exists()) {
            LOGGER.info ("MigrateEditionedApplications: Found wve.migrate.appedition.props file");

            try {
                // Read install scripts location and metadata location
                Properties pr = getMigrationProps (props);
                // A missing key yields null, and string concatenation in getExecString then turns
                // it into the literal text "null" in the script path.
                String installScriptLocation = pr.getProperty("installscripts.location");
                String metadataLocation = pr.getProperty("editionmetadata.location");

                // Get the exec command (an argument list) to migrate editions
                List<String> execString = getExecString(targetProfilePath, installScriptLocation);
                // getExecString returns an empty list rather than null when install_all_apps.jy
                // is missing, so the size check is what catches that case.
                if (execString != null && execString.size() > 0) {
                    // For example, /opt/tgt/logs/EditionedApplicationsMigration.log; execImpl
                    // overwrites it on each run.
                    String logFile = targetProfilePath + File.separator + "logs" + File.separator + "EditionedApplicationsMigration.log";

                    LOGGER.info ("MigrateEditionedApplications: executing " + String.join(" ", execString) + ", output log is " + logFile);
                    // A non-zero code is only warned about; the metadata move below still runs and
                    // decides success.
                    int rc = execImpl(execString, logFile);
                    if(rc != 0) {
                        LOGGER.warning ("MigrateEditionedApplications: execute " + String.join(" ", execString) + " returned with RC=" + rc + " (non-zero return code), check " + logFile + " for any errors");
                    }
                    // move the edition metadata files into the target profile
                    if (!moveEditionMetadataFile (metadataLocation))
                    {
                        LOGGER.severe ("MigrateEditionedApplications: execute found an error during transfer of edition metadata files, migration failed, refer to XDUpgrade.log for details");
                        // The props file is kept, so its locations remain available for another
                        // run.
                        isSuccess = false;
                    }
                    else {
                        LOGGER.info ("MigrateEditionedApplications: execute Deleting " + props);
                        // A failed delete only warns; migration still counts as successful.
                        if (!f.delete()){
                            LOGGER.warning("MigrateEditionedApplications: execute failed to delete " + props + ", it is no longer required and should be deleted");
                        }
                    }
                }
                else {
                    LOGGER.severe ("MigrateEditionedApplications: execute found the command to be executed as null/empty, migration failed");
                    // Reached when install_all_apps.jy is not found, since getExecString then
                    // returns an empty list.
                    isSuccess = false;
                }

            }
            catch (Exception e) {
                // Catches failures from loading the props, starting or reading wsadmin, and moving
                // metadata alike.
                LOGGER.severe ("MigrateEditionedApplications: execute Failed to complete Migration of Editioned applications due to exception " + e);
                isSuccess = false;
            }
        }
        else {
            // No props file means no editioned applications, which counts as success.
            LOGGER.info("MigrateEditionedApplications: " + props + " doesnt exists, no applications to migrate");
        }

        LOGGER.exiting("MigrateEditionedApplications", "execute", isSuccess);
        return isSuccess;
    }


    /**
    *  Loads the properties from the given file
    */
    private Properties getMigrationProps (String propsFileLocation) throws Exception
    {
        LOGGER.entering ("MigrateEditionedApplications", "getMigrationProps", new Object[] {propsFileLocation});

        // Open and parse errors are not caught here; they reach execute's catch.
        Properties props = new Properties();
        File file = new File (propsFileLocation);
        FileInputStream in = new FileInputStream (file);
        props.load(in);
        in.close();

        LOGGER.exiting ("MigrateEditionedApplications", "getMigrationProps", props);
        return props;
    }

    /**
     * This method constructs a wsadmin command as an argument list
    */
    private List<String> getExecString (String profilePath, String scriptPath)
    {
        LOGGER.entering ("MigrateEditionedApplications", "getExecString", new Object[]{profilePath, scriptPath});

        // For example, on Unix this gives <profile>/bin/wsadmin.sh -conntype NONE -lang jython -f
        // <scripts>/install_all_apps.jy, plus -p <scripts>/migration.props when that file exists;
        // -conntype NONE runs wsadmin without connecting to a server.
        String scriptLocation = scriptPath + File.separator + "install_all_apps.jy";
        List<String> execString = new ArrayList<String>();

        if (FileHelper.doesFileExists(scriptLocation)) {
            // A case-insensitive "windows" prefix on os.name selects the .bat launcher; any other
            // OS gets the .sh one.
            if (System.getProperty("os.name").toLowerCase().startsWith("windows"))
                execString.addAll(Arrays.asList(profilePath + File.separator + "bin" + File.separator + "wsadmin.bat", "-conntype", "NONE", "-lang", "jython", "-f", scriptLocation));
            else
                execString.addAll(Arrays.asList(profilePath + File.separator + "bin" + File.separator + "wsadmin.sh", "-conntype", "NONE", "-lang", "jython", "-f", scriptLocation));

            // migration.props is optional and is passed with -p only when present.
            if (FileHelper.doesFileExists(scriptPath + File.separator + "migration.props"))
                execString.addAll(Arrays.asList("-p", scriptPath + File.separator + "migration.props"));
        }
        else {
            // The list is left empty, which execute treats as a failure.
            LOGGER.severe ("MigrateEditionedApplications: getExecString didnt find " + scriptLocation);
        }

        LOGGER.exiting("MigrateEditionedApplications", "getExecString", execString);
        return execString;
    }

    private int execImpl (List<String> execStr, String logfile) throws Exception
    {
        LOGGER.entering("MigrateEditionedApplications", "execImpl", new Object[]{execStr, logfile});

        // The command is an argument list, so profile and script paths may contain spaces.
        // Standard error is merged into standard output, so neither pipe can fill and block the
        // child.
        Process exec = new ProcessBuilder(execStr).redirectErrorStream(true).start();
        InputStream is = exec.getInputStream();
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);
        FileWriter fw = new FileWriter(logfile);
        BufferedWriter bw = new BufferedWriter(fw);


        String line;
        // Standard output and error are copied to the log, with each line followed by " \n". The
        // log file is overwritten on every run.
        while ((line = br.readLine()) != null) {
            bw.write (line + " \n");
        }

        br.close();
        bw.flush();
        bw.close();

        // waitFor blocks until the process ends, so exitValue below cannot throw for a running
        // process.
        exec.waitFor();
        int rc = exec.exitValue();
        LOGGER.exiting("MigrateEditionedApplications", "execImpl", rc);
        return rc;
    }


    /* Accepts file names ending with the given suffix */
    private class FileListFilter implements FilenameFilter
    {
        /**
         * A null extension accepts every name; otherwise only names ending with it pass.
         */
        private String extension;

        public FileListFilter (String ext)
        {
            extension = ext;
        }

        public boolean accept(File dir, String name)
        {
            boolean ret = true;
            if (extension!= null)
            {
                ret &= name.endsWith(extension);
            }
            return ret;
        }
    }

    /**
     * This method transfers the Edition Metadata properties into the target profile
    */
    private boolean moveEditionMetadataFile (String source) throws Exception
    {
        boolean isSuccess = true;
        LOGGER.entering("MigrateEditionedApplications", "moveEditionMetadataFile", new Object[]{source});

        // The suffix includes the leading underscore, so the text before it is the application
        // name.
        FileListFilter flf = new FileListFilter ("_ibm-edition-metadata.props");
        File f = new File (source);

        // Looks for file names ending with ibm-edition-metadata.props
        File [] files = f.listFiles(flf);
        // listFiles gives null when the source is not a readable directory; an empty directory
        // gives an empty array, which passes with nothing moved.
        if (files != null)
        {
            String targetPath = System.getProperty("XD_MIGRATION_TARGET_PROFILE_PATH") + File.separator + "config" + File.separator + "cells" + File.separator + System.getProperty("XD_MIGRATION_TARGET_CELL_NAME") + File.separator + "applications";

            // For each file extract the appname and move it to <cellname>/applications/<appname>.ear/ibm-edition-metadata.props
            for (int i = 0; i < files.length; i++)
            {
                String editionPropsFileName = files[i].getName();
                // For example, "Shop_ibm-edition-metadata.props" gives appName "Shop" and
                // destination applications/Shop.ear/ibm-edition-metadata.props under the target
                // cell.
                String appName = editionPropsFileName.substring(0, editionPropsFileName.indexOf("_ibm-edition-metadata.props"));
                String destPath = targetPath + File.separator + appName + ".ear";
                LOGGER.info ("MigrateEditionedApplications: moveEditionMetadataFile moving " + editionPropsFileName + " to " + destPath + File.separator + "ibm-edition-metadata.props");
                if (FileHelper.doesDirectoryExists(destPath)) {
                    // Copy then delete forms the move; if the delete fails, the copy still stands
                    // and only a message is logged.
                    FileHelper.copyFile(files[i].getAbsolutePath(), destPath + File.separator + "ibm-edition-metadata.props");
                    if (!files[i].delete())
                    {
                        LOGGER.info ("MigrateEditionedApplications: moveEditionMetadataFile failed to delete " + editionPropsFileName + ", it is no longer required and can be deleted");
                    }
                }
                else {
                    // If the target folder is not present maybe that edition is not installed
                    LOGGER.severe ("MigrateEditionedApplications: moveEditionMetadataFile didnt find " + destPath + " folder, skipping file move, seems " + appName + " is not installed, marking migration failure");
                    // The loop keeps going, so the other metadata files are still moved even after
                    // this failure.
                    isSuccess = false;
                }
            }
        }
        else {
            LOGGER.severe ("MigrateEditionedApplications: moveEditionMetadataFile didnt find any props files under " + source);
            isSuccess = false;
        }

        LOGGER.exiting ("MigrateEditionedApplications", "moveEditionMetadataFile", isSuccess);
        // False if any file lacked its application folder or the source listing was null.
        return isSuccess;
    }

}
