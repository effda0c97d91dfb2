// Stand-in for the platform type com.melvaza.wcm.service.livesite.LiveSiteContextService: the site runtime's business services for a store client, outside an HTTP request.
package com.melvaza.wcm.service.livesite;

import com.melvaza.livesite.business.BusinessSite;
import com.melvaza.livesite.business.BusinessSiteMap;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;

public class LiveSiteContextService {

    private final LiveSiteContext context;

    LiveSiteContextService(LiveSiteContext context) {
        this.context = context;
    }

    public BusinessSite getBusinessSite() {
        return context.getBusinessSite();
    }

    public BusinessSiteMap getBusinessSiteMap() {
        return context.getBusinessSiteMap();
    }
}
