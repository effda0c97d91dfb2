// Stand-in for the platform type com.melvaza.livesite.dom4j.Dom4jUtils: parses and writes dom4j documents
package com.melvaza.livesite.dom4j;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;

public class Dom4jUtils {

    private Dom4jUtils() {
    }

    public static Document newDocument(InputStream in) throws IOException {
        try {
            return new SAXReader().read(in);
        } catch (DocumentException e) {
            throw new IOException("not XML", e);
        }
    }

    public static Document newDocument(String xml) {
        try {
            return new SAXReader().read(new StringReader(sanitizeXML(xml)));
        } catch (DocumentException e) {
            throw new IllegalArgumentException("not XML", e);
        }
    }

    /** The text without a byte order mark, leading blanks, and characters XML 1.0 does not allow. */
    public static String sanitizeXML(String xml) {
        if (xml == null) {
            return null;
        }
        StringBuilder b = new StringBuilder(xml.length());
        for (int i = 0; i < xml.length(); i++) {
            char c = xml.charAt(i);
            if (c == '\t' || c == '\n' || c == '\r' || (c >= 0x20 && c <= 0xD7FF && c != 0xFEFF)
                    || (c >= 0xE000 && c <= 0xFFFD) || Character.isSurrogate(c)) {
                b.append(c);
            }
        }
        int start = 0;
        while (start < b.length() && Character.isWhitespace(b.charAt(start))) {
            start++;
        }
        return b.substring(start);
    }

    public static String toString(Document document) {
        return document.asXML();
    }
}
