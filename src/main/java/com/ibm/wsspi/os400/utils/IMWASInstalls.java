/*
 * Reads the Installation Manager record /QIBM/UserData/InstallationManager/installed.xml and
 * prints the WebSphere offerings it lists. The package-private constructor parses the file once
 * and keeps its location elements. productsfound reports whether any were read. printIMProducts
 * walks them and prints each child whose id contains com.ibm.websphere and whose name is
 * non-empty, with its version, install path, profile location and product library. A parse error
 * only prints a stack trace and leaves the list null, so productsfound then returns false.
 */
package com.ibm.wsspi.os400.utils;

import com.ibm.ws.os400.utils.VariableString;
import com.ibm.ws.os400.utils.XMLElement;
import com.ibm.ws.os400.utils.XMLElementList;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Purpose of this utility is to return information about the IBM installation manager WebSphere
 * installations on IBMi
 * 
 */
public class IMWASInstalls {

    /**
     * Paths are joined by plain concatenation, so installFilepath keeps its trailing slash and
     * propertiesFilepath its leading one.
     */
    private static String installFilepath = "/QIBM/UserData/InstallationManager/";

    private static String propertiesFilepath = "/properties/os400.properties";

    private static String installFileName = "installed.xml";

    private static String websphereOffering = "com.ibm.websphere";

    /**
     * Location elements from the constructor's parse; stays null when parsing failed.
     */
    private NodeList nodeLst = null;

    /**
     * Parses with entity references left unexpanded, then normalizes the document so adjacent text
     * nodes are merged before the location elements are collected.
     */
    IMWASInstalls()
    {
        try
        {
            File file = new File(installFilepath + installFileName);

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

            // do not resolve external entities
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setExpandEntityReferences(false);

            DocumentBuilder db = dbf.newDocumentBuilder();

            Document doc = db.parse(file);

            doc.getDocumentElement().normalize();

            // read installed.xml file and find all product names
            nodeLst = doc.getElementsByTagName("location");

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * check if there is any product found from the installed.xml
     * 
     * @return if there is any product.
     */
    protected boolean productsfound()
    {
        // False both for a failed parse (null list) and for a file with no location elements.
        if (nodeLst != null && nodeLst.getLength() > 0)
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Prints one block per matching offering, then a total. An exception in the walk prints a
     * trace and stops the output, while a missing or unreadable os400.properties only prints the
     * not-available line for that offering.
     */
    protected void printIMProducts()
    {
        try
        {

            XMLElementList nodes = new XMLElementList(nodeLst);

            System.out.println("--------Webspere Installions for IBM Installation Manager-------------------");

            System.out.println("----------------------------------------------------------------------------");

            int totalWASInstalls = 0;

            // retrieve all properties from the file!

            for (int s = 0; s < nodes.length(); s++)
            {

                XMLElement location = nodes.item(s);
                VariableString installationPath = location.getAttribute("path");

                XMLElementList locationProperties = location.getElements("property");
                //gives all the property names;

                VariableString defaultProfileLocation = null;

                // default profile location populated.
                for (int a = 0; a < locationProperties.length(); a++)
                {
                    XMLElement property = locationProperties.item(a);
                    // The first property whose name contains the profile location key supplies the
                    // value; if none does, the printed location reads null.
                    if (property != null && property.getAttribute("name").toString().contains("was.install.os400.profile.location"))
                    {
                        defaultProfileLocation = property.getAttribute("value");
                        break;
                    }
                }

                location.getAttribute("package");

                XMLElementList children = location.getElements();

                for (int c = 0; c < children.length(); c++)
                {
                    XMLElement child = children.item(c);
                    VariableString id = child.getAttribute("id");

                    // Only children whose id contains the offering prefix and that carry a
                    // non-empty name are counted and printed; other children of the same location
                    // are skipped.
                    if (id != null && id.toString().contains(websphereOffering))
                    {

                        VariableString name = child.getAttribute("name");

                        if (name != null && !name.toString().isEmpty())
                        {
                            // IBM websphere installations.
                            totalWASInstalls++;
                            System.out.println("\nOffering ID:\t\t" + id);
                            System.out.println("Version:\t\t" + child.getAttribute("version"));
                            System.out.println("Installation Location:\t" + installationPath);

                            System.out.println("Default Profile Location:\t" + defaultProfileLocation);

                            try
                            {

                                Properties props = new Properties();

                                // The file path is installationPath's string form followed by
                                // /properties/os400.properties.
                                try (FileInputStream in = new FileInputStream(installationPath + propertiesFilepath)) {
                                    props.load(in);
                                }

                                String library = props.getProperty("WAS_PRODUCT_LIB");
                                // An empty WAS_PRODUCT_LIB is treated the same as a missing one.
                                if (library != null && !library.isEmpty())
                                    System.out.println("Installation Library:\t" + library);
                                else
                                    System.out.println("Installation Library:\tInformation Not Available.");

                            } catch (Exception ex)
                            {
                                System.out.println("Installation Library:\tInformation Not Available.");
                            }
                        }
                    }
                }
            }
            System.out.println("----------------------------------------------------------------------------");

            // The total counts printed offerings across all locations, not location elements.
            System.out.println("Total: " + totalWASInstalls + " products installed.");

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
