// Stand-in for the platform type com.melvaza.wcm.service.insights.InsightsConnector: whether an Insights service is set up, from a setting.
package com.melvaza.wcm.service.insights;

public final class InsightsConnector {

    private InsightsConnector() {
    }

    /**
     * True when the system property wcm.insights.url names the service.
     */
    public static boolean insightsConfigured() {
        String url = System.getProperty("wcm.insights.url");
        return url != null && !url.trim().isEmpty();
    }
}
