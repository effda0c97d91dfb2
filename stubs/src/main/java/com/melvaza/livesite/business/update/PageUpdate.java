// Stand-in for the platform type com.melvaza.livesite.business.update.PageUpdate: the updates to make to one page: its out-of-date components, forms and templates.
package com.melvaza.livesite.business.update;

import com.melvaza.livesite.model.metadata.PageInfo;

public class PageUpdate {

    private final PageInfo pageInfo;

    public PageUpdate(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public String getVPath() {
        return pageInfo.getVPath();
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }
}
