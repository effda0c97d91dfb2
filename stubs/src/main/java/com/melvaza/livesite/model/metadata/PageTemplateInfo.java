// Stand-in for the platform type com.melvaza.livesite.model.metadata.PageTemplateInfo: a template of a page found out of date
package com.melvaza.livesite.model.metadata;

public class PageTemplateInfo {

    private final String id;
    private final boolean baseMovedOrRenamed;

    public PageTemplateInfo(String id, boolean baseMovedOrRenamed) {
        this.id = id;
        this.baseMovedOrRenamed = baseMovedOrRenamed;
    }

    public String getID() {
        return id;
    }

    public boolean isBaseMovedOrRenamed() {
        return baseMovedOrRenamed;
    }
}
