// Stand-in for the platform type com.melvaza.wcm.service.rmaservice.config.RmaServiceConfig: whether an RMA analytics service is set up, from a setting.
package com.melvaza.wcm.service.rmaservice.config;

public class RmaServiceConfig {

    public RmaServiceConfig() {
    }

    /**
     * True when the system property wcm.rma.url names the service.
     */
    public boolean isRMAConfigured() {
        String url = System.getProperty("wcm.rma.url");
        return url != null && !url.trim().isEmpty();
    }
}
