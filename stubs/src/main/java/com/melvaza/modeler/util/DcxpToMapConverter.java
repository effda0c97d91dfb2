// Stand-in for the platform type com.melvaza.modeler.util.DcxpToMapConverter: reads the named values of a DCXP record into a map.
package com.melvaza.modeler.util;

import com.melvaza.xml100.xml.XMLUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class DcxpToMapConverter {

    private DcxpToMapConverter() {
    }

    /**
     * Each element with a name attribute ("item") becomes a map entry: the text of its "value"
     * child elements (one value as a String, several as a List), or its own text when it has no
     * value element. Text that is not XML, or null, gives an empty map.
     */
    @SuppressWarnings("rawtypes")
    public static Map convertDcxpToMap(String dcxp) {
        Map<String, Object> result = new HashMap<String, Object>();
        if (dcxp == null || dcxp.trim().isEmpty()) {
            return result;
        }
        Document doc;
        try {
            doc = XMLUtil.stringToDOM(dcxp);
        } catch (Exception e) {
            return result;
        }
        NodeList all = doc.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Element item = (Element) all.item(i);
            if (!item.hasAttribute("name") || "value".equals(item.getTagName())) {
                continue;
            }
            List<String> values = new ArrayList<String>();
            for (Node n = item.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeType() == Node.ELEMENT_NODE && "value".equals(((Element) n).getTagName())) {
                    values.add(n.getTextContent().trim());
                }
            }
            if (values.isEmpty()) {
                result.put(item.getAttribute("name"), item.getTextContent().trim());
            } else if (values.size() == 1) {
                result.put(item.getAttribute("name"), values.get(0));
            } else {
                result.put(item.getAttribute("name"), values);
            }
        }
        return result;
    }
}
