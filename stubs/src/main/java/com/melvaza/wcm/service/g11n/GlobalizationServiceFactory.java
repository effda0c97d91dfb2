// Stand-in for the platform type com.melvaza.wcm.service.g11n.GlobalizationServiceFactory: gives the globalization service for a content store client.
package com.melvaza.wcm.service.g11n;

import com.melvaza.cssdk.common.CSClient;

public final class GlobalizationServiceFactory {

    private GlobalizationServiceFactory() {
    }

    public static GlobalizationService getInstance(CSClient client) {
        return new GlobalizationService();
    }
}
