// Stand-in for the platform type com.melvaza.wcm.service.hybridappsservice.HybridAppsRegistry: the hybrid apps connector settings (packager and gateway addresses, packager account).
package com.melvaza.wcm.service.hybridappsservice;

public class HybridAppsRegistry {

    private final String packagerUrl;
    private final String packagerUsername;
    private final String packagerPassword;
    private final String gatewayUrl;

    HybridAppsRegistry(String packagerUrl, String packagerUsername, String packagerPassword, String gatewayUrl) {
        this.packagerUrl = packagerUrl;
        this.packagerUsername = packagerUsername;
        this.packagerPassword = packagerPassword;
        this.gatewayUrl = gatewayUrl;
    }

    public String getPackagerUrl() {
        return packagerUrl;
    }

    public String getPackagerUsername() {
        return packagerUsername;
    }

    public String getPackagerPassword() {
        return packagerPassword;
    }

    public String getGatewayUrl() {
        return gatewayUrl;
    }
}
