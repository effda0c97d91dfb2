// Stand-in for the platform type com.melvaza.livesite.metadata.PageMetaTag: a meta tag with its value on a page or site
package com.melvaza.livesite.metadata;

import com.melvaza.livesite.model.Site;
import com.melvaza.livesite.model.page.PageProperties;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class PageMetaTag extends MetaTag {

    private String content;
    private String metaTagName;
    private String metaTagContent;
    private Boolean isSiteMetaTag = Boolean.FALSE;
    private Boolean isTemplateMetaTag = Boolean.FALSE;

    public PageMetaTag() {
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMetaTagName() {
        return metaTagName;
    }

    public void setMetaTagName(String metaTagName) {
        this.metaTagName = metaTagName;
    }

    public String getMetaTagContent() {
        return metaTagContent;
    }

    public void setMetaTagContent(String metaTagContent) {
        this.metaTagContent = metaTagContent;
    }

    public Boolean getIsSiteMetaTag() {
        return isSiteMetaTag;
    }

    public void setIsSiteMetaTag(Boolean isSiteMetaTag) {
        this.isSiteMetaTag = isSiteMetaTag;
    }

    public Boolean getIsTemplateMetaTag() {
        return isTemplateMetaTag;
    }

    public void setIsTemplateMetaTag(Boolean isTemplateMetaTag) {
        this.isTemplateMetaTag = isTemplateMetaTag;
    }

    /** The site's meta tags (flagged as site tags), then the page's tags whose names the site does not set. */
    public static List<PageMetaTag> getCombinedMetaTags(Site site, PageProperties properties) {
        List<PageMetaTag> combined = new ArrayList<PageMetaTag>();
        List<String> names = new ArrayList<String>();
        if (site != null) {
            for (PageMetaTag tag : site.getMetaTags()) {
                PageMetaTag copy = fromElement(tag.toElement());
                copy.isSiteMetaTag = Boolean.TRUE;
                combined.add(copy);
                names.add(tag.getName());
            }
        }
        if (properties != null) {
            for (PageMetaTag tag : properties.getMetaTags()) {
                if (!Boolean.TRUE.equals(tag.isSiteMetaTag) && !names.contains(tag.getName())) {
                    combined.add(tag);
                }
            }
        }
        return combined;
    }

    public Element toElement() {
        Element e = DocumentHelper.createElement("MetaTag");
        set(e, "ID", id);
        set(e, "Name", name);
        set(e, "Type", type);
        set(e, "Hidden", hidden);
        set(e, "Required", required);
        set(e, "Xml", xml);
        set(e, "SiteMetaTag", isSiteMetaTag);
        set(e, "TemplateMetaTag", isTemplateMetaTag);
        set(e, "MetaTagName", metaTagName);
        set(e, "MetaTagContent", metaTagContent);
        if (content != null) {
            e.setText(content);
        }
        return e;
    }

    private static void set(Element e, String attribute, Object value) {
        if (value != null) {
            e.addAttribute(attribute, value.toString());
        }
    }

    private static Boolean bool(Element e, String attribute) {
        String v = e.attributeValue(attribute);
        return v == null ? null : Boolean.valueOf(v);
    }

    public static PageMetaTag fromElement(Element e) {
        PageMetaTag t = new PageMetaTag();
        t.id = e.attributeValue("ID");
        t.name = e.attributeValue("Name");
        t.type = e.attributeValue("Type");
        t.hidden = bool(e, "Hidden");
        t.required = bool(e, "Required");
        t.xml = bool(e, "Xml");
        t.isSiteMetaTag = bool(e, "SiteMetaTag");
        t.isTemplateMetaTag = bool(e, "TemplateMetaTag");
        t.metaTagName = e.attributeValue("MetaTagName");
        t.metaTagContent = e.attributeValue("MetaTagContent");
        t.content = e.getText().isEmpty() ? null : e.getText();
        return t;
    }
}
