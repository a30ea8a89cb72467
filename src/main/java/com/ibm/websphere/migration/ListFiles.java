/*
 * Static helpers that list the direct children of one directory, regular files or subdirectories,
 * optionally filtered by a name suffix, and return them as absolute paths or bare names. A helper
 * also takes the last component of a path. Every lister returns null when File.listFiles does,
 * meaning the path is not a readable directory, and otherwise returns an array that may be empty.
 * listFiles, listEarDirectory, listWarDirectory and listWarFileNames build their result in one
 * shared static list, clearing it first, while the listDirectory overloads each use a list of
 * their own.
 */
package com.ibm.websphere.migration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ListFiles {
    private static final String[] EMPTY = new String[0];
    private static final String SEPARATOR = File.separator;
    
    private static final String EAR = ".ear";
    private static final String WAR = ".war";
    /**
     * Results are copied out by toArray into a new array, so clearing this list on the next call
     * does not change an array already returned.
     */
    private static final List fileList = new ArrayList();

    public static String[] listFiles(String aPath, String aSuffix) {
    	String[] content = null;
    	File f = null;
    	f = new File(aPath);
        File[] files = f.listFiles();
        if (files == null) {
            return null;
        } else {
            fileList.clear();
            for (int i = 0; i < files.length; i++) {
                // The suffix is tested on the absolute path, which ends with the file name, so
                // .war matches app.war; a null suffix keeps every regular file.
                if (aSuffix != null) {
                    if (files[i].isFile() && 
                    	files[i].getAbsolutePath().endsWith(aSuffix)) {
                    	fileList.add(files[i].getAbsolutePath());
                    }
                } else {
                    if (files[i].isFile()) {
                    	fileList.add(files[i].getAbsolutePath());
                    }
                }
            }
            content = (String[])fileList.toArray(EMPTY);
            return content;
        }
    }

    /**
     * Same filtering as listFiles, but it keeps subdirectories instead of regular files and builds
     * its result in a local list.
     */
    public static String[] listDirectory(String aPath, String aSuffix) {
    	File f = null;
    	List list = new ArrayList();
    	String[] content = null;
    	f = new File(aPath);
        File[] files = f.listFiles();
        if (files == null) {
            return null;
        } else {
            list.clear();
            for (int i = 0; i < files.length; i++) {
                if (aSuffix != null) {
                    if (files[i].isDirectory() && 
                    	files[i].getAbsolutePath().endsWith(aSuffix)) {
                    	list.add(files[i].getAbsolutePath());
                    }
                } else {
                    if (files[i].isDirectory()) {
                    	list.add(files[i].getAbsolutePath());
                    }
                }
            }
            content = (String[])list.toArray(EMPTY);
            return content;
        }
    }

    /**
     * Lists the names of the subdirectories of a path; when isRemove is set,
     * those ending with aSuffix are left out.
     */
    public static String[] listDirectory(String aPath, String aSuffix, boolean isRemove) {
    	File f = null;
    	List list = new ArrayList();
    	String[] content = null;
    	f = new File(aPath);
        File[] files = f.listFiles();
        if (files == null) {
            return null;
        } else {
            list.clear();
            for (int i = 0; i < files.length; i++) {
                // With a null suffix or isRemove false, the else branch returns every subdirectory
                // name, so the flag has effect only when a suffix is given.
                if (aSuffix != null && isRemove) {
                    if (files[i].isDirectory() && 
                    	files[i].getAbsolutePath().endsWith(aSuffix) == false) {
                    	list.add(files[i].getName());
                    }
                } else {
                    if (files[i].isDirectory()) {
                    	list.add(files[i].getName());
                    }
                }
            }
            content = (String[])list.toArray(EMPTY);
            return content;
        }
    }

    /**
     * Unlike listDirectory, the .ear test is on the bare name while the result still holds
     * absolute paths.
     */
    public static String[] listEarDirectory(String aPath) {
    	String[] content = null;
    	File f = null;
    	f = new File(aPath);
        File[] files = f.listFiles();
        if (files == null) {
            return null;
        } else {
            fileList.clear();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory() && 
                	files[i].getName().endsWith(EAR)) {
                	fileList.add(files[i].getAbsolutePath());
                }
            }
            content = (String[])fileList.toArray(EMPTY);
            return content;
        }
    }

    public static String[] listWarDirectory(String aPath) {
    	String[] content = null;
    	File f = null;
    	f = new File(aPath);
        File[] files = f.listFiles();
        if (files == null) {
            return null;
        } else {
            fileList.clear();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory() && 
                	files[i].getName().endsWith(WAR)) {
                	fileList.add(files[i].getAbsolutePath());
                }
            }
            content = (String[])fileList.toArray(EMPTY);
            return content;
        }
    }

    /**
     * Same filter as listWarDirectory, but it returns bare names such as app.war instead of
     * absolute paths.
     */
    public static String[] listWarFileNames(String aPath) {
        File[] files = new File(aPath).listFiles();
        if (files == null) {
            return null;
        } else {
            fileList.clear();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory() && 
                	files[i].getName().endsWith(WAR)) {
		    String name = files[i].getName();
		    fileList.add(name);
                }
            }
            String[] content = (String[])fileList.toArray(EMPTY);
            return content;
        }
    }


    /**
     * Creates aParentDir/aSubDirName together with any missing parents; a directory that already
     * exists also yields false, because mkdirs then returns false.
     */
    private static boolean createSubDir(String aParentDir, String aSubDirName) {
        boolean isCreated = false;
		File f = new File(aParentDir+SEPARATOR+aSubDirName); 
		if (f != null) {
			try {
				isCreated = f.mkdirs();
			} catch (Exception e) {
				isCreated = false;
			}
		}
    	return isCreated;
    }    

	/**
	 * Returns the last path component, or null if the path is null or ends with a separator.
	 */
	public static String getName(String aPath) {
		if (aPath == null || aPath.endsWith(SEPARATOR))
			return null;		
		// With no separator in the path lastIndexOf gives -1, so the whole string is returned; on
		// a system using /, a/b/c.ear gives c.ear.
		aPath = aPath.substring(aPath.lastIndexOf(File.separatorChar) + 1);
		return aPath;
	}

}
