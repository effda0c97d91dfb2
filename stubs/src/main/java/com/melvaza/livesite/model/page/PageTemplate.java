// Stand-in for the platform type com.melvaza.livesite.model.page.PageTemplate: the link from a page to a template it is built on
package com.melvaza.livesite.model.page;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class PageTemplate {

    private final String id;
    private final String vpath;
    private final String name;

    /** Link to the given template page. */
    public PageTemplate(Page template) {
        this(template.getId(), template.getVPath(), template.getName());
    }

    public PageTemplate(String id, String vpath, String name) {
        this.id = id;
        this.vpath = vpath;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getVPath() {
        return vpath;
    }

    public String getName() {
        return name;
    }

    public Element toElement() {
        Element e = DocumentHelper.createElement("PageTemplate");
        if (id != null) {
            e.addAttribute("ID", id);
        }
        if (vpath != null) {
            e.addAttribute("VPath", vpath);
        }
        if (name != null) {
            e.addAttribute("Name", name);
        }
        return e;
    }

    public static PageTemplate fromElement(Element e) {
        return new PageTemplate(e.attributeValue("ID"), e.attributeValue("VPath"), e.attributeValue("Name"));
    }
}
