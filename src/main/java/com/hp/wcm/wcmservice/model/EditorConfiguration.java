package com.hp.wcm.wcmservice.model;

/**
 * What the page and template editor needs to load a page or template: its preview and edit
 * URLs, the URL prefix of its components, and the vpaths of the page or template, its site and
 * its area. The site runtime id is set for pages only.
 */
public class EditorConfiguration {

    /**
     * Prefix put before component paths to form their URLs.
     */
    private String componentUrlPrefix;

    /**
     * Vpath of the page or template itself; siteVpath and areaVpath locate the site and area that
     * hold it.
     */
    private String pageTemplateVpath;

    private String siteVpath;

    /**
     * Preview URL; pageTemplateEditUrl is the one opened for editing.
     */
    private String pageTemplateUrl;

    private String pageTemplateEditUrl;

    /**
     * Area vpath without the host, behind the URL prefix.
     */
    private String areaVpath;

    /**
     * Null for templates, so callers must check it before use.
     */
    private String livesiteId;

    public String getComponentUrlPrefix() {
        return componentUrlPrefix;
    }

    public void setComponentUrlPrefix(String componentUrlPrefix) {
        this.componentUrlPrefix = componentUrlPrefix;
    }

    public String getPageTemplateVpath() {
        return pageTemplateVpath;
    }

    public void setPageTemplateVpath(String pageTemplateVpath) {
        this.pageTemplateVpath = pageTemplateVpath;
    }

    public String getSiteVpath() {
        return siteVpath;
    }

    public void setSiteVpath(String siteVpath) {
        this.siteVpath = siteVpath;
    }

    public String getPageTemplateUrl() {
        return pageTemplateUrl;
    }

    public void setPageTemplateUrl(String pageTemplateUrl) {
        this.pageTemplateUrl = pageTemplateUrl;
    }

    public String getPageTemplateEditUrl() {
        return pageTemplateEditUrl;
    }

    public void setPageTemplateEditUrl(String pageTemplateEditUrl) {
        this.pageTemplateEditUrl = pageTemplateEditUrl;
    }

    public String getAreaVpath() {
        return areaVpath;
    }

    public void setAreaVpath(String areaVpath) {
        this.areaVpath = areaVpath;
    }

    public String getLivesiteId() {
        return livesiteId;
    }

    public void setLivesiteId(String livesiteId) {
        this.livesiteId = livesiteId;
    }
}
