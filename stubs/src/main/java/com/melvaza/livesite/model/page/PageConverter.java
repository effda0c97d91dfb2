// Stand-in for the platform type com.melvaza.livesite.model.page.PageConverter: turns a page into its file's XML and back
package com.melvaza.livesite.model.page;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;

public class PageConverter {

    private PageConverter() {
    }

    /** The XML of a page or template file. */
    public static String convertPageToXML(Page page) {
        Document doc = DocumentHelper.createDocument(page.toElement());
        doc.setXMLEncoding("UTF-8");
        return doc.asXML();
    }

    /** The page held in a page or template file's XML; the caller sets its vpath. */
    public static Page convertXMLToPage(String xml) {
        try {
            return Page.fromElement(DocumentHelper.parseText(xml).getRootElement());
        } catch (DocumentException e) {
            throw new IllegalArgumentException("not a page file", e);
        }
    }
}
