// Stand-in for the platform type com.melvaza.livesite.model.util.TempPage: a page being edited in a session's working folder
package com.melvaza.livesite.model.util;

import com.melvaza.livesite.model.page.Page;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class TempPage {

    private final Page page;
    private final String siteVpath;

    public TempPage(Page page, String siteVpath) {
        this.page = page;
        this.siteVpath = siteVpath;
    }

    /** The edited page, given the vpath of the page file it stands for. */
    public Page getPage(String vpath) {
        page.setVPath(vpath);
        if (siteVpath != null) {
            page.setSiteVPath(siteVpath);
        }
        return page;
    }

    public String getSiteVpath() {
        return siteVpath;
    }

    /** The temp page as an element: a TempPage element holding the page's Page element. */
    public Element toElement() {
        Element e = DocumentHelper.createElement("TempPage");
        if (siteVpath != null) {
            e.addAttribute("SiteVPath", siteVpath);
        }
        e.add(page.toElement());
        return e;
    }

    public static TempPage fromElement(Element e) {
        return new TempPage(Page.fromElement(e.element("Page")), e.attributeValue("SiteVPath"));
    }
}
