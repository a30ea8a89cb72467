/*
 * Names the serverType attribute values of middleware server entries. The migration tests write
 * JBOSS_SERVER and APPLICATION_SERVER into serverindex documents and expect them to be told apart.
 */
package com.ibm.ws.xd.util;

/**
 * serverType values of the middleware servers in serverindex.xml.
 */
public class MiddlewareServerConstants {
    public static final String JBOSS_SERVER = "JBOSS_SERVER";
    public static final String APPLICATION_SERVER = "APPLICATION_SERVER";
    public static final String APACHE_SERVER = "APACHE_SERVER";
    public static final String TOMCAT_SERVER = "TOMCAT_SERVER";
    public static final String LIBERTY_SERVER = "LIBERTY_SERVER";
    public static final String WEBLOGIC_SERVER = "WEBLOGIC_SERVER";
}
