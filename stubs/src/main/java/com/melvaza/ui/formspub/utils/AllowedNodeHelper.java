// Stand-in for the platform type com.melvaza.ui.formspub.utils.AllowedNodeHelper: checks and parses the access condition ("allowed" element) of a data type.
package com.melvaza.ui.formspub.utils;

import com.melvaza.xml100.xml.XMLUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * An access condition is an "allowed" element holding and/or/not elements over "cred" elements,
 * whose attributes are user, role or group. A string without the "allowed" element is taken as
 * its content.
 */
public final class AllowedNodeHelper {

    private AllowedNodeHelper() {
    }

    public static Element getAllowedNodeAsElement(String access, Document doc) throws InvalidTmplCfgException {
        String xml = access.trim();
        if (!xml.startsWith("<allowed")) {
            xml = "<allowed>" + xml + "</allowed>";
        }
        Element parsed;
        try {
            parsed = XMLUtil.stringToDOM(xml).getDocumentElement();
        } catch (Exception e) {
            throw new InvalidTmplCfgException("The access condition is not well-formed XML", e);
        }
        check(parsed);
        return (Element) doc.importNode(parsed, true);
    }

    private static void check(Element element) throws InvalidTmplCfgException {
        String name = element.getTagName();
        if ("cred".equals(name)) {
            NamedNodeMap attributes = element.getAttributes();
            if (attributes.getLength() == 0) {
                throw new InvalidTmplCfgException("<cred> needs a user, role or group attribute");
            }
            for (int i = 0; i < attributes.getLength(); i++) {
                String attribute = attributes.item(i).getNodeName();
                if (!"user".equals(attribute) && !"role".equals(attribute) && !"group".equals(attribute)) {
                    throw new InvalidTmplCfgException("<cred> does not take the attribute " + attribute);
                }
            }
        } else if (!"allowed".equals(name) && !"and".equals(name) && !"or".equals(name) && !"not".equals(name)) {
            throw new InvalidTmplCfgException("<" + name + "> is not allowed in an access condition");
        }
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                check((Element) n);
            } else if (n.getNodeType() == Node.TEXT_NODE && !n.getNodeValue().trim().isEmpty()) {
                throw new InvalidTmplCfgException("Text is not allowed in an access condition");
            }
        }
    }
}
