/*
 * Supplies the attributes that tell apart repeated elements in a server configuration file, by
 * registering element-name to attribute-name pairs in the shared map when the class loads.
 * getServerKeyattributeName reads that map and returns null for names not listed, so such elements
 * are keyed by name alone.
 */
package com.ibm.websphere.migration.diff;

public class ServerFileDiff extends ServerDiff {
	static {
		serverKeyattributeNames.put("services","xmi:type");
		serverKeyattributeNames.put("connectors","xmi:type");
		serverKeyattributeNames.put("properties","name");
		serverKeyattributeNames.put("interceptors","name");
		serverKeyattributeNames.put("plugins","name");
		serverKeyattributeNames.put("cacheGroups","name");
		serverKeyattributeNames.put("members","adapterBeanName");
		serverKeyattributeNames.put("components","xmi:type");
		serverKeyattributeNames.put("threadPool","name");
		serverKeyattributeNames.put("threadPools","name");
		serverKeyattributeNames.put("transportChannels","name");
		serverKeyattributeNames.put("chains","name");
		serverKeyattributeNames.put("drsSettings","messageBrokerDomainName");
		serverKeyattributeNames.put("sessionDRSPersistence","messageBrokerDomainName");
        serverKeyattributeNames.put("systemProperties", "name");
        serverKeyattributeNames.put("environment", "name");
        serverKeyattributeNames.put("processDefinitions", "processType");
        // These elements are keyed by xmi:id, so they match only when the id is the same in both
        // documents.
        serverKeyattributeNames.put("execution", "xmi:id");
        serverKeyattributeNames.put("monitoringPolicy", "xmi:id");
        serverKeyattributeNames.put("jvmEntries", "xmi:id");
	}
	
	public String getServerKeyattributeName(String name){
		return (String) serverKeyattributeNames.get(name);
	}
}
