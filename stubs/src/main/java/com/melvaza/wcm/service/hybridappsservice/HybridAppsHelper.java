// Stand-in for the platform type com.melvaza.wcm.service.hybridappsservice.HybridAppsHelper: checks that the hybrid apps connector is set up.
package com.melvaza.wcm.service.hybridappsservice;

import org.apache.commons.lang3.StringUtils;

public final class HybridAppsHelper {

    private HybridAppsHelper() {
    }

    /**
     * The packager address and account and the gateway address must be set.
     */
    public static boolean allRequiredFieldsPopulated(HybridAppsRegistry registry) {
        return registry != null && StringUtils.isNotBlank(registry.getPackagerUrl())
                && StringUtils.isNotBlank(registry.getPackagerUsername())
                && StringUtils.isNotBlank(registry.getGatewayUrl());
    }
}
