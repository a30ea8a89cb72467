/*
 * Declares public string constants used as migration setting keys and values, with no logic, state
 * or required call order.
 */
package com.ibm.websphere.migration;

/**
 * Property names and values used for migration settings.
 */
public class XDConstants {
	/**
	 * In this group each string differs from its field name, so a search for raw key text such as
	 * "targetphome" must use the value.
	 */
	public static final String CELL_PATH = "cellpath";
	public static final String TARGET_PROFILE_HOME = "targetphome";
	public static final String SOAP_PROPERTIES = "soapprop";
	public static final String SSL_PROPERTIES = "sslprop";
	public static final String CONFIG_ROOT = "was.repository.root";
	public static final String NODES_PATH = "nodespath";
	public static final String TARGET_CELL = "targetcell";
	public static final String CONNECT_USER = "username";
	public static final String USER_CREDENTIAL = "password";
	public static final String GLOBAL_SECURITY_ENABLED = "gsenabled";
	
	/**
	 * These two are connection type values, "remote" and "local", rather than setting keys.
	 */
	public static final String CONNECTION_TYPE_SERVER = "remote";
	public static final String CONNECTION_TYPE_STANDALONE = "local";
	/**
	 * In this group each string equals its field name.
	 */
	public static final String SERVER_NAME = "SERVER_NAME";
	public static final String SOAP_PORT = "SOAP_PORT";
	public static final String SOAP_HOST = "SOAP_HOST";
	public static final String RMI_PORT = "RMI_PORT";
	public static final String RMI_HOST = "RMI_HOST";
}
