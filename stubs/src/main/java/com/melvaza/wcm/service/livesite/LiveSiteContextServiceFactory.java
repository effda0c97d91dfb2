// Stand-in for the platform type com.melvaza.wcm.service.livesite.LiveSiteContextServiceFactory: makes a LiveSiteContextService for a store client.
package com.melvaza.wcm.service.livesite;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;

import javax.servlet.ServletException;

public final class LiveSiteContextServiceFactory {

    private LiveSiteContextServiceFactory() {
    }

    public static LiveSiteContextService getInstance(CSClient csClient) throws ServletException {
        try {
            return new LiveSiteContextService(LiveSiteContext.getInstance(csClient));
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new ServletException("Cannot open the site runtime for the store client", e);
        }
    }
}
