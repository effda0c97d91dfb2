// Stand-in for the platform type com.melvaza.wcm.service.hybridappsservice.HybridAppsRegistryFactory: reads the hybrid apps connector settings from system properties.
package com.melvaza.wcm.service.hybridappsservice;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Settings: wcm.hybridapps.packager.url (default: a file: URL of java.io.tmpdir/wcm-packager, the
 * stand-in packager's folder on this machine), wcm.hybridapps.packager.username (default: the
 * current user), wcm.hybridapps.packager.password (default empty) and wcm.hybridapps.gateway.url
 * (default http://localhost:8080/gateway).
 */
public final class HybridAppsRegistryFactory {

    private HybridAppsRegistryFactory() {
    }

    public static HybridAppsRegistry getInstance() throws HybridAppsRegistryException {
        String packagerUrl = System.getProperty("wcm.hybridapps.packager.url",
                new File(System.getProperty("java.io.tmpdir"), "wcm-packager").toURI().toString());
        String gatewayUrl = System.getProperty("wcm.hybridapps.gateway.url", "http://localhost:8080/gateway");
        try {
            if (!packagerUrl.isEmpty()) {
                new URL(packagerUrl);
            }
            if (!gatewayUrl.isEmpty()) {
                new URL(gatewayUrl);
            }
        } catch (MalformedURLException e) {
            throw new HybridAppsRegistryException("Invalid hybrid apps connector address", e);
        }
        if (packagerUrl.endsWith("/")) {
            packagerUrl = packagerUrl.substring(0, packagerUrl.length() - 1);
        }
        return new HybridAppsRegistry(packagerUrl,
                System.getProperty("wcm.hybridapps.packager.username", System.getProperty("wcm.user", "admin")),
                System.getProperty("wcm.hybridapps.packager.password", ""), gatewayUrl);
    }
}
