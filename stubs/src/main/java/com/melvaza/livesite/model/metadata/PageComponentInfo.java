// Stand-in for the platform type com.melvaza.livesite.model.metadata.PageComponentInfo: a page component found out of date
package com.melvaza.livesite.model.metadata;

public class PageComponentInfo {

    private final String id;
    private final boolean needingSummaryPrerender;
    private final String summaryPrerenderType;

    public PageComponentInfo(String id, boolean needingSummaryPrerender, String summaryPrerenderType) {
        this.id = id;
        this.needingSummaryPrerender = needingSummaryPrerender;
        this.summaryPrerenderType = summaryPrerenderType;
    }

    public String getID() {
        return id;
    }

    public boolean isNeedingSummaryPrerender() {
        return needingSummaryPrerender;
    }

    public String getSummaryPrerenderType() {
        return summaryPrerenderType;
    }
}
