/*
 * Rewrites a server template XML configuration document by queueing attribute changes and new
 * elements in a diff list and then applying that list to the same document. Lookups walk the DOM
 * depth-first to find the xmi:id of the first element with a given tag and, optionally, a given
 * attribute value. The update entry point gathers those ids into a Properties table, the setup
 * method builds the diff list from them and from fixed ids, and ConfigDiffUtils applies it. Two
 * file checks read a whole file as text and look for fixed attribute substrings, returning false
 * for a missing or unreadable file.
 */
package com.ibm.websphere.migration.helper;

import com.ibm.websphere.migration.diff.ConfigAttribute;
import com.ibm.websphere.migration.diff.ConfigAttributeDiff;
import com.ibm.websphere.migration.diff.ConfigDiffUtils;
import com.ibm.websphere.migration.diff.ConfigElementKey;
import com.ibm.websphere.migration.diff.ServerDiff;
import com.ibm.websphere.migration.diff.ServerFileDiff;

import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DynamicClusterHelper {
	
	// Static helper class, not meant to be instantiated
	private DynamicClusterHelper() {
	}
	
	/**
	 * Depth-first, pre-order search that returns the xmi:id of the first element, in document
	 * order, whose tag equals tag ignoring case. When attrName is not null, that element's
	 * attrName value must also equal attrVal ignoring case; with attrName null, any element with
	 * that tag matches. Returns null when nothing in the subtree matches.
	 */
	public static String getXmiID(Node documentNode, String tag, String attrName, String attrVal) {
		String xmiID=null;
		// Non-element nodes such as text and comments are never matched, but their children are
		// still searched. The node name includes any prefix, so a tag like process:Server must be
		// given with its prefix.
		if ((documentNode.getNodeType()==Node.ELEMENT_NODE) && (documentNode.getNodeName().equalsIgnoreCase(tag))) {
			Element node = (Element) documentNode;
			// A null attrName means the tag alone selects the element, which the jvmEntries lookup
			// relies on.
			if (attrName!=null) { 
				String actualValue=node.getAttribute(attrName);
				// When attrVal is null, equalsIgnoreCase returns false, so a lookup that names an
				// attribute but passes a null value never matches.
				if (actualValue!=null && actualValue.equalsIgnoreCase(attrVal)) {
					xmiID = node.getAttribute("xmi:id");
				}
			} else {
				xmiID = node.getAttribute("xmi:id");
			}
		}
		// Children are searched only when this node gave no id, so a matching ancestor wins over
		// matching descendants. A tag match whose attribute value differs still lets the search
		// descend into nested elements.
		if (xmiID==null) {
			NodeList children = documentNode.getChildNodes();
			for(int i=0; i<children.getLength(); i++) {
				// Each child subtree is searched fully before the next sibling, and the first
				// non-null result ends the loop. Example: if two transportChannels elements are
				// named TCP_2 in different services, the id of the one that appears first is
				// returned.
				xmiID = getXmiID(children.item(i), tag, attrName, attrVal);
				if (xmiID!=null)
					return xmiID;
			}
		}
		// Holds the node's own id, or null when neither this node nor any child matched.
		return xmiID;
	}
	
	/**
	 * Finds the first element with the given tag whose name attribute matches, for example the
	 * transportChannels element named TCP_2.
	 */
	public static String getXmiIDByName(Node document, String tag, String name) {
		return getXmiID(document, tag, "name", name);
	}
	
	/**
	 * Finds the first element with the given tag whose xmi:type matches, for example the
	 * connectors element of type adminservice:SOAPConnector.
	 */
	public static String getXmiIDByXmiType(Node document, String tag, String xmiType) {
		return getXmiID(document, tag, "xmi:type", xmiType);
	}
	
	
	/**
	 * Returns true only when the file exists, can be read as a string, and its text contains all
	 * three processType values Control, Servant and Adjunct, each written in double quotes. The
	 * check is a raw substring search over the whole text, so occurrences anywhere in the file
	 * count.
	 */
	public static boolean isZOSServerTemplate(String file) {
		boolean retVal = false;
		if (FileHelper.doesFileExists(file)) {
			String docStr = null;
			try {
				docStr = FileHelper.getDocumentAsString(file);
			} catch (Exception e) {
				// Any read failure is treated as a negative answer rather than passed to the
				// caller.
				return false;
			}
			if (docStr!=null) {
				// All three substrings are required. A file containing only Control and Servant
				// returns false.
				if (docStr.indexOf("processType=\"Control\"") != -1 &&
					docStr.indexOf("processType=\"Servant\"") != -1 &&
					docStr.indexOf("processType=\"Adjunct\"") != -1) {
					retVal =  true;
				}
			}
		}
		return retVal;
	}
	
	/**
	 * Returns true when the existing, readable file contains serverType="APPLICATION_SERVER"
	 * anywhere in its text. A missing file, a read exception or the absence of that substring
	 * gives false.
	 */
	public static boolean isWASDynamicCluster(String file) {
		boolean retVal = false;
		if (FileHelper.doesFileExists(file)) {
			String docStr = null;
			try {
				docStr = FileHelper.getDocumentAsString(file);
			} catch (Exception e) {
				return false;
			}
			if (docStr!=null) {
				if (docStr.indexOf("serverType=\"APPLICATION_SERVER\"") != -1)
					retVal = true;
			}
		}
		return retVal;
	}
	
	/**
	 * Collects the xmi:ids that the new configuration must reference, builds the diff list from
	 * them, and applies it to doc, returning what ConfigDiffUtils.updateXMLDocument returns. The
	 * same noJvmUpdate flag controls both the jvmEntries lookup here and the system property
	 * additions in the setup method, so the two stay consistent.
	 */
	public static Document updatedDCServerTemplateDocument61To70(Document doc, boolean noJvmUpdate) {
		// Properties is a Hashtable, which rejects null values, so each element looked up below
		// must exist in doc. A missing channel or connector makes put throw NullPointerException
		// before any change is applied.
		Properties props = new Properties();
		// These five channel ids are later joined, space separated, into the transportChannels
		// attributes of the two new chains.
		props.put("TCP_2", DynamicClusterHelper.getXmiIDByName(doc, "transportChannels", "TCP_2"));
		props.put("HTTP_2", DynamicClusterHelper.getXmiIDByName(doc, "transportChannels", "HTTP_2"));
		props.put("TCP_4", DynamicClusterHelper.getXmiIDByName(doc, "transportChannels", "TCP_4"));
		props.put("SSL_2", DynamicClusterHelper.getXmiIDByName(doc, "transportChannels", "SSL_2"));
		props.put("HTTP_4", DynamicClusterHelper.getXmiIDByName(doc, "transportChannels", "HTTP_4"));
		
		// The connector ids are found by xmi:type rather than by name. The SOAP id becomes the
		// preferredConnector and remoteAdminProtocol value.
		props.put("adminservice:SOAPConnector", DynamicClusterHelper.getXmiIDByXmiType(doc, "connectors", "adminservice:SOAPConnector"));
		props.put("adminservice:RMIConnector", DynamicClusterHelper.getXmiIDByXmiType(doc, "connectors", "adminservice:RMIConnector"));
		// With noJvmUpdate true the jvmEntries key is never stored, and the setup method does not
		// read it in that case.
		if (noJvmUpdate==false)
			props.put("jvmEntries", DynamicClusterHelper.getXmiID(doc, "jvmEntries", null, null));
		
		
		// The elements placed in the diff list are created with doc as their owner, so they can be
		// inserted into this same document.
		ServerDiff diffList = setupDynamicClusterDiffList61To70(doc, props, noJvmUpdate);
		return ConfigDiffUtils.updateXMLDocument(doc, diffList);
	}

	/**
	 * Builds a ServerFileDiff without attaching anything to doc. The diff sets three attributes on
	 * the admin service and enables the SOAP and RMI connectors. It also adds new connectors,
	 * transport channels, chains, thread pools, a SIP stack and ORB properties, plus two JVM
	 * system properties unless noJvmUpdate is true. Each entry pairs a child key (element name
	 * plus an optional identifying attribute) with a parent key that selects where the change
	 * applies. props must hold the ids gathered by updatedDCServerTemplateDocument61To70.
	 */
	public static ServerDiff setupDynamicClusterDiffList61To70(Document doc, Properties props, boolean noJvmUpdate) {
		
		// Namespace URI bound to the xmi prefix for each xmi:type and xmi:id set with
		// setAttributeNS below.
		final String NS_XMI="http://www.omg.org/XMI";
		ServerDiff diffList = new ServerFileDiff();	
		
		Element elemToAdd = null;
		ConfigElementKey parentKey = null;
		ConfigElementKey childKey = null;
		ConfigAttribute configAttribute = null;

		
		String xmlElementAddName = null;
		String xmlAttributeAddName = null;
		String xmlAttributeAddValue = null;
		// Never assigned, so each attribute entry passes null as the value to delete.
		String xmlAttributeDeleteValue = null;
		
		// Only the first attribute change, preferredConnector, passes this value (2, modified). Every
		// later call passes 0 directly.
		int actionType = ConfigAttributeDiff.OPERATION_MODIFIED;
		
		String xmlElementToLookFor = null;
		
		// Setup constants
		String SOAPConnectorXmiID = (String)props.get("adminservice:SOAPConnector");
		// These two ids come from the document. The JSR160 and IPC ids below are fixed strings
		// that must match the xmi:id given to the elements added later.
		String RMIConnectorXmiID = (String)props.get("adminservice:RMIConnector");
		String JSR160RMIConnectorXmiID = "JSR160RMIConnector_1227114591781";
		// localAdminProtocol is set to this id, so it must equal the xmi:id of the IPC connector
		// element created further down.
		String IPCConnectorXmiID = "IPCConnector_1227114591781";
		
		
		//<services xmi:type="adminservice:AdminService" xmi:id="AdminService_1" enable="true" preferredConnector="SOAPConnector_1" localAdminProtocol="IPCConnector_1227114591781" remoteAdminProtocol="SOAPConnector_1">

		xmlAttributeAddName = "preferredConnector";
		// The admin service is identified as the services element with xmi:type
		// adminservice:AdminService under process:Server. The parent key here carries only a name,
		// with no key attribute.
		xmlAttributeAddValue = SOAPConnectorXmiID;
		xmlElementToLookFor = "services";
		childKey = new ConfigElementKey();
		childKey.setName(xmlElementToLookFor);
		configAttribute = new ConfigAttribute();
		configAttribute.setName("xmi:type");
		configAttribute.setValue("adminservice:AdminService");
		childKey.setKeyAttribute(configAttribute);
		parentKey = new ConfigElementKey();
		parentKey.setName("process:Server");
		ConfigDiffUtils.addAttributeToDifferences(diffList, childKey, parentKey, xmlAttributeAddName, xmlAttributeDeleteValue, xmlAttributeAddValue, actionType);

		// Targets the same admin service element as the previous entry; only the attribute name
		// and value differ.
		xmlAttributeAddName = "localAdminProtocol";
		xmlAttributeAddValue = IPCConnectorXmiID;
		xmlElementToLookFor = "services";
		childKey = new ConfigElementKey();
		childKey.setName(xmlElementToLookFor);
		configAttribute = new ConfigAttribute();
		configAttribute.setName("xmi:type");
		configAttribute.setValue("adminservice:AdminService");
		childKey.setKeyAttribute(configAttribute);
		parentKey = new ConfigElementKey();
		parentKey.setName("process:Server");
		ConfigDiffUtils.addAttributeToDifferences(diffList, childKey, parentKey, xmlAttributeAddName, xmlAttributeDeleteValue, xmlAttributeAddValue, 0);
	  
		xmlAttributeAddName = "remoteAdminProtocol";
		xmlAttributeAddValue = SOAPConnectorXmiID;
		xmlElementToLookFor = "services";
		childKey = new ConfigElementKey();
		childKey.setName(xmlElementToLookFor);
		configAttribute = new ConfigAttribute();
		configAttribute.setName("xmi:type");
		configAttribute.setValue("adminservice:AdminService");
		childKey.setKeyAttribute(configAttribute);
		parentKey = new ConfigElementKey();
		parentKey.setName("process:Server");
		ConfigDiffUtils.addAttributeToDifferences(diffList, childKey, parentKey, xmlAttributeAddName, xmlAttributeDeleteValue, xmlAttributeAddValue, 0);
		
		// <connectors xmi:type="adminservice:SOAPConnector" xmi:id="SOAPConnector_1" enable="true" properties="Property_1" />
		xmlAttributeAddName = "enable";
		// Both existing connectors are set to enable=true. The child key picks the connector by
		// xmi:type, and the parent key narrows it to the services element of type
		// adminservice:AdminService.
		xmlAttributeAddValue = "true";
		xmlElementToLookFor = "connectors";
		childKey = new ConfigElementKey();
		childKey.setName(xmlElementToLookFor);
		configAttribute = new ConfigAttribute();
		configAttribute.setName("xmi:type");
		configAttribute.setValue("adminservice:SOAPConnector");
		childKey.setKeyAttribute(configAttribute);
		parentKey = new ConfigElementKey();
		parentKey.setName("services");
		configAttribute = new ConfigAttribute();
		configAttribute.setName("xmi:type");
		configAttribute.setValue("adminservice:AdminService");
		parentKey.setKeyAttribute(configAttribute);

		ConfigDiffUtils.addAttributeToDifferences(diffList, childKey, parentKey, xmlAttributeAddName, xmlAttributeDeleteValue, xmlAttributeAddValue, 0);

		
		// Enable RMI connector
		xmlAttributeAddName = "enable";
		xmlAttributeAddValue = "true";
		xmlElementToLookFor = "connectors";
		childKey = new ConfigElementKey();
		childKey.setName(xmlElementToLookFor);
		configAttribute = new ConfigAttribute();
		configAttribute.setName("xmi:type");
		configAttribute.setValue("adminservice:RMIConnector");
		childKey.setKeyAttribute(configAttribute);
		parentKey = new ConfigElementKey();
		parentKey.setName("services");
		configAttribute = new ConfigAttribute();
		configAttribute.setName("xmi:type");
		configAttribute.setValue("adminservice:AdminService");
		parentKey.setKeyAttribute(configAttribute);
		ConfigDiffUtils.addAttributeToDifferences(diffList, childKey, parentKey, xmlAttributeAddName, xmlAttributeDeleteValue, xmlAttributeAddValue, 0);

		
		// <connectors xmi:type="adminservice:JSR160RMIConnector" xmi:id="JSR160RMIConnector_1227114591781" enable="true" />
		xmlElementAddName = "connectors";
		
		// createElement makes doc the owner of the new node. Under DOM rules, a node owned by
		// another document could not be inserted here without being imported first.
		elemToAdd = doc.createElement(xmlElementAddName);
		elemToAdd.setAttributeNS(NS_XMI, "xmi:type", "adminservice:JSR160RMIConnector");
		elemToAdd.setAttributeNS(NS_XMI, "xmi:id", JSR160RMIConnectorXmiID);
		elemToAdd.setAttribute("enable", "true");
		
		// An added element gets a child key that holds only its element name, while the element
		// itself carries all of its attributes.
		childKey = new ConfigElementKey();
		childKey.setName(xmlElementAddName);
		
		parentKey = new ConfigElementKey();
		parentKey.setName("services");
		configAttribute = new ConfigAttribute();
		configAttribute.setName("xmi:type");
		configAttribute.setValue("adminservice:AdminService");
		parentKey.setKeyAttribute(configAttribute);

		ConfigDiffUtils.addElementToDifferences(diffList, childKey, parentKey, elemToAdd, 0);

		
		xmlElementAddName = "connectors";
		elemToAdd = doc.createElement(xmlElementAddName);
		elemToAdd.setAttributeNS(NS_XMI, "xmi:type", "adminservice:IPCConnector");
		elemToAdd.setAttributeNS(NS_XMI, "xmi:id", IPCConnectorXmiID);
		elemToAdd.setAttribute("enable", "true");
		
		// The IPC connector gets a nested properties child that sets requestTimeout to 600.
		// appendChild places it inside the new connector, so both are added as one entry.
		Element propertyToAdd = doc.createElement("properties");
		propertyToAdd.setAttributeNS(NS_XMI, "xmi:id", "Property_1227114591782");
		propertyToAdd.setAttribute("name", "requestTimeout");
		propertyToAdd.setAttribute("value", "600");
		elemToAdd.appendChild(propertyToAdd);
		
		childKey = new ConfigElementKey();
		childKey.setName(xmlElementAddName);
		
		parentKey = new ConfigElementKey();
		parentKey.setName("services");
		configAttribute = new ConfigAttribute();
		configAttribute.setName("xmi:type");
		configAttribute.setValue("adminservice:AdminService");
		parentKey.setKeyAttribute(configAttribute);

		ConfigDiffUtils.addElementToDifferences(diffList, childKey, parentKey, elemToAdd, 0);
				
		// Setup transport channels
		
		// Channel ids referenced by the transport chains
		String HTTPQueueChannel1XmiID = "HTTPQueueInboundChannel_1227114591781";
		String WebContainerChannel5XmiID = "WebContainerInboundChannel_1227114591785";
		// Example: if TCP_2 and HTTP_2 resolved to ids A and B, the value is A B followed by the
		// two fixed channel ids, with single spaces between them and in the order written here.
		String DCHTTPQueueTransportChain2TransportChannelsValue = props.get("TCP_2") + " " +
									props.get("HTTP_2") + " " +
									HTTPQueueChannel1XmiID + " " +
									WebContainerChannel5XmiID;
		
		String HTTPQueueChannel2XmiID = "HTTPQueueInboundChannel_1227114591782";
		String WebContainerChannel6XmiID = "WebContainerInboundChannel_1227114591786";
		// The secure chain lists five ids: TCP_4, SSL_2 and HTTP_4 from the document, then the
		// second queue channel and the second web container channel.
		String DCHTTPQueueTransportChain4TransportChannelsValue = props.get("TCP_4") + " " +
									props.get("SSL_2") + " " +
									props.get("HTTP_4") + " " +
									HTTPQueueChannel2XmiID + " " +
									WebContainerChannel6XmiID;
		
										
		// The four new channels go under the services element whose xmi:type is
		// channelservice:TransportChannelService. Their xmi:ids are the ones already placed in the
		// chain strings, so the chains point at these elements.
		xmlElementAddName = "transportChannels";
		
		elemToAdd = doc.createElement(xmlElementAddName);
		elemToAdd.setAttributeNS(NS_XMI, "xmi:type", "channelservice.channels:HTTPQueueInboundChannel");
		elemToAdd.setAttributeNS(NS_XMI, "xmi:id", HTTPQueueChannel1XmiID);
		elemToAdd.setAttribute("name", "HTTPQ_1");
		elemToAdd.setAttribute("discriminationWeight", "1");
		
		childKey = new ConfigElementKey();
		childKey.setName(xmlElementAddName);
		
		parentKey = new ConfigElementKey();
		parentKey.setName("services");
		configAttribute = new ConfigAttribute();
		configAttribute.setName("xmi:type");
		configAttribute.setValue("channelservice:TransportChannelService");
		parentKey.setKeyAttribute(configAttribute);

		ConfigDiffUtils.addElementToDifferences(diffList, childKey, parentKey, elemToAdd, 0);
		
		
		
		xmlElementAddName = "transportChannels";
		elemToAdd = doc.createElement(xmlElementAddName);
		elemToAdd.setAttributeNS(NS_XMI, "xmi:type", "channelservice.channels:HTTPQueueInboundChannel");
		elemToAdd.setAttributeNS(NS_XMI, "xmi:id", HTTPQueueChannel2XmiID);
		elemToAdd.setAttribute("name", "HTTPQ_2");
		elemToAdd.setAttribute("discriminationWeight", "1");
		
		childKey = new ConfigElementKey();
		childKey.setName(xmlElementAddName);
		
		parentKey = new ConfigElementKey();
		parentKey.setName("services");
		configAttribute = new ConfigAttribute();
		configAttribute.setName("xmi:type");
		configAttribute.setValue("channelservice:TransportChannelService");
		parentKey.setKeyAttribute(configAttribute);

		ConfigDiffUtils.addElementToDifferences(diffList, childKey, parentKey, elemToAdd, 0);

		
		
		xmlElementAddName = "transportChannels";
		elemToAdd = doc.createElement(xmlElementAddName);
		elemToAdd.setAttributeNS(NS_XMI, "xmi:type", "channelservice.channels:WebContainerInboundChannel");
		elemToAdd.setAttributeNS(NS_XMI, "xmi:id", WebContainerChannel5XmiID);
		elemToAdd.setAttribute("name", "WCC_5");
		elemToAdd.setAttribute("discriminationWeight", "10");
		elemToAdd.setAttribute("writeBufferSize", "32768");
		
		childKey = new ConfigElementKey();
		childKey.setName(xmlElementAddName);
		
		parentKey = new ConfigElementKey();
		parentKey.setName("services");
		configAttribute = new ConfigAttribute();
		configAttribute.setName("xmi:type");
		configAttribute.setValue("channelservice:TransportChannelService");
		parentKey.setKeyAttribute(configAttribute);

		ConfigDiffUtils.addElementToDifferences(diffList, childKey, parentKey, elemToAdd, 0);
		
		
		xmlElementAddName = "transportChannels";
		elemToAdd = doc.createElement(xmlElementAddName);
		elemToAdd.setAttributeNS(NS_XMI, "xmi:type", "channelservice.channels:WebContainerInboundChannel");
		elemToAdd.setAttributeNS(NS_XMI, "xmi:id", WebContainerChannel6XmiID);
		elemToAdd.setAttribute("name", "WCC_6");
		elemToAdd.setAttribute("discriminationWeight", "10");
		elemToAdd.setAttribute("writeBufferSize", "32768");
		
		childKey = new ConfigElementKey();
		childKey.setName(xmlElementAddName);
		
		parentKey = new ConfigElementKey();
		parentKey.setName("services");
		configAttribute = new ConfigAttribute();
		configAttribute.setName("xmi:type");
		configAttribute.setValue("channelservice:TransportChannelService");
		parentKey.setKeyAttribute(configAttribute);

		ConfigDiffUtils.addElementToDifferences(diffList, childKey, parentKey, elemToAdd, 0);

		
		
		
		// A chain refers to its channels through the space-separated transportChannels attribute
		// built above. It is added under the same transport channel service as the channels.
		xmlElementAddName = "chains";
		elemToAdd = doc.createElement(xmlElementAddName);
		elemToAdd.setAttributeNS(NS_XMI, "xmi:id", "Chain_1227114591783");
		elemToAdd.setAttribute("name", "HttpQueueInboundDefault");
		elemToAdd.setAttribute("enable", "true");
		elemToAdd.setAttribute("transportChannels", DCHTTPQueueTransportChain2TransportChannelsValue);
		
		childKey = new ConfigElementKey();
		childKey.setName(xmlElementAddName);
		parentKey = new ConfigElementKey();
		parentKey.setName("services");
		configAttribute = new ConfigAttribute();
		configAttribute.setName("xmi:type");
		configAttribute.setValue("channelservice:TransportChannelService");
		parentKey.setKeyAttribute(configAttribute);
		
		ConfigDiffUtils.addElementToDifferences(diffList, childKey, parentKey, elemToAdd, 0);
		
		
		
		xmlElementAddName = "chains";
		elemToAdd = doc.createElement(xmlElementAddName);
		elemToAdd.setAttributeNS(NS_XMI, "xmi:id", "Chain_1227114591784");
		elemToAdd.setAttribute("name", "HttpQueueInboundDefaultSecure");
		elemToAdd.setAttribute("enable", "true");
		elemToAdd.setAttribute("transportChannels", DCHTTPQueueTransportChain4TransportChannelsValue);
		
		childKey = new ConfigElementKey();
		childKey.setName(xmlElementAddName);
		parentKey = new ConfigElementKey();
		parentKey.setName("services");
		configAttribute = new ConfigAttribute();
		configAttribute.setName("xmi:type");
		configAttribute.setValue("channelservice:TransportChannelService");
		parentKey.setKeyAttribute(configAttribute);
		
		ConfigDiffUtils.addElementToDifferences(diffList, childKey, parentKey, elemToAdd, 0);		
		
		// Setup thread pool
		xmlElementAddName = "threadPools";
		// Three thread pools are added under the services element of type
		// threadpoolmanager:ThreadPoolManager, each with its own fixed xmi:id. This first one has
		// minimumSize 35 and maximumSize 41.
		elemToAdd = doc.createElement(xmlElementAddName);
		elemToAdd.setAttributeNS(NS_XMI, "xmi:id", "ThreadPool_1227114591789");
		elemToAdd.setAttribute("minimumSize", "35");
		elemToAdd.setAttribute("maximumSize", "41");
		elemToAdd.setAttribute("inactivityTimeout", "3500");
		elemToAdd.setAttribute("name", "SIBJMSRAThreadPool");
		elemToAdd.setAttribute("description", "Service Integration Bus JMS Resource Adapter thread pool");
		
		childKey = new ConfigElementKey();
		childKey.setName(xmlElementAddName);
		
		parentKey = new ConfigElementKey();
		parentKey.setName("services");
		configAttribute = new ConfigAttribute();
		configAttribute.setName("xmi:type");
		configAttribute.setValue("threadpoolmanager:ThreadPoolManager");
		parentKey.setKeyAttribute(configAttribute);

		ConfigDiffUtils.addElementToDifferences(diffList, childKey, parentKey, elemToAdd, 0);
		

		xmlElementAddName = "threadPools";
		elemToAdd = doc.createElement(xmlElementAddName);
		elemToAdd.setAttributeNS(NS_XMI, "xmi:id", "ThreadPool_1227114591790");
		elemToAdd.setAttribute("minimumSize", "1");
		elemToAdd.setAttribute("maximumSize", "40");
		elemToAdd.setAttribute("name", "WMQCommonServices");
		elemToAdd.setAttribute("description", "WebSphere MQ common services thread pool");
		
		// The customProperties child is nested inside the WMQCommonServices pool and is added
		// together with it.
		propertyToAdd = doc.createElement("customProperties");
		propertyToAdd.setAttributeNS(NS_XMI, "xmi:id", "Property_1227114591790");
		propertyToAdd.setAttribute("name", "com.ibm.websphere.threadpool.disableHungThreadDetection");
		propertyToAdd.setAttribute("value", "true");
		propertyToAdd.setAttribute("required", "false");
		elemToAdd.appendChild(propertyToAdd);		
		
		childKey = new ConfigElementKey();
		childKey.setName(xmlElementAddName);
		
		parentKey = new ConfigElementKey();
		parentKey.setName("services");
		configAttribute = new ConfigAttribute();
		configAttribute.setName("xmi:type");
		configAttribute.setValue("threadpoolmanager:ThreadPoolManager");
		parentKey.setKeyAttribute(configAttribute);

		ConfigDiffUtils.addElementToDifferences(diffList, childKey, parentKey, elemToAdd, 0);		
				
		xmlElementAddName = "threadPools";
		elemToAdd = doc.createElement(xmlElementAddName);
		elemToAdd.setAttributeNS(NS_XMI, "xmi:id", "ThreadPool_1227114591791");
		elemToAdd.setAttribute("minimumSize", "5");
		elemToAdd.setAttribute("maximumSize", "25");
		elemToAdd.setAttribute("name", "WMQJCAResourceAdapter");
		elemToAdd.setAttribute("description", "wmqJcaRaThreadPoolDescription");
		
		childKey = new ConfigElementKey();
		childKey.setName(xmlElementAddName);
		
		parentKey = new ConfigElementKey();
		parentKey.setName("services");
		configAttribute = new ConfigAttribute();
		configAttribute.setName("xmi:type");
		configAttribute.setValue("threadpoolmanager:ThreadPoolManager");
		parentKey.setKeyAttribute(configAttribute);

		ConfigDiffUtils.addElementToDifferences(diffList, childKey, parentKey, elemToAdd, 0);		
		
		
		// Setup stack timers
		xmlElementAddName = "stack";
		// A stack element holding an empty timers child is added under the components element of
		// type applicationserver.sipcontainer:SIPContainer.
		elemToAdd = doc.createElement(xmlElementAddName);
		elemToAdd.setAttributeNS(NS_XMI, "xmi:id", "Stack_1227114592906");
		
		propertyToAdd = doc.createElement("timers");
		propertyToAdd.setAttributeNS(NS_XMI, "xmi:id", "Timers_1227114592906");
		elemToAdd.appendChild(propertyToAdd);		
		
		childKey = new ConfigElementKey();
		childKey.setName(xmlElementAddName);
		
		parentKey = new ConfigElementKey();
		parentKey.setName("components");
		configAttribute = new ConfigAttribute();
		configAttribute.setName("xmi:type");
		configAttribute.setValue("applicationserver.sipcontainer:SIPContainer");
		parentKey.setKeyAttribute(configAttribute);

		ConfigDiffUtils.addElementToDifferences(diffList, childKey, parentKey, elemToAdd, 0);

		
		// <properties xmi:id="Property_1" name="com.ibm.ws.orb.transport.WSSSLServerSocketFactoryName" value="com.ibm.ws.security.orbssl.WSSSLServerSocketFactoryImpl" />
		xmlElementAddName = "properties";
		
		// Two ORB properties are added under the services element of type orb:ObjectRequestBroker.
		// They name the SSL server and SSL client socket factory classes.
		elemToAdd = doc.createElement(xmlElementAddName);
		elemToAdd.setAttributeNS(NS_XMI, "xmi:id", "Property_1227114591784");
		elemToAdd.setAttribute("name", "com.ibm.ws.orb.transport.WSSSLServerSocketFactoryName");
		elemToAdd.setAttribute("value", "com.ibm.ws.security.orbssl.WSSSLServerSocketFactoryImpl");
		
		childKey = new ConfigElementKey();
		childKey.setName(xmlElementAddName);
		
		parentKey = new ConfigElementKey();
		parentKey.setName("services");
		configAttribute = new ConfigAttribute();
		configAttribute.setName("xmi:type");
		configAttribute.setValue("orb:ObjectRequestBroker");
		parentKey.setKeyAttribute(configAttribute);

		ConfigDiffUtils.addElementToDifferences(diffList, childKey, parentKey, elemToAdd, 0);
		

		xmlElementAddName = "properties";
		
		elemToAdd = doc.createElement(xmlElementAddName);
		elemToAdd.setAttributeNS(NS_XMI, "xmi:id", "Property_1227114591785");
		elemToAdd.setAttribute("name", "com.ibm.ws.orb.transport.WSSSLClientSocketFactoryName");
		elemToAdd.setAttribute("value", "com.ibm.ws.security.orbssl.WSSSLClientSocketFactoryImpl");
		
		childKey = new ConfigElementKey();
		childKey.setName(xmlElementAddName);
		
		parentKey = new ConfigElementKey();
		parentKey.setName("services");
		configAttribute = new ConfigAttribute();
		configAttribute.setName("xmi:type");
		configAttribute.setValue("orb:ObjectRequestBroker");
		parentKey.setKeyAttribute(configAttribute);

		ConfigDiffUtils.addElementToDifferences(diffList, childKey, parentKey, elemToAdd, 0);
		
		
		// Skipped when noJvmUpdate is true; in that case props has no jvmEntries entry.
		if (noJvmUpdate==false)
		{
			// Id of the first jvmEntries element in document order, so both system properties
			// target that one element.
			String jvmEntriesXmiID = (String)props.get("jvmEntries");
			
			// Add security debug system properties to the jvmEntries element
			
			xmlElementAddName = "systemProperties";
			
			elemToAdd = doc.createElement(xmlElementAddName);
			elemToAdd.setAttributeNS(NS_XMI, "xmi:id", "Property_1227114591796");
			elemToAdd.setAttribute("name", "com.ibm.security.jgss.debug");
			elemToAdd.setAttribute("value", "off");
			elemToAdd.setAttribute("required", "false");			
			
			childKey = new ConfigElementKey();
			childKey.setName(xmlElementAddName);
					
			parentKey = new ConfigElementKey();
			parentKey.setName("jvmEntries");
			configAttribute = new ConfigAttribute();
			configAttribute.setName("xmi:id");
			// The parent jvmEntries element is selected by its xmi:id rather than by its type.
			configAttribute.setValue(jvmEntriesXmiID);
			parentKey.setKeyAttribute(configAttribute);
	
			ConfigDiffUtils.addElementToDifferences(diffList, childKey, parentKey, elemToAdd, 0);
			
			
			// The second debug property uses the same parent key as the first.
			xmlElementAddName = "systemProperties";
			
			elemToAdd = doc.createElement(xmlElementAddName);
			elemToAdd.setAttributeNS(NS_XMI, "xmi:id", "Property_1227114591797");
			elemToAdd.setAttribute("name", "com.ibm.security.krb5.Krb5Debug");
			elemToAdd.setAttribute("value", "off");
			elemToAdd.setAttribute("required", "false");			
			
			childKey = new ConfigElementKey();
			childKey.setName(xmlElementAddName);
					
			parentKey = new ConfigElementKey();
			parentKey.setName("jvmEntries");
			configAttribute = new ConfigAttribute();
			configAttribute.setName("xmi:id");
			configAttribute.setValue(jvmEntriesXmiID);
			parentKey.setKeyAttribute(configAttribute);
	
			ConfigDiffUtils.addElementToDifferences(diffList, childKey, parentKey, elemToAdd, 0);
		}
		
		// Nothing is applied here; updatedDCServerTemplateDocument61To70 passes this list to
		// ConfigDiffUtils.updateXMLDocument, which applies it.
		return diffList;
	}
}
