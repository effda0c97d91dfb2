// Stand-in for the platform type com.melvaza.xml100.xml.XMLUtil: parses XML text into a DOM document.
package com.melvaza.xml100.xml;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public final class XMLUtil {

    private XMLUtil() {
    }

    public static Document stringToDOM(String xml) throws Exception {
        if (xml == null) {
            throw new IllegalArgumentException("No XML text to parse.");
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        return builder.parse(new InputSource(new StringReader(xml)));
    }
}
