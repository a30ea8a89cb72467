/*
 * Records configuration differences as diff entries on a ServerDiff, then replays them onto a DOM
 * document. updateXMLDocument builds a list of target keys that runs parallel to the diff list and
 * then starts processXMLDocument. That method walks the tree depth-first and applies each matching
 * diff through replaceAttribute or replaceElement. Each applied entry is removed from both lists,
 * so the two lists are shared mutable state and must stay index-aligned, and the list returned by
 * getConfigDiffList is emptied of applied diffs.
 */
package com.ibm.websphere.migration.diff;

import com.ibm.ws.webservices.engine.utils.XMLUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ConfigDiffUtils {
	public static final String className = "ConfigDiffUtils";
	
	/**
	 * @param serverDiff
	 * @param element
	 * @param operation
	 *            - ADDED, REMOVED, MODIFIED
	 */
	public static void addElementToDifferences(ServerDiff serverDiff,
            ConfigElementKey elementKey, ConfigElementKey parentKey,
            Element element, int operation) {
		ConfigElementDiff configElementDiff = new ConfigElementDiff();
		configElementDiff.setElementKey(elementKey);		
		configElementDiff.setParentElementKey(parentKey);
		configElementDiff.setElement(element);
		configElementDiff.setType(ConfigNodeDiff.TYPE_ELEMENT);
		configElementDiff.setOperation(operation);
		// Appending keeps diffs in the order they were recorded, which is the order
		// updateXMLDocument pairs them with their target keys.
		serverDiff.getConfigDiffList().add(configElementDiff);
	}

	public static void addAttributeToDifferences(ServerDiff serverDiff,
            ConfigElementKey elementKey, ConfigElementKey parentKey,
            String attributeName, String oldValue, String newValue,
            int operation) {
		ConfigAttributeDiff configAttributeDiff = new ConfigAttributeDiff();
		configAttributeDiff.setAttributeName(attributeName);
		configAttributeDiff
				.setElementKey(elementKey);
		// elementKey locates the element that owns the attribute, while parentKey is compared by
		// isSameParent against that owner's own DOM parent; it should therefore describe the
		// owner's parent, or be null when the owner has no element parent.
		configAttributeDiff.setParentElementKey(parentKey);
		configAttributeDiff.setOldValue(oldValue);
		configAttributeDiff.setNewValue(newValue);
		configAttributeDiff.setType(ConfigNodeDiff.TYPE_ATTRIBUTE);
		configAttributeDiff.setOperation(operation);
		serverDiff.getConfigDiffList().add(configAttributeDiff);
	}

	/*
	 * return the index of the attribute in <attributes> whose name is
	 * 'attributeName'. if no attribute is found, return -1.
	 */
	public static int indexOfAttribute(String attributeName,
            NamedNodeMap attributes) {
		// Linear scan with an exact, case-sensitive name match; the first hit ends the loop, and
		// an empty map or no hit leaves -1.
		int index = -1;
		for (int i = 0; i < attributes.getLength(); i++) {
			String nodeName = ((Attr) attributes.item(i)).getName();
			if (nodeName.equals(attributeName)) {
				index = i; 
				break;
			}
		}
		return index;
	}

	/**
	 * Tells same-named elements under different parents apart: the node's DOM parent is turned
	 * into a key through getElementKey and compared with the diff's recorded parent key. A missing
	 * or non-element parent, such as the document node, gives a null key, which matches only a
	 * null recorded key.
	 */
	public static boolean isSameParent(Node node, ConfigAttributeDiff configAttributeDiff, ServerDiff actualServerConfig) {
		boolean result = false;
		
		ConfigElementKey parentKey = null;
		Node parentNode = node.getParentNode();
		if(parentNode != null && parentNode.getNodeType() == Node.ELEMENT_NODE) {
			Element element = (Element) parentNode;
			parentKey = actualServerConfig.getElementKey(element);
		}
		ConfigElementKey configNodeDiffParentKey = configAttributeDiff.getParentElementKey();
		
		if((parentKey == null && configNodeDiffParentKey == null) ||
				parentKey != null && configNodeDiffParentKey != null && parentKey.equals(configNodeDiffParentKey)){
			result = true;			
		}
		return result;
	}
	
	public static Node replaceAttribute(Node node, ConfigAttributeDiff configAttributeDiff) {
		String attributeName = configAttributeDiff.getAttributeName();
		String newAttributeValue = configAttributeDiff.getNewValue();
		String oldAttributeValue = configAttributeDiff.getOldValue();

		int operation = configAttributeDiff.getOperation();

		// The cast needs an element node, and processXMLDocument passes only those; operation 0 or
		// OPERATION_MODIFIED sets the attribute, creating it if absent, 1 removes it, and any
		// other code leaves the element unchanged.
		Element element = (Element) node;
        switch (operation) {
        case 0: /* added, fall-through */
        case ConfigAttributeDiff.OPERATION_MODIFIED: {
            element.setAttribute(attributeName, newAttributeValue);
            break;
        }
        case 1: /* removed */ {
            if (element.getAttribute(attributeName) != null)
                element.removeAttribute(attributeName);
            break;
        }
        }
        return element;
    }

	/**
	 * Applies one element diff to node, which is the parent the diff was recorded under. For
	 * removal or modification, each child element's key is built with getConfigElementKey and
	 * compared with the diff's key; only the first match is changed, and nothing changes if none
	 * matches. Any other operation appends a deep copy imported into document, so the copy belongs
	 * to the target tree.
	 */
	public static Node replaceElement(Document document, Node node, ConfigElementDiff configElementDiff, ServerDiff serverDiff) {
		int operation = configElementDiff.getOperation();
		
		Element diffElement = configElementDiff.getElement();
		// 1 = removed, 2 = modified: the child with the diff's key is removed or replaced in place;
		// any other operation appends the element
		if (operation == 1 || operation == ConfigAttributeDiff.OPERATION_MODIFIED) {
            XMLUtils.ElementToString(diffElement);
            ConfigElementKey matchingKey = configElementDiff.getElementKey();

            NodeList children = node.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);

                if (child instanceof Element) {
                    Element currentElement = (Element) child;
                    XMLUtils.ElementToString(currentElement);
                    ConfigElementKey currentKey = getConfigElementKey(
                            (Element) child, serverDiff);
                    if (matchingKey.equals(currentKey)) {
                        if (operation == 1)
                            node.removeChild(child);
                        else
                            node.replaceChild(document.importNode(diffElement, true), child);
                        // Stop after the first change: removeChild shifts the live NodeList, so
                        // going on with the old index would skip or misread children.
                        break;
                    }
                }
            }
		} else {
            node.appendChild(document.importNode(diffElement, true));
		}
		// Merges text nodes left next to each other after a child is removed or replaced.
		node.normalize();
		return node;
	}
	
	public static Document updateXMLDocument(Document document, ServerDiff serverDiff) {
		List configNodeDiffList = serverDiff.getConfigDiffList();

		// Entry i holds the key of the element where diff i is applied: for an element diff this
		// is its parent, because the child is added, removed or replaced under it, and for an
		// attribute diff it is the owning element itself.
		ArrayList parentList = new ArrayList();

		ListIterator listIterator = configNodeDiffList.listIterator();
		while (listIterator.hasNext()) {
			ConfigNodeDiff configNodeDiff = (ConfigNodeDiff) listIterator.next();
			if(configNodeDiff instanceof ConfigElementDiff) {
				parentList.add(((ConfigElementDiff)configNodeDiff).getParentElementKey());
			} else {
				parentList.add(configNodeDiff.getElementKey());
			}
		} 
		
		// The walk starts at the document node, and the same document object is returned after
		// being changed in place.
		processXMLDocument(document, document, serverDiff, parentList, configNodeDiffList);
		return document;
	}
	
	/**
	 * At each element whose key is still a target, every pending diff with that key is applied in
	 * list order. An attribute diff whose recorded parent differs from this node's parent stays
	 * pending for a later element with the same key. Recursion then reads the node's children as
	 * they are after the changes, so elements appended here are visited too.
	 */
	private static void processXMLDocument(Document document, Node node,
			ServerDiff serverDiff, ArrayList parentList, List configNodeDiffList) {
		// Key building is skipped once no diffs remain, but the walk still visits the rest of the
		// tree.
		if(node.getNodeType() ==  Element.ELEMENT_NODE && parentList.size() > 0) {			
			Element element = (Element) node;
			ConfigElementKey currentParentElementKey = getConfigElementKey(element, serverDiff);
			if(currentParentElementKey != null && parentList.contains(currentParentElementKey)) {
				for(int i = 0; i < parentList.size(); i++) {
					ConfigElementKey targetKey = (ConfigElementKey) parentList.get(i);
					if(currentParentElementKey.equals(targetKey)) {
						ConfigNodeDiff configNodeDiff = (ConfigNodeDiff) configNodeDiffList.get(i);
						if(configNodeDiff.getType() == ConfigNodeDiff.TYPE_ATTRIBUTE) {
							if(isSameParent(node, (ConfigAttributeDiff)configNodeDiff, serverDiff)) {
								ConfigAttributeDiff configAttributeDiff = (ConfigAttributeDiff) configNodeDiff;
								node = replaceAttribute(node,configAttributeDiff);
							} else {
								continue;
							}
						} else {
							ConfigElementDiff configElementDiff = (ConfigElementDiff) configNodeDiff;
							node = replaceElement(document,node,configElementDiff,serverDiff);
						}
						parentList.remove(i);
						configNodeDiffList.remove(i);
						// Example: for targets [A, B, A] at element A, index 0 is applied and
						// removed, leaving [B, A]; i returns to 0 and checks B, then reaches the
						// second A at index 1.
						--i; //reduce i since we removed an element
					}
				}
			}
		}
		NodeList childList = node.getChildNodes();
		for(int i = 0; i < childList.getLength(); i++) {
			processXMLDocument(document, childList.item(i), serverDiff, parentList, configNodeDiffList);
		}
	}
	
	/**
	 * Builds the same kind of key as EMFDiff.getElementKey: the tag name plus, when the ServerDiff
	 * maps that tag to a key attribute, that attribute's name and value. For an Element,
	 * getTagName equals getNodeName, so keys built here and there compare equal.
	 */
	private static ConfigElementKey getConfigElementKey(Element element, ServerDiff serverDiff) {
		String keyName = element.getTagName();
		if(keyName != null) {
			ConfigElementKey configElementKey = new ConfigElementKey();
			configElementKey.setName(keyName);
			String serverKeyattributeName = serverDiff.getServerKeyattributeName(keyName);
			if(serverKeyattributeName != null) {
				String keyAttributeValue = element.getAttribute(serverKeyattributeName);
				if(keyAttributeValue != null) {
					ConfigAttribute configAttribute = new ConfigAttribute();
					configAttribute.setName(serverKeyattributeName);
					configAttribute.setValue(keyAttributeValue);
					configElementKey.setKeyAttribute(configAttribute);
				}
			}
			return configElementKey;
		} else {
			return null;
		}
	}
}
