// Stand-in for the platform type com.melvaza.livesite.model.analytics.WebtrendsAnalyticsSite: a site's web analytics settings
package com.melvaza.livesite.model.analytics;

public class WebtrendsAnalyticsSite {

    private String profileId;
    private String serverUrl;

    public WebtrendsAnalyticsSite() {
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }
}
