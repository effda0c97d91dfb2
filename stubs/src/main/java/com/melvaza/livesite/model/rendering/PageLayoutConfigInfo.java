// Stand-in for the platform type com.melvaza.livesite.model.rendering.PageLayoutConfigInfo: page type and layout chosen for a page or site
package com.melvaza.livesite.model.rendering;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class PageLayoutConfigInfo {

    /** Id that stands for "use the site's choice" for both the page type and the layout. */
    public static final String DEFAULT_ID = "-ls-pt-lo-def-";

    private String pageTypeId = DEFAULT_ID;
    private String layoutId = DEFAULT_ID;
    private Boolean includeUIFramework;
    private String embeddedGridLayout;
    private String fixedLayoutCanvasPath;

    public PageLayoutConfigInfo() {
    }

    public PageLayoutConfigInfo(String pageTypeId, String layoutId) {
        this.pageTypeId = pageTypeId;
        this.layoutId = layoutId;
    }

    public String getPageTypeId() {
        return pageTypeId;
    }

    public void setPageTypeId(String pageTypeId) {
        this.pageTypeId = pageTypeId;
    }

    public String getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(String layoutId) {
        this.layoutId = layoutId;
    }

    public Boolean getIncludeUIFramework() {
        return includeUIFramework;
    }

    public void setIncludeUIFramework(Boolean includeUIFramework) {
        this.includeUIFramework = includeUIFramework;
    }

    public String getEmbeddedGridLayout() {
        return embeddedGridLayout;
    }

    public void setEmbeddedGridLayout(String embeddedGridLayout) {
        this.embeddedGridLayout = embeddedGridLayout;
    }

    public String getFixedLayoutCanvasPath() {
        return fixedLayoutCanvasPath;
    }

    public void setFixedLayoutCanvasPath(String fixedLayoutCanvasPath) {
        this.fixedLayoutCanvasPath = fixedLayoutCanvasPath;
    }

    public boolean isDefaultLayout() {
        return layoutId == null || DEFAULT_ID.equals(layoutId);
    }

    public boolean isDefaultPageType() {
        return pageTypeId == null || DEFAULT_ID.equals(pageTypeId);
    }

    /** Fills what the page leaves to the site (default page type, default layout, UI framework flag) from the site's info. */
    public static void calcLayoutConfigInfo(PageLayoutConfigInfo siteInfo, PageLayoutConfigInfo pageInfo) {
        if (siteInfo == null || pageInfo == null) {
            return;
        }
        if (pageInfo.isDefaultPageType() && !siteInfo.isDefaultPageType()) {
            pageInfo.pageTypeId = siteInfo.pageTypeId;
        }
        if (pageInfo.isDefaultLayout() && !siteInfo.isDefaultLayout()) {
            pageInfo.layoutId = siteInfo.layoutId;
        }
        if (pageInfo.includeUIFramework == null) {
            pageInfo.includeUIFramework = siteInfo.includeUIFramework;
        }
    }

    public Element toElement() {
        Element e = DocumentHelper.createElement("PageLayoutConfigInfo");
        if (pageTypeId != null) {
            e.addAttribute("PageTypeID", pageTypeId);
        }
        if (layoutId != null) {
            e.addAttribute("LayoutID", layoutId);
        }
        if (includeUIFramework != null) {
            e.addAttribute("IncludeUIFramework", includeUIFramework.toString());
        }
        if (fixedLayoutCanvasPath != null) {
            e.addAttribute("FixedLayoutCanvasPath", fixedLayoutCanvasPath);
        }
        if (embeddedGridLayout != null) {
            e.addElement("EmbeddedGridLayout").addCDATA(embeddedGridLayout);
        }
        return e;
    }

    public static PageLayoutConfigInfo fromElement(Element e) {
        PageLayoutConfigInfo info = new PageLayoutConfigInfo(e.attributeValue("PageTypeID"), e.attributeValue("LayoutID"));
        String include = e.attributeValue("IncludeUIFramework");
        info.includeUIFramework = include == null ? null : Boolean.valueOf(include);
        info.fixedLayoutCanvasPath = e.attributeValue("FixedLayoutCanvasPath");
        info.embeddedGridLayout = e.elementText("EmbeddedGridLayout");
        return info;
    }
}
