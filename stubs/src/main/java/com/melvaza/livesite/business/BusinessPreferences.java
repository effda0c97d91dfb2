// Stand-in for the platform type com.melvaza.livesite.business.BusinessPreferences: saves a user's site editing preferences
package com.melvaza.livesite.business;

import com.melvaza.livesite.iw.servlet.LiveSiteContext;
import com.melvaza.livesite.model.Preferences;

public class BusinessPreferences extends BaseBusiness {

    public BusinessPreferences(LiveSiteContext context) {
        super(context);
    }

    /** Keeps the preferences as the current user's; the user's session hands them back. */
    public void updatePreferences(Preferences preferences) {
        mLiveSiteContext.getSession().setPreferences(preferences);
    }
}
