// Stand-in for the platform type com.melvaza.livesite.iw.servlet.LiveSiteSession: a user's session with the site runtime (holds the user's preferences)
package com.melvaza.livesite.iw.servlet;

import com.melvaza.livesite.model.Preferences;

public class LiveSiteSession {

    private volatile Preferences preferences = new Preferences();

    LiveSiteSession() {
    }

    public Preferences getPreferences() {
        return preferences;
    }

    /** Keeps the given preferences as the user's. */
    public void setPreferences(Preferences preferences) {
        this.preferences = preferences;
    }
}
