// Stand-in for the platform type com.melvaza.livesite.model.taxonomy.TaxonomyXml: builds a branch taxonomy file's XML
package com.melvaza.livesite.model.taxonomy;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class TaxonomyXml {

    private final Document document;

    /** A new, empty taxonomy document for the file at the given vpath. */
    public TaxonomyXml(String fileVPath) {
        document = DocumentHelper.createDocument();
        document.addElement("Taxonomies").addAttribute("VPath", fileVPath);
    }

    /** Adds a top-level taxonomy with the given id, name and description. */
    public void createInitialTaxonomy(String id, String name, String description) {
        Element taxonomy = document.getRootElement().addElement("Taxonomy");
        taxonomy.addAttribute("ID", id);
        taxonomy.addAttribute("Name", name);
        taxonomy.addElement("Description").setText(description == null ? "" : description);
    }

    public Document getDocument() {
        return document;
    }
}
