/*
 * A request made of four separate lists, each created empty and replaced whole by its setter; each
 * getter returns the stored list itself, so adding to it changes the request.
 */
package com.hp.wcm.wcmservice.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Ids of the templates, pages and apps, and the vpaths of the components, to generate
 * thumbnails for. Every list starts empty.
 */
public class ThumbnailRequest {

    /**
     * Created empty so a request that never sets this list reads it as empty, not null.
     */
    private List<String> templates = new ArrayList<String>();

    private List<String> pages = new ArrayList<String>();

    private List<String> hybridApps = new ArrayList<String>();

    private List<String> components = new ArrayList<String>();

    public List<String> getTemplates() {
        return templates;
    }

    /**
     * Stores the given list as is; passing null makes getTemplates return null.
     */
    public void setTemplates(List<String> templates) {
        this.templates = templates;
    }

    public List<String> getPages() {
        return pages;
    }

    public void setPages(List<String> pages) {
        this.pages = pages;
    }

    public List<String> getHybridApps() {
        return hybridApps;
    }

    public void setHybridApps(List<String> hybridApps) {
        this.hybridApps = hybridApps;
    }

    public List<String> getComponents() {
        return components;
    }

    public void setComponents(List<String> components) {
        this.components = components;
    }
}
