/*
 * Copies application work class directories from the source profile's cell into the same cell of
 * the target profile. This runs only when the XD_MIGRATION_IS_DMGR_PROFILE value differs from
 * XD_MIGRATION_FALSE. execute lists the application directories in the source and skips any
 * application without a deployments directory in the target. For each remaining application, it
 * copies the workclasses directory of every edition under deployments, then the application's own
 * workclasses directory. copyDirectory treats a missing source directory as success, so only a
 * failed copy stops the job with false.
 */
package com.ibm.websphere.migration;

import com.ibm.websphere.migration.helper.FileHelper;
import com.ibm.ws.install.configmanager.ijc.IJC;
import com.ibm.ws.install.configmanager.launcher.Launcher;
import com.ibm.ws.install.configmanager.logging.LoggerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class MigrateWorkClasses implements IJC {

    private static final Logger LOGGER = LoggerFactory.reinitAndCreateLogger(Launcher.class);

    /**
     * Passed as the class name to entering and used as the prefix of the job's log messages.
     */
    private String className = "MigrateWorkClasses";

    public boolean execute() {
        String methodName = "execute";
        LOGGER.entering(className, methodName);
        
        String isFalse = System.getProperty("XD_MIGRATION_FALSE");
        LOGGER.info(className + ":" + methodName + ": isFalse: " + isFalse);

        String isDmgrProfile = System.getProperty("XD_MIGRATION_IS_DMGR_PROFILE");
        LOGGER.info(className + ":" + methodName + ": isDmgrProfile: " + isDmgrProfile);
        // Only a Dmgr profile is migrated: when the flag equals the XD_MIGRATION_FALSE value,
        // execute returns true without copying.
        if (isDmgrProfile.equals(isFalse)) {
            LOGGER.info(className + ":" + methodName + ": This is not a Dmgr profile therefore there is no migration needed here.");
            return true;
        }

        // source profile
        String sourceWASVersion = System.getProperty("XD_MIGRATION_SOURCE_WAS_VERSION");
        LOGGER.info(className + ":" + methodName + ": sourceWASVersion: " + sourceWASVersion);
        String sourcePath = System.getProperty("XD_MIGRATION_SOURCE_PROFILE_PATH");
        LOGGER.info(className + ":" + methodName + ": sourcePath: " + sourcePath);
        // target profile
        String targetWASVersion = System.getProperty("XD_MIGRATION_TARGET_WAS_VERSION");
        LOGGER.info(className + ":" + methodName + ": targetWASVersion: " + targetWASVersion);
        String targetPath = System.getProperty("XD_MIGRATION_TARGET_PROFILE_PATH");
        LOGGER.info(className + ":" + methodName + ": targetPath: " + targetPath);

        String cellName = System.getProperty("XD_MIGRATION_TARGET_CELL_NAME");
        LOGGER.info(className + ":" + methodName + ": cellName: " + cellName);

        // copy the work classes of the applications
        String sourceApplicationsPath = sourcePath + File.separator + "config" + File.separator + "cells" + File.separator + cellName + File.separator + "applications";
        LOGGER.info(className + ":" + methodName + ": sourceApplicationsPath: " + sourceApplicationsPath);
        // The target cell name is used for both profiles, so each application keeps its relative
        // path, e.g. source /a, target /b and cell c give /a/config/cells/c/applications and
        // /b/config/cells/c/applications.
        String targetApplicationsPath = targetPath + File.separator + "config" + File.separator + "cells" + File.separator + cellName + File.separator + "applications";
        LOGGER.info(className + ":" + methodName + ": targetApplicationsPath: " + targetApplicationsPath);

        // Application names are the child directory names of the source applications directory.
        List<String> listOfApplications = getSourceApplicationList(sourceApplicationsPath);
        for (String curApplication : listOfApplications) {
            // Only migrate if the application has deployments in the target
            String targetDeploymentsPath = targetApplicationsPath + File.separator + curApplication + File.separator + "deployments";
            // An application with no deployments directory in the target is skipped entirely,
            // including its routing policy work classes.
            if (new File(targetDeploymentsPath).exists()) {
                String sourceDeploymentsPath = sourceApplicationsPath + File.separator + curApplication + File.separator + "deployments";
                // Editions are the child directory names under the source deployments directory,
                // listed with the same helper as applications.
                List<String> listOfEditions = getSourceApplicationList(sourceDeploymentsPath);
                for (String curEdition : listOfEditions) {
                    String sourceWorkclassesPath = sourceDeploymentsPath + File.separator + curEdition + File.separator + "workclasses";
                    // The target path is the source path with sourcePath replaced by targetPath;
                    // e.g. source /p1 and target /p2 turn
                    // /p1/config/cells/c/applications/a/deployments/e/workclasses into
                    // /p2/config/cells/c/applications/a/deployments/e/workclasses.
                    String targetWorkclassesPath = sourceWorkclassesPath.replace(sourcePath, targetPath);
                    boolean isSuccess = copyDirectory(sourceWorkclassesPath, targetWorkclassesPath);
                    if (!isSuccess) {
                        LOGGER.info(className + ":" + methodName + ": Copy of application edition service policy work classes failed!");
                        return false;
                    }
                }
                // application routing policy work classes
                String sourceWorkclassesPath = sourceApplicationsPath + File.separator + curApplication + File.separator + "workclasses";
                // The application-level workclasses directory gets the same prefix substitution as
                // the edition directories.
                String targetWorkclassesPath = sourceWorkclassesPath.replace(sourcePath, targetPath);
                boolean isSuccess = copyDirectory(sourceWorkclassesPath, targetWorkclassesPath);
                if (!isSuccess) {
                    LOGGER.info(className + ":" + methodName + ": Copy of application routing policy work classes failed!");
                    return false;
                }
            }
        }

        LOGGER.info(className + ":" + methodName + ": Passed!");
        return true;
    }
    
    /*
     * Copies a source directory to a target directory.
     */
    private boolean copyDirectory(String sourceDirPath, String targetDirPath) {
        String methodName = "copyDirectory";
        // A missing source directory returns true without copying, so applications or editions
        // without work classes still pass.
        if (new File(sourceDirPath).exists()) { // Copy if the source directory exists
            try {
                LOGGER.info(className + ":" + methodName + ": copying directory from " + sourceDirPath + " to " + targetDirPath);
                // copy directory
                boolean isSuccess = FileHelper.copyDirectory(sourceDirPath, targetDirPath);
                if (!isSuccess) {
                    LOGGER.info(className + ":" + methodName + ": failed to copy directory from " + sourceDirPath + " to " + targetDirPath);
                    return false;
                }
            } catch(Exception e) {
                LOGGER.info(className + ":" + methodName + ": failed to copy directory from " + sourceDirPath + " to " + targetDirPath);
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a new list of the child directory names under rootConfigPath in the order the helper
     * gives them, logging each one; execute uses it for both applications and editions.
     */
    private List<String> getSourceApplicationList(String rootConfigPath) {
        String methodName = "getSourceApplicationList";
        List<String> applicationList = new ArrayList<String>();
        if (LOGGER != null) {
            LOGGER.info(className + ":" + methodName + ": Looking for the old applications");
        }
        List<String> listOfApplications = FileHelper.getChildrenDirName(rootConfigPath);
        for(String curApplication: listOfApplications) {
            if (LOGGER != null) {
                LOGGER.info("Found node " + curApplication + " in " + rootConfigPath);
            }
            applicationList.add(curApplication);
        }
        return applicationList;
    }
    
    /**
     * Builds its list the same way as getSourceApplicationList and differs only in its log text.
     */
    private List<String> getSourceApplicationEditionList(String rootConfigPath) {
        String methodName = "getSourceApplicationEditionList";
        List<String> applicationEditionList = new ArrayList<String>();
        if (LOGGER != null) {
            LOGGER.info(className + ":" + methodName + ": Looking for the old application editions");
        }
        List<String> listOfApplicationEditions = FileHelper.getChildrenDirName(rootConfigPath);
        for(String curApplicationEdition: listOfApplicationEditions) {
            if (LOGGER != null) {
                LOGGER.info("Found node " + curApplicationEdition + " in " + rootConfigPath);
            }
            applicationEditionList.add(curApplicationEdition);
        }
        return applicationEditionList;
    }

    public String getErrorOutput() {
        return null;
    }

    public String getOutput() {
        return null;
    }

}
