// Stand-in for the platform type com.melvaza.livesite.model.metadata.SiteInfo: what is out of date in a set of pages of a site
package com.melvaza.livesite.model.metadata;

import java.util.ArrayList;
import java.util.List;

public class SiteInfo {

    private final List<PageInfo> pageInfos = new ArrayList<PageInfo>();

    /** One entry per page looked at; add to it to record one. */
    public List<PageInfo> getPageInfos() {
        return pageInfos;
    }
}
