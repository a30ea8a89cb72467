/*
 * Wraps java.io and java.nio file calls and JAXP parsing and serialization behind static methods
 * that take path strings. The directory helpers report failure by returning false, while the copy
 * and XML helpers throw, so callers must handle both styles. copyDirectory walks the tree
 * recursively and hands every file to copyFile.
 */
package com.ibm.websphere.migration.helper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * File and XML document helpers shared by the migration steps. All members are static.
 */
public class FileHelper {
	
	// Static helper class, not meant to be instantiated
	private FileHelper() {
	}
	
	/**
	 * True when the path names a regular file.
	 */
	public static boolean doesFileExists(String file) {
		// isFile is false for directories and for paths that do not exist, so false does not mean
		// the path is free.
		return new File(file).isFile();
	}
	
	public static boolean doesDirectoryExists(String dir) {
		return new File(dir).isDirectory();
	}
	
	/**
	 * Names of the immediate sub-directories of dir, sorted; empty when dir does not exist.
	 */
	public static List<String> getChildrenDirName(String dir) {
		List<String> names = new ArrayList<String>();
		// listFiles returns null when dir is missing or is not a directory, and the null check
		// turns both cases into an empty list.
		File[] children = new File(dir).listFiles();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				if (children[i].isDirectory()) {
					names.add(children[i].getName());
				}
			}
		}
		// A null comparator sorts in natural String order, which is case sensitive, so "B" comes
		// before "a".
		names.sort(null);
		return names;
	}
	
	/**
	 * Copies the tree src so that dst becomes its copy, creating dst and its parents, merging into
	 * an existing dst and overwriting files there. Returns false when src is not a directory.
	 */
	public static boolean copyDirectory(String src, String dst) throws IOException {
		File srcDir = new File(src);
		if (!srcDir.isDirectory()) {
			return false;
		}
		File dstDir = new File(dst);
		// An existing dst is kept and merged into; only a failure to create a missing dst throws.
		if (!dstDir.isDirectory() && !dstDir.mkdirs()) {
			throw new IOException("cannot create directory " + dst);
		}
		String[] names = srcDir.list();
		// list() gives no order, so sorting makes the copy order repeatable.
		Arrays.sort(names);
		for (int i = 0; i < names.length; i++) {
			File child = new File(srcDir, names[i]);
			String target = dst + File.separator + names[i];
			if (child.isDirectory()) {
				copyDirectory(child.getPath(), target);
			} else {
				copyFile(child.getPath(), target);
			}
		}
		return true;
	}
	
	/**
	 * Copies one file, overwriting to and creating its parent directories.
	 */
	public static void copyFile(String from, String to) throws IOException {
		File toFile = new File(to);
		// The absolute form is taken because a bare relative name such as "a.xml" has no parent
		// otherwise, which would skip the directory creation.
		File parent = toFile.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
			throw new IOException("cannot create directory " + parent);
		}
		Files.copy(new File(from).toPath(), toFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
	
	/**
	 * Creates dir and its parents; true also when it already exists.
	 */
	public static boolean createDirectory(String dir) {
		File file = new File(dir);
		// mkdirs returns false when the directory already exists, so isDirectory turns that case
		// into success.
		return file.mkdirs() || file.isDirectory();
	}
	
	/**
	 * Deletes dir with everything below it.
	 */
	public static boolean deleteDir(File dir) {
		// Children are deleted depth first, and the first failure stops the walk and leaves the
		// rest in place; for a plain file listFiles is null and only delete runs.
		File[] children = dir.listFiles();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				if (!deleteDir(children[i])) {
					return false;
				}
			}
		}
		return dir.delete();
	}
	
	public static String getDocumentAsString(String file) throws IOException {
		// Reads the whole file into memory and decodes it as UTF-8 whatever encoding its XML
		// declaration names; malformed bytes become replacement characters.
		return new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8);
	}
	
	/**
	 * Parses the file; like the steps' own builders, the parser is not namespace aware.
	 */
	public static Document getXMLDocument(String file) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file));
	}
	
	/**
	 * Writes the whole document to file as UTF-8 XML with a declaration, whitespace as parsed,
	 * overwriting the file.
	 */
	public static void writeXMLDocument(Document document, String file) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
		// Opening the stream truncates the file at once, so a failed transform leaves it partly
		// written; the finally block still closes the stream.
		OutputStream out = new FileOutputStream(file);
		try {
			transformer.transform(new DOMSource(document), new StreamResult(out));
		} finally {
			out.close();
		}
	}
}
