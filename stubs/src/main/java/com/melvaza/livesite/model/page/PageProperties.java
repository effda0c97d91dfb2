// Stand-in for the platform type com.melvaza.livesite.model.page.PageProperties: the properties of a page or template
package com.melvaza.livesite.model.page;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melvaza.livesite.metadata.PageMetaTag;
import com.melvaza.livesite.model.Resource;
import com.melvaza.livesite.model.rendering.PageLayoutConfigInfo;
import com.melvaza.livesite.runtime.controller.RuntimeController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class PageProperties {

    private static final ObjectMapper JSON = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private String title = "";
    private String description = "";
    private String keywords = "";
    private String urls = "";
    private String allowedContentType = "";
    private String pageAlias = "";
    private String enableCanonicalUrl = "";
    private String backgroundColor;
    private String backgroundImageURL;
    private boolean center;
    private long pageWidth;
    private Boolean inheritPagePermalink = Boolean.FALSE;
    private Boolean allowPermalink = Boolean.FALSE;
    private List<PageMetaTag> metaTags = new ArrayList<PageMetaTag>();
    private List<Resource> resources = new ArrayList<Resource>();
    private List<RuntimeController> preControllers = new ArrayList<RuntimeController>();
    private List<RuntimeController> postControllers = new ArrayList<RuntimeController>();
    private PageLayoutConfigInfo pageLayoutConfigInfo = new PageLayoutConfigInfo();
    private Map<String, Placeholder> placeholders = new LinkedHashMap<String, Placeholder>();

    public PageProperties() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getUrls() {
        return urls;
    }

    public void setUrls(String urls) {
        this.urls = urls;
    }

    public String getAllowedContentType() {
        return allowedContentType;
    }

    public void setAllowedContentType(String allowedContentType) {
        this.allowedContentType = allowedContentType;
    }

    public String getPageAlias() {
        return pageAlias;
    }

    public void setPageAlias(String pageAlias) {
        this.pageAlias = pageAlias;
    }

    public String getEnableCanonicalUrl() {
        return enableCanonicalUrl;
    }

    public void setEnableCanonicalUrl(String enableCanonicalUrl) {
        this.enableCanonicalUrl = enableCanonicalUrl;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getBackgroundImageURL() {
        return backgroundImageURL;
    }

    public void setBackgroundImageURL(String backgroundImageURL) {
        this.backgroundImageURL = backgroundImageURL;
    }

    public boolean getCenter() {
        return center;
    }

    public void setCenter(boolean center) {
        this.center = center;
    }

    public long getPageWidth() {
        return pageWidth;
    }

    public void setPageWidth(long pageWidth) {
        this.pageWidth = pageWidth;
    }

    public Boolean getInheritPagePermalink() {
        return inheritPagePermalink;
    }

    public void setInheritPagePermalink(Boolean inheritPagePermalink) {
        this.inheritPagePermalink = inheritPagePermalink;
    }

    public Boolean getAllowPermalink() {
        return allowPermalink;
    }

    public void setAllowPermalink(Boolean allowPermalink) {
        this.allowPermalink = allowPermalink;
    }

    public List<PageMetaTag> getMetaTags() {
        return metaTags;
    }

    public void setMetaTags(List<PageMetaTag> metaTags) {
        this.metaTags = metaTags;
    }

    public List<Resource> getResources() {
        return resources;
    }

    public void setResources(List<Resource> resources) {
        this.resources = resources;
    }

    public List<RuntimeController> getPreControllers() {
        return preControllers;
    }

    public void setPreControllers(List<RuntimeController> preControllers) {
        this.preControllers = preControllers;
    }

    public List<RuntimeController> getPostControllers() {
        return postControllers;
    }

    public void setPostControllers(List<RuntimeController> postControllers) {
        this.postControllers = postControllers;
    }

    public PageLayoutConfigInfo getPageLayoutConfigInfo() {
        return pageLayoutConfigInfo;
    }

    public void setPageLayoutConfigInfo(PageLayoutConfigInfo pageLayoutConfigInfo) {
        this.pageLayoutConfigInfo = pageLayoutConfigInfo;
    }

    /** Placeholders by id. */
    public Map<String, Placeholder> getPlaceholders() {
        return placeholders;
    }

    public void setPlaceholders(Map<String, Placeholder> placeholders) {
        this.placeholders = placeholders;
    }

    public Element toElement() {
        Element e = DocumentHelper.createElement("Properties");
        e.addElement("Title").setText(orEmpty(title));
        e.addElement("Description").setText(orEmpty(description));
        e.addElement("Keywords").setText(orEmpty(keywords));
        e.addElement("URLs").setText(orEmpty(urls));
        e.addElement("AllowedContentType").setText(orEmpty(allowedContentType));
        e.addElement("PageAlias").setText(orEmpty(pageAlias));
        e.addElement("EnableCanonicalUrl").setText(orEmpty(enableCanonicalUrl));
        if (backgroundColor != null) {
            e.addElement("BackgroundColor").setText(backgroundColor);
        }
        if (backgroundImageURL != null) {
            e.addElement("BackgroundImageURL").setText(backgroundImageURL);
        }
        e.addAttribute("Center", String.valueOf(center));
        e.addAttribute("PageWidth", String.valueOf(pageWidth));
        if (inheritPagePermalink != null) {
            e.addAttribute("InheritPagePermalink", inheritPagePermalink.toString());
        }
        if (allowPermalink != null) {
            e.addAttribute("AllowPermalink", allowPermalink.toString());
        }
        Element tags = e.addElement("MetaTags");
        for (PageMetaTag tag : orEmpty(metaTags)) {
            tags.add(tag.toElement());
        }
        Element res = e.addElement("Resources");
        for (Resource r : orEmpty(resources)) {
            res.add(r.toElement());
        }
        e.add(controllersToElement("PreControllers", preControllers));
        e.add(controllersToElement("PostControllers", postControllers));
        if (pageLayoutConfigInfo != null) {
            e.add(pageLayoutConfigInfo.toElement());
        }
        Element phs = e.addElement("Placeholders");
        if (placeholders != null) {
            for (Placeholder p : placeholders.values()) {
                phs.add(p.toElement());
            }
        }
        return e;
    }

    public static PageProperties fromElement(Element e) {
        PageProperties p = new PageProperties();
        if (e == null) {
            return p;
        }
        p.title = e.elementText("Title");
        p.description = e.elementText("Description");
        p.keywords = e.elementText("Keywords");
        p.urls = e.elementText("URLs");
        p.allowedContentType = e.elementText("AllowedContentType");
        p.pageAlias = e.elementText("PageAlias");
        p.enableCanonicalUrl = e.elementText("EnableCanonicalUrl");
        p.backgroundColor = e.elementText("BackgroundColor");
        p.backgroundImageURL = e.elementText("BackgroundImageURL");
        p.center = Boolean.parseBoolean(e.attributeValue("Center"));
        p.pageWidth = Long.parseLong(e.attributeValue("PageWidth", "0"));
        p.inheritPagePermalink = Boolean.valueOf(e.attributeValue("InheritPagePermalink"));
        p.allowPermalink = Boolean.valueOf(e.attributeValue("AllowPermalink"));
        Element tags = e.element("MetaTags");
        if (tags != null) {
            for (Object o : tags.elements("MetaTag")) {
                p.metaTags.add(PageMetaTag.fromElement((Element) o));
            }
        }
        Element res = e.element("Resources");
        if (res != null) {
            for (Object o : res.elements("Resource")) {
                p.resources.add(Resource.fromElement((Element) o));
            }
        }
        p.preControllers = controllersFromElement(e.element("PreControllers"));
        p.postControllers = controllersFromElement(e.element("PostControllers"));
        Element info = e.element("PageLayoutConfigInfo");
        if (info != null) {
            p.pageLayoutConfigInfo = PageLayoutConfigInfo.fromElement(info);
        }
        Element phs = e.element("Placeholders");
        if (phs != null) {
            for (Object o : phs.elements("Placeholder")) {
                Placeholder ph = Placeholder.fromElement((Element) o);
                p.placeholders.put(ph.getId(), ph);
            }
        }
        return p;
    }

    /** Runtime controllers as an element holding each controller's bean properties as JSON. */
    public static Element controllersToElement(String name, List<RuntimeController> controllers) {
        Element e = DocumentHelper.createElement(name);
        if (controllers != null) {
            for (RuntimeController c : controllers) {
                try {
                    e.addElement("Controller").addCDATA(JSON.writeValueAsString(c));
                } catch (IOException ex) {
                    throw new IllegalStateException("cannot store controller", ex);
                }
            }
        }
        return e;
    }

    public static List<RuntimeController> controllersFromElement(Element e) {
        List<RuntimeController> controllers = new ArrayList<RuntimeController>();
        if (e != null) {
            for (Object o : e.elements("Controller")) {
                try {
                    controllers.add(JSON.readValue(((Element) o).getText(), RuntimeController.class));
                } catch (IOException ex) {
                    throw new IllegalStateException("cannot read controller", ex);
                }
            }
        }
        return controllers;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static <T> List<T> orEmpty(List<T> l) {
        return l == null ? new ArrayList<T>() : l;
    }
}
