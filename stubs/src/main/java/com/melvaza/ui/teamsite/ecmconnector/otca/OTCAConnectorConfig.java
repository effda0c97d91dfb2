// Stand-in for the platform type com.melvaza.ui.teamsite.ecmconnector.otca.OTCAConnectorConfig: whether the text-analysis connector is switched on.
package com.melvaza.ui.teamsite.ecmconnector.otca;

public final class OTCAConnectorConfig {

    private OTCAConnectorConfig() {
    }

    /** Switched on by the system property wcm.otca.active=true. */
    public static boolean isOTCAActive() {
        return Boolean.parseBoolean(System.getProperty("wcm.otca.active", "false"));
    }
}
